/*
 * Activity that shows one track of the current podcast playlist and controls its playback and
 * download. On start it takes the playlist from the playlist manager, loads the track into the
 * views, binds to the audio service and the audio cache service, and registers three broadcast
 * receivers. Those receivers call back into its package-level methods and static entry points. On
 * stop it saves the cache file, unbinds both services, unregisters the receivers and drops some
 * cached views. The cache service holds a CacheState and a position in milliseconds per uri, which
 * loadTrack, syncProgress and the menus read; while unbound the service fields are null, so most
 * methods check them first.
 */
package com.stream.murotal.alquran;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast17069_Episode extends SherlockActivity{

	/**
	 * Shared by all instances; supplies the action bar icon in onCreate.
	 */
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
	/**
	 * Static switch read by onCreateContextMenu and onPrepareOptionsMenu to gate the download
	 * entries.
	 */
	private static boolean contextDownloadEnabled = true;

	// state
	int podcastId = -1;
	/**
	 * Index of the shown track in playlist, -1 until loadTrack accepts an index; saved under
	 * "Track" by onSaveInstanceState and read back in onCreate.
	 */
	int trackIndex = -1;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of filling its intent.
	 */
	private boolean shareEnabled = false;

	Playlist playlist;
	/**
	 * Mode used by the context menu's play entry; replaced from preferences on every onStart.
	 */
	PlayMode playMode = PlayMode.STREAM;
	AudioService audioService;
	AudioCacheService cacheService;

	private Podcast17069_Episode$AudioServiceReceiver audioReceiver;
	private Podcast17069_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast17069_Episode$AudioCacheServiceReceiver cacheReceiver;

	boolean blinkVisible;
	/**
	 * The Bound flags tell onStop whether to unbind; the Binding flags are set when a bind is
	 * requested, so onStart does not request a second one.
	 */
	boolean serviceBound;
	private boolean serviceBinding;

	boolean cacheBound;
	private boolean cacheBinding;

	/**
	 * Created with the activity, so it posts to that thread's looper; the cache receiver posts its
	 * delayed refresh task here.
	 */
	final Handler handler = new Handler();

	// menus
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	// views
	ProgressBar downloadProgress;
	/**
	 * Views are looked up lazily and kept in these fields; onStop clears seekBar and statusText so
	 * they are found again after a restart.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	// listeners
	private EpisodeItemClickListener playClickListener = new EpisodeItemClickListener(this, (byte) 0);
	private EpisodeActionClickListener pauseClickListener = new EpisodeActionClickListener(this, (byte) 0);
	private ServiceConnection playerConnection = new EpisodeServiceConnection5(this);
	private ServiceConnection cacheConnection = new EpisodeCacheServiceConnection3(this);

	// tasks
	Runnable progressUpdater = new EpisodeProgressTask2(this);
	/**
	 * Started when playback pauses and stopped for playing, stopped and preparing states.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new EpisodeBlinkTask3(this));

	/**
	 * Get the seek bar if it exists, or locate it if it doesn't.
	 * Returns null if there is no seek bar.
	 * @return The seek bar or null.
	 */
	final SeekBar getSeekBar() {
		// The lookup happens only while the field is null, so after onStop clears it the next call
		// searches the layout again.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Resolve the cache state for the given uri.
	 * Returns fallback if cacheservice is null or the state is NONE.
	 * @param uri The uri to get the state of.
	 * @param fallback The state to use if one cannot be found.
	 * @return The resolved state.
	 */
	final CacheState resolveCacheState(String uri, CacheState fallback) {
		// Starts as NONE so that a missing cache service also falls to the fallback. For example,
		// the Playing case passes PLAYING: a uri with no stored state shows PLAYING, while a
		// stored DOWNLOADED is shown as is.
		CacheState result = CacheState.NONE;
		if (cacheService != null) {
			result = cacheService.getObject(uri);
		}
		if (result == CacheState.NONE) {
			result = fallback;
		}
		return result;
	}

	/**
	 * Load the ui for the audio item at the given index into the playlist.
	 * @param index The index of the track to load.
	 */
	void loadTrack(int index) {
		// Nothing changes when there is no playlist or getItem returns null, and trackIndex then
		// keeps its old value.
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				// trackIndex is set before the views are filled because getCurrentUri,
				// updateCacheStatus and the menu refreshes below read it.
				trackIndex = index;
				String title = item.getTitle();
				String description = item.getDescription();
				// artist is never filled in this method, so the artist heading, line and text take
				// the hidden branch below.
				String artist = "";
				
				String date = "";
				// Dates DateParser can read are shown relative to now with abbreviated month and
				// units; unreadable dates are shown as the raw string.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date d = DateParser.parse(item.getDate());
					Date now = new Date();
					if (d != null) {
						date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						date = item.getDate();
					}
				}

				TextView titleText = (TextView)this.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}

				TextView trackText = (TextView)this.findViewById(R.id.track_text);
				String trackLabel = "";
				if (trackIndex != -1 && playlist != null) {
					// The label is one-based. For example, index 2 in a playlist of 10 passes 3
					// and 10 to x_of_y.
					trackLabel = getString(R.string.x_of_y, trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackLabel);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				final TextView dateText = (TextView)this.findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}

				TextView descriptionText = (TextView)this.findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					}
					else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView)this.findViewById(R.id.artist_heading);
				View artistLine = this.findViewById(R.id.artist_line);	
				TextView artistText = (TextView)this.findViewById(R.id.artist_text);
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				updateCacheStatus(item.getUri());

				// Item duration is in seconds and the seek bar works in milliseconds, so 90
				// seconds gives a max of 90000; a duration of 0 leaves the old max and total text.
				if (item.getDuration() > 0) {
					String time = TimeFormatter.formatSeconds(item.getDuration());
					setTotalTimeText(time);
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// Runs after setMax because SeekBar clamps progress to its max; a stored 0 or
				// missing position resets the bar to 0:00.
				updateProgressFromCache(item.getUri());

				updateGotoTrackMenu();
				refreshMenuItems();

				// With the service bound, buttons, blinker and status follow its state as in
				// applyPlayerState, but the buttons here use isPlaying for any track.
				if (audioService != null) {
					setPlaybackButtons(audioService.isPlaying());
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						syncProgress();
						stopTimeBlinker();
						showCacheState(resolveCacheState(getCurrentUri(), CacheState.PLAYING));
					}
					else if (state == PlayerState.Paused) {
						startTimeBlinker();
						showCacheState(CacheState.PAUSED);
					}
					else if (state == PlayerState.Stopped) {
						resetProgress();
						stopTimeBlinker();
						showCacheState(resolveCacheState(getCurrentUri(), CacheState.STOPPED));
					}
					else if (state == PlayerState.Preparing) {
						stopTimeBlinker();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(trackIndex);
							// The buffering text appears only for a remote item with no cache
							// service or one that reports the uri as not cached.
							if (currentItem != null && currentItem.isRemote() && (cacheService == null || !cacheService.isCached(currentItem.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				
				String screenTitle = ActionBarHelper.getTitle(this, podcastId);
	            String actionString = "Podcast (" + screenTitle + ")";
			}
		}
	}

	/**
	 * Start the audio service with the given intent, then bind to it if not bound yet;
	 * if already bound, sync the progress instead.
	 * @param intent An intent to start the audio service with.
	 */
	private void startAudioService(Intent intent) {
		// startService keeps the service running apart from the binding, and the intent is
		// delivered either way.
		startService(intent);
		// While unbound, each call requests a bind and sets serviceBinding; once bound, only the
		// progress is synced.
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			syncProgress();
		}
	}

	private static void addMenuItem(ContextMenu menu, int id, int titleResource) {
		// Adds the entry only if no item with this id exists, so repeated calls for one id add it
		// once.
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, Menu.NONE, titleResource);
		}
	}

	// Entry points for the receivers and listeners, which live in their own classes.

	static void openTrack(Podcast17069_Episode episode, int index) {
		// Static bridges below let the receivers and listeners reach the activity's private or
		// instance methods.
		episode.loadTrack(index);
	}

	static void showDownloadProgress(Podcast17069_Episode episode, int progress, int max) {
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(max);
			episode.downloadProgress.setProgress(progress);
			// The bar is visible only while progress < max. For example, 50 of 100 shows it and
			// 100 of 100 hides it.
			episode.downloadProgress.setVisibility(progress < max ? View.VISIBLE : View.GONE);
		}
	}

	static void startAudio(Podcast17069_Episode episode, Intent intent) {
		episode.startAudioService(intent);
	}

	/**
	 * Playing syncs progress and starts the time blinker. Paused stops the time blinker. Stopped resets
	 * progress to 0:00. Preparing shows "buffering" only for a streamable item, and only when
	 * there is no cache service or it reports the uri as not cached.
	 */
	static void applyPlayerState(Podcast17069_Episode episode, PlayerState state) {
		// The pause button appears only for Playing; every other state shows play.
		episode.setPlaybackButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			episode.syncProgress();
			episode.stopTimeBlinker();
			episode.showCacheState(episode.resolveCacheState(episode.getCurrentUri(), CacheState.PLAYING));
		}
		else if (state == PlayerState.Paused) {
			episode.startTimeBlinker();
			episode.showCacheState(CacheState.PAUSED);
		}
		else if (state == PlayerState.Stopped) {
			episode.resetProgress();
			episode.stopTimeBlinker();
			episode.showCacheState(episode.resolveCacheState(episode.getCurrentUri(), CacheState.STOPPED));
		}
		else if (state == PlayerState.Preparing) {
			episode.stopTimeBlinker();
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null && item.isRemote() && (episode.cacheService == null || !episode.cacheService.isCached(item.getUri()))) {
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	static void showStatus(Podcast17069_Episode episode, CacheState state) {
		episode.showCacheState(state);
	}

	static void play(Podcast17069_Episode episode, PlayMode mode) {
		episode.startPlayback(mode);
	}

	static void storeCacheState(Podcast17069_Episode episode, String uri, CacheState state) {
		if (uri != null && episode.cacheService != null && episode.playlist != null) {
			// Nothing is stored unless uri, cache service and playlist are all present. With the
			// audio service bound, its position is saved together with the state. Without it, -1
			// selects the state-only putObject.
			int milliseconds;
			if (episode.audioService != null) {
				milliseconds = episode.audioService.getPosition();
			}
			else {
				milliseconds = -1;
			}
			if (milliseconds != -1) {
				episode.cacheService.putObjectWithFlag(uri, milliseconds, state);
			}
			else {
				episode.cacheService.putObject(uri, state);
			}
		}
	}

	/**
	 * Display the text for the given cachestate.
	 * @param state The cachestate to display.
	 */
	void showCacheState(CacheState state) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			// STOPPED and READY clear the text instead of showing a label.
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			}
			else {				
				statusText.setText(state.getLabel(this));
			}
		}
	}

	/**
	 * Start playback in the given mode.
	 * @param mode The mode to start playback in.
	 */
	void startPlayback(PlayMode mode) {
		// Requires a playlist and a valid trackIndex; otherwise the call does nothing.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// A bound service is given this playlist and marked user initiated before any PLAY
			// intent is sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
			}
			AudioItem currentItem = playlist.getItem(trackIndex);	
			if (currentItem != null) {
				// Three cases: assets play directly, remote non-live items play from cache, stream
				// or download depending on cache and mode, and any other item is not started here.
				if (currentItem.isAsset()) {
					Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
					i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					// The seek bar position is sent as SEEK_TO and also saved in the cache as the
					// uri's resume point.
					int seekPosition = getSeekPosition();
					i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
					cacheService.putInt(currentItem.getUri(), seekPosition);
					showCacheState(CacheState.PLAYING);
					startAudioService(i);
				}
				else if (!currentItem.getTrackType().isLiveStream() && currentItem.isRemote()) {
					if (cacheService != null) {
						if (cacheService.isCached(currentItem.getUri())) {
							Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
							i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							int seekPosition = getSeekPosition();
							i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
							cacheService.putInt(currentItem.getUri(), seekPosition);
							// A cached file is still shown as STREAMING when the service is
							// currently streaming this same track.
							if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
								showCacheState(CacheState.STREAMING);
							}
							else {
								showCacheState(CacheState.PLAYING);
							}
							startAudioService(i);
						}
						else {
							// Not cached: STREAM plays over the network, and any other mode
							// requests a download instead of playing.
							if (mode == PlayMode.STREAM) {
								Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
								i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int seekPosition = getSeekPosition();
								i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPosition);
								cacheService.putInt(currentItem.getUri(), seekPosition);
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
									showCacheState(CacheState.PLAYING);
								}
								else {
									showCacheState(CacheState.STREAMING);
								}
								startAudioService(i);
							}
							else {
								// canDownload rejects uris already queued, downloading, downloaded
								// or playing, so no second download is requested.
								if (canDownload(currentItem.getUri())) {
									String uri = currentItem.getUri();
									if (uri != null && uri.length() > 0) {
										if (StorageUtils.isExternalStorageAvailable()) {
											cacheService.putInt(currentItem.getUri(), getSeekPosition());
											if (!cacheService.requestDownload(uri, false, true)) {
												Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
											}
										}
										else {
											Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
										}
									}
								}
							}
						}
					}
					else {
						// A remote item needs the cache service for every branch above, so without
						// it only a toast is shown.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Show the play or pause button and set the click listener for the button area.
	 * @param playing Whether the current track is playing.
	 */
	private void setPlaybackButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		// The button area's listener is swapped along with the visible button: pauseClickListener
		// while playing, playClickListener otherwise.
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns true if the uri isn't queued, downloading, downloaded or playing.
	 * @param uri The uri to check.
	 * @return Whether the uri can be downloaded.
	 */
	private boolean canDownload(String uri) {
		// False without a cache service; a uri in any other state, such as NONE or ERROR, can be
		// downloaded.
		boolean ret = false;
		if (cacheService != null) {
			CacheState state = cacheService.getObject(uri);
			if (state != CacheState.QUEUED
					&& state != CacheState.DOWNLOADING
					&& state != CacheState.DOWNLOADED
					&& state != CacheState.PLAYING) {
				ret = true;
			}
		}	
		return ret;
	}

	/**
	 * Returns true if the audio service is using this playlist.
	 * @return
	 */
	private boolean isCurrentPlaying() {
		// Compares only the playlist; isPlayingCurrent also requires the service's track index to
		// equal trackIndex.
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Returns true if the uri is queued or downloading in the cacheservice.
	 * @param uri The uri to check the status of.
	 * @return
	 */
	private boolean isQueuedOrDownloading(String uri) {
		boolean ret = false;
		if (cacheService != null) {
			CacheState state = cacheService.getObject(uri);
			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING) {
				ret = true;
			}
		}
		return ret;
	}

	static void hideDownloadProgress(Podcast17069_Episode episode) {
		// Looks the bar up once and keeps it in downloadProgress for later calls.
		if (episode.downloadProgress == null) {
			episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
		}
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true if the item that the user is viewing is the one the audio service is on.
	 * @return
	 */
	private boolean isPlayingCurrent() {
		// check for same playlist object and same track index
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex);
	}

	/**
	 * Returns true if the currently visible track is the same as the uri provided.
	 * @param uri The uri to check against the current track index.
	 * @return
	 */
	final boolean isCurrentTrack(String uri) {
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUri()));
	}

	/**
	 * Pause the audio service if it is playing the visible track.
	 */
	final void pausePlayback() {
		if (audioService != null && playlist != null && isPlayingCurrent()) {
			if (cacheService != null) {
				cacheService.putObject(getCurrentUri(), CacheState.PAUSED);
			}
			Intent i = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(i);
		}
	}

	/**
	 * Sets the status text.
	 */
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Gets seek bar progress or 0 if no seek bar found.
	 * @return
	 */
	private int getSeekPosition() {
		return (getSeekBar() != null ? seekBar.getProgress() : 0);
	}

	/**
	 * Check for null and set the ui text depending on the cache state of the uri.
	 * @param uri
	 */
	final void updateCacheStatus(String uri) {
		if (cacheService != null) {
			showCacheState(cacheService.getObject(uri));
		}
	}

	/**
	 * Get the current uri.
	 * @return
	 */
	final String getCurrentUri() {
		// Returns an empty string without a playlist; with one, the uri of the item at trackIndex.
		return (playlist != null ? playlist.getItem(trackIndex).getUri() : "");
	}

	/**
	 * Check the cache data for the given uri and update the ui if needed.
	 * @param uri
	 */
	final void updateProgressFromCache(String uri) {
		if (cacheService != null) {
			int milliseconds = cacheService.getInt(uri);
			// A positive stored position moves the bar; 0 resets the bar to the start.
			if (milliseconds > 0 && getSeekBar() != null) {
				seekBar.setProgress(milliseconds);
				setCurrentTimeText(TimeFormatter.formatMillis(milliseconds));
			}
			else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTimeText("0:00");
			}
		}
	}

	/**
	 * Check for null and update the goto track menu.
	 */
	final void updateGotoTrackMenu() {
		if (gotoTrackItem != null) {
			boolean wasVisible = gotoTrackItem.isVisible();
			// Visible when the service is on this playlist but the playlist's current index
			// differs from the shown track, e.g. current 5 while viewing 2. The menu is
			// invalidated only when visibility actually changes.
			boolean needVisible = (audioService != null && trackIndex != -1 && isCurrentPlaying() && !(playlist != null && playlist.getCurrentIndex() == trackIndex));
			if (wasVisible != needVisible) {
				gotoTrackItem.setVisible(needVisible);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Locate the total time text ui element if it isn't cached.
	 * Set the total time to the time provided.
	 * @param s
	 */
	private void setTotalTimeText(String s) {
		if (totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(s);
		}
	}

	/**
	 * Show/hide menu items based on state.
	 */
	final void refreshMenuItems() {
		boolean menuChanged = false;

		// Each item's needed visibility is compared with its current one, and the menu is
		// invalidated once at the end, only if something changed.
		if (cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			// Streamable means remote and not yet cached; download and cancel need it, delete
			// needs a remote item that is cached.
			boolean itemIsStreamable = (item != null && item.isRemote() && !cacheService.isCached(uri)); 

			if (downloadItem != null) {
				boolean wasVisible = downloadItem.isVisible();
				boolean needVisible = (itemIsStreamable && canDownload(uri));
				if (wasVisible != needVisible) {
					downloadItem.setVisible(needVisible);
					menuChanged = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean wasVisible = cancelDownloadItem.isVisible();
				boolean needVisible = (itemIsStreamable && cacheService != null && cacheService.getObject(uri) == CacheState.DOWNLOADING);
				if (wasVisible != needVisible) {
					cancelDownloadItem.setVisible(needVisible);
					menuChanged = true;
				}
			}
			if (deleteItem != null) {
				boolean wasVisible = deleteItem.isVisible();
				boolean needVisible = (item != null && item.isRemote() && cacheService.isCached(uri));
				if (wasVisible != needVisible) {
					deleteItem.setVisible(needVisible);
					menuChanged = true;
				}
			}
		}
		else {
			// Without a cache service or playlist, every download-related item is hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				menuChanged = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				menuChanged = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				menuChanged = true;
			}
		}
		if (menuChanged) {
			invalidateOptionsMenu();
		}
	}

	final void setCurrentTimeText(String s) {
		if (currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(s);
		}
	}

	final void resetProgress() {
		// Sets the bar to 0 and the time text to 0:00 but keeps the bar's max.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Update the seek bar, time texts and buttons from the audio service or the cache.
	 */
	final void syncProgress() {
		// The seek bar is always looked up again here, replacing any kept reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			AudioItem item = null;
			// The service's timing is used only when it is prepared and on this playlist and
			// track; otherwise the position cached for the shown uri is used.
			boolean itemMatches = (playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex); 

			// don't use audioservice timing if we're not playing the current track
			if (!audioService.isPrepared() || !itemMatches) {
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				// use the position stored in the cache for this uri
				if (cacheService != null && item != null) {
					int milliseconds = cacheService.getInt(item.getUri());
					if (milliseconds > 0) {
						seekBar.setProgress(milliseconds);
						setCurrentTimeText(TimeFormatter.formatMillis(milliseconds));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			else {
				// The max comes from the service duration in milliseconds, replacing the
				// seconds-based max set in loadTrack.
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.formatMillis(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTimeText(TimeFormatter.formatMillis(duration));	
				}
				else {
					setTotalTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					// progressUpdater is posted once, one second later, and only while the service
					// is playing.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener3(this)); 
			// A new seek bar listener is attached on every sync, and pause shows only when the
			// service is playing this track.
			setPlaybackButtons(audioService.isPlaying() && itemMatches);
		}
	}

	/**
	 * Starts the time blinker.
	 */
	final void startTimeBlinker() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * Stops the time blinker and shows the current time text.
	 */
	final void stopTimeBlinker() {
		// Skips when the current time text has not been looked up yet, leaving the blinker
		// running.
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	static void showPlayButton(Podcast17069_Episode episode) {
		episode.setPlaybackButtons(false);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		this.finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret = true;

		// Ids 11 to 19 are the ones added in onCreateContextMenu.
		switch (item.getItemId()) {
		// With the cache bound, the request goes straight to the service. Otherwise it is sent as
		// a DOWNLOAD intent whose AUTOPLAY extra is true here and false for id 12.
		case 11: // download and play
			if (cacheService != null) {
				cacheService.requestDownload(getCurrentUri(), false, true);
			}
			else {
				Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				startService(downloadIntent);
			}
			break;
		case 12: // download
			if (cacheService != null) {
				cacheService.requestDownload(getCurrentUri(), false, false);
			}
			else {
				Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case 13: // cancel download
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case 14: // stream
			startPlayback(PlayMode.STREAM);
			break;
		case 15: // play
			startPlayback(playMode);
			break;
		case 16: // pause
			if (isPlayingCurrent()) {
				pausePlayback();
			}
			break;
		case 17: // stop
			if (isCurrentPlaying()) {
				Intent silenceIntent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(silenceIntent);
			}
			break;
		// Seeks the service to 0 and clears the stored position of the playlist's current item,
		// then resets the bar only when that item is the shown track.
		case 18: // rewind
			if (isCurrentPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.putInt(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isPlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case 19: // delete
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			}
			else {
				Intent deleteIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				startService(deleteIntent);
			}
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.podcast_episode_podcast17069);

		TextView statusText = (TextView)findViewById(R.id.status_text);
		if (statusText != null) {
			try {
				// parseColor throws IllegalArgumentException on a bad string; it is caught so the
				// layout's color stays.
				statusText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			}
			catch (IllegalArgumentException e) {
				// ignore
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Play, pause and the button area all open the menu built in onCreateContextMenu on a
			// long press.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons); 
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (podcastId == -1) {
			// The podcast id is looked up once; a negative result makes the action bar show the
			// app name.
			podcastId  = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17069");
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, true, themeHelper.getIcon(this, "list"));
			if (podcastId >= 0) {
				ActionBarHelper.setTitle(ab, ActionBarHelper.getTitle(this, podcastId));
			}
			else {
				ActionBarHelper.setTitle(ab, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17069_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// Restores the track index saved by onSaveInstanceState under "Track".
		if (savedInstanceState != null) {
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int index = intent.getIntExtra("TRACK_INDEX", -1);

				playlist = Podcast17069_PlaylistManager.getCurrentPlaylist();

				loadTrack(index);
			}
		}

		ActivityHooks.onCreate(this);
		
		// Change the volume behavior
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			// With a remote uncached item, download, cancel, stream, pause and stop entries are
			// offered; otherwise play, pause and stop.
			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
				if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUri())) {
					if (contextDownloadEnabled && canDownload(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					} 
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String uri = getCurrentUri();
					CacheState state = null;
					// Stream is offered unless the uri is already streaming, downloading,
					// downloaded, playing or paused.
					boolean available = true;
					if (cacheService != null) {
						state = cacheService.getObject(uri);
						if (state == CacheState.STREAMING 
								|| state == CacheState.DOWNLOADING
								|| state == CacheState.DOWNLOADED
								|| state == CacheState.PLAYING
								|| state == CacheState.PAUSED) {
							available = false;
						}
					}
					if (available) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isPlayingCurrent() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isActive())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				// can't download, but can play
				else {
					if (audioService != null) {
						if (!isPlayingCurrent() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						if (isPlayingCurrent() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if (isPlayingCurrent() && (audioService.isPlaying() || audioService.isActive())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
					}
					else {
						// Without a bound service isPlayingCurrent is false, so the play entry is
						// added.
						if (!isPlayingCurrent() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}
				// rewind only when the seek bar has moved from the start
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				// Delete appears only for a uri the cache service reports as cached.
				if (cacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 is built by DialogFactory; other ids go to the superclass.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items are kept so refreshMenuItems, updateGotoTrackMenu and onPrepareOptionsMenu can
		// toggle them later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					String shareExtra = "";
					String subject = getTitle().toString();
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String title = item.getTitle();
							String artist = item.getArtist();
							String source = item.getAlbum();
							String date = item.getDate();
							boolean hasArtist = (artist != null && artist.length() > 0);
							boolean hasSource = (source != null && source.length() > 0);
							boolean hasDate = (date != null && date.length() > 0);
							// Worked case: title "Ep", artist "A", no source or date gives "Ep (A"
							// then "Ep (A)", and finally "Ep (A) " plus the uri.
							if (hasArtist || hasSource || hasDate) {
								title += " (";
								if (hasArtist) {
									title += artist;
									if (hasSource) {
										title += ", " + source;
									}
									if (hasDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasSource) {
									title += source;
									if (hasDate) {
										Date d = DateParser.parse(date);
										if (d != null) {
											title += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null) {
										title += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
							title += " ";
							title += item.getUri();
							shareExtra = title;
						}
					}
					else {
						// Without a playlist the activity title is shared.
						shareExtra = subject;
					}
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, shareExtra));
					actionProvider.a(sendIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Runs after super.onDestroy and clears both drawables before dropping the field.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// Get the latest playlist
			Playlist p = Podcast17069_PlaylistManager.getCurrentPlaylist();
			// A null playlist from the manager keeps the current one; index -1, the default for a
			// missing extra, leaves the shown track unchanged.
			if (p != null) {
				playlist = p;
			}
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) {
				loadTrack(index);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.stop:
			if (isCurrentPlaying()) {
				Intent silenceIntent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(silenceIntent);
			}
			break;
		case R.id.preferences:
			Intent i = new Intent(this, PodcastPreferences.class);
			startActivity(i);
			break;
		case R.id.download:
			if (cacheService != null) {
				cacheService.requestDownload(getCurrentUri(), false, false);
			}
			else {
				Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(downloadIntent);
			}
			break;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		// Jumps the view to the playlist's current index, or shows a toast when it is -1 or there
		// is no playlist.
		case R.id.goto_current_track:
			if (playlist != null) {
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					loadTrack(currentIndex);
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.rewind:
			if (isCurrentPlaying()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem currentItem = playlist.getCurrentItem();
					if (currentItem != null) {
						cacheService.putInt(currentItem.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isPlayingCurrent()) {
					seekBar.setProgress(0);
					setCurrentTimeText("0:00");
				}
			}
			break;
		case R.id.delete:
			if (cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			}
			else {
				Intent deleteIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				startService(deleteIntent);
			}
			break;
		default:
			// Unhandled ids go to ActionBarHelper first, then to the superclass.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				ret = super.onOptionsItemSelected(item);
			}
			break;
		}

		return ret;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoTrackItem != null) {
			// only show the goto current track item if the current playlist is getting played
			if (playlist != null && audioService != null) {
				boolean playing = playlist.matches(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				// For example, with the service on this playlist, current index 5 while viewing 2
				// shows the item; current 2 or -1 hides it.
				gotoTrackItem.setVisible(playing && current != -1 && current != trackIndex);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		// Unlike refreshMenuItems, this also hides the download items when contextDownloadEnabled
		// is false, and cancel shows for QUEUED as well as DOWNLOADING.
		if (contextDownloadEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem item = playlist.getItem(trackIndex);
			boolean itemIsStreamable = (item != null && item.isRemote() && !cacheService.isCached(uri)); 
			if (downloadItem != null) {
				 downloadItem.setVisible(itemIsStreamable && canDownload(uri));	
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(itemIsStreamable && isQueuedOrDownloading(uri));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(uri));
			}
		}
		else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState (Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the shown track.
		outState.putInt("Track", trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		if (playlist == null) {
			// Get the latest playlist
			playlist = Podcast17069_PlaylistManager.getCurrentPlaylist();
		}

		// A kept trackIndex wins over the intent's TRACK_INDEX, so returning to the activity shows
		// the same track.
		if (playlist != null) {
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					// otherwise take the track index from the intent
					int index = intent.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						loadTrack(index);
					}
				}
			}
		}

		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// The Binding flag stops a repeat bind request while one is pending; onStop clears it
		// after an unbind.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent i = new Intent("com.stream.murotal.alquran.audio.action.START", null,
					getApplicationContext(), AudioService.class);
			i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

			bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent i = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(i, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters and nulls
		// it, so the next onStart registers a fresh one.
		if (audioReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			receiverFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			receiverFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			receiverFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			receiverFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast17069_Episode$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, receiverFilter);
			}
		}
		if (downloaderReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			receiverFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			receiverFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			receiverFilter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast17069_Episode$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, receiverFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter receiverFilter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			receiverFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			receiverFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			receiverFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			receiverFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			receiverFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast17069_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, receiverFilter);
			}
		}

		// Syncs the seek bar last; while the audio service field is null this does nothing.
		syncProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// save the cache
		if (cacheService != null) {
			// The cache goes to the episode's own cache file, directly when bound or through a
			// SAVE_CACHE intent otherwise; this happens before the cache service is unbound below.
			cacheService.saveCache("Podcast17069_cache.dat");
		}
		else {
			Intent saveIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveIntent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17069_cache.dat");
			startService(saveIntent);
		}

		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// Cached views are dropped so getSeekBar and setStatusText look them up again after a
		// restart.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}


}
