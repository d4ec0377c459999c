/*
 * Shows one episode of a podcast playlist and lets the user play, stream, pause, stop, rewind,
 * download, cancel or delete it. The activity binds to AudioService and AudioCacheService in
 * onStart and unbinds in onStop, registering three broadcast receivers in between that call back
 * into its package-level fields and methods. currentTrack selects the playlist item on screen.
 * showTrack fills the views from that item, play chooses between a cached copy, a stream or a
 * download, and updateDownloadMenu and onPrepareOptionsMenu keep the menu in line with the cache
 * state. Views are looked up lazily and kept in fields, and playback positions are stored per URL
 * in the audio cache.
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

public class Podcast17067_Episode extends SherlockActivity {
	/**
	 * Shared by every instance; used in onCreate for the action bar's list icon.
	 */
	private static ActionBarHelper2 listHelper = new ActionBarHelper2(); 
	/**
	 * Stays -1 until onCreate looks up the title id; a negative value makes the action bar show
	 * the app name instead.
	 */
	int podcastIndex;
	
	private ImageView backgroundImage;
	
	private TextView statusText;
	
	private TextView totalTimeText;
	
	TextView currentTimeText;
	
	/**
	 * Looked up lazily from R.id.download_progress, also by the receivers, which set its range and
	 * visibility.
	 */
	ProgressBar downloadProgress;
	
	/**
	 * Captured in onCreateOptionsMenu and null until the options menu exists, so each update
	 * checks them first.
	 */
	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
		
	/**
	 * Both listeners are made in the constructor; updatePlayPauseButtons hands one or the other to
	 * the buttons container.
	 */
	private EpisodeRepeatClickListener playClickListener;
	private EpisodePlayClickListener5 pauseClickListener;
	
	/**
	 * Index into playlist of the item on screen, -1 when none is chosen; saved under "Track"
	 * across recreation.
	 */
	int currentTrack;

	Playlist playlist;
	
	private boolean shareEnabled;
	/**
	 * Play mode for the default play action, reloaded from preferences in each onStart.
	 */
	PlayMode playMode;
	
	/**
	 * Bound audio service, set to null when onStop unbinds; most uses check it for null first.
	 */
	AudioService audioService;
	/**
	 * serviceBound marks a finished bind and serviceBinding one in progress; onStart needs both
	 * false before it binds again.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	private Podcast17067_Episode$AudioServiceReceiver audioServiceReceiver;
	
	private Podcast17067_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	
	/**
	 * Bound cache service, null after onStop; the cacheServiceBound and cacheServiceBinding flags
	 * follow the same rule as the audio service ones.
	 */
	AudioCacheService audioCache;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	private Podcast17067_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	
	boolean blinkVisible;
	
	SeekBar seekBar;
	/**
	 * Gates the download entries in onCreateContextMenu and onPrepareOptionsMenu.
	 */
	private static boolean downloadsEnabled = true;
	
	/**
	 * Created in the constructor on the thread that builds the activity; the cache receiver posts
	 * delayed work on it.
	 */
	final Handler handler;
	
	/**
	 * Drives the blinking time text while paused; only startTimeBlinker and stopTimeBlinker touch
	 * it.
	 */
	private ProgressTimer timeBlinker;
	
	public Podcast17067_Episode()
	{
		// -1 marks both the title id and the shown track as not yet known, and STREAM is the play
		// mode until onStart reads preferences.
		this.podcastIndex = -1;
		this.currentTrack = -1;
		this.shareEnabled = false;
		this.playMode = PlayMode.STREAM;
		this.handler = new Handler();
		this.playClickListener = new EpisodeRepeatClickListener(this, (byte)0);
		this.pauseClickListener = new EpisodePlayClickListener5(this, (byte)0);
		
		this.audioConnection = new EpisodeServiceConnection4(this);
		this.cacheConnection = new EpisodeCacheServiceConnection2(this);
		// The connections, listeners and blinker all receive this activity, so they can reach its
		// fields once the views exist.
		this.timeBlinker = new ProgressTimer(new EpisodeVisibilityToggleRunnable(this));
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		
		finish();
	}
	
	private static void addMenuItem(ContextMenu menu, int id, int title) {
		// An item with the same id is never added twice, so each id appears at most once in a
		// context menu.
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, title);
		}
	}
	
	/**
	 * Returns null when the layout has no seek bar; callers then use the seekBar field directly
	 * after this check.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			// Dialog id 0 is built by DialogFactory; any other id falls through to the default
			// handling.
			case 0:
				return DialogFactory.create(this);
		}
		
		return super.onCreateDialog(id);
	}
	
	/**
	 * Falls back to defaultStatus when the cache is unbound or reports NONE. During playback a URL
	 * stored as DOWNLOADED gives DOWNLOADED, one stored as NONE gives PLAYING.
	 */
	final CacheState resolveStatus(String url, CacheState defaultStatus) {
		CacheState status = (audioCache != null) ? audioCache.getObject(url) : CacheState.NONE;
		if (status == CacheState.NONE) {
			status = defaultStatus;
		}
		
		return status;
	}
	
	/**
	 * Makes position the current track and fills the views from its item, then aligns the buttons
	 * and status with the bound service. A null playlist, or an index the playlist returns no item
	 * for, leaves the screen unchanged.
	 */
	void showTrack(int position)
	{
		if (playlist != null)
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				// currentTrack changes only once the item exists, so an invalid index keeps the
				// previous track.
				currentTrack = position;
				
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				String artist = "";
				
				if (item.getDate() != null && item.getDate().length() > 0) {
					// Parseable dates are shown relative to now in minute steps with abbreviated
					// units; unparseable ones are shown as given.
					Date dt = DateParser.parse(item.getDate());
					Date current = new Date();
					
					if (dt != null) {
						date = DateUtils.getRelativeTimeSpanString(dt.getTime(), current.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}
				
				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				
				TextView trackText = (TextView) findViewById(R.id.track_text);
				String text = "";
				if (currentTrack != -1 && playlist != null) {
					// The label is one-based: index 2 of a 10-item playlist is formatted with 3
					// and 10.
					text = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
				
					if (trackText != null) {
						trackText.setText(text);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				
				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}
				
				if (description != null) {
					TextView descriptionText = (TextView) findViewById(R.id.description_text);
					if (descriptionText != null) {
						descriptionText.setText(description);
					}
				} else {
					TextView descriptionText = (TextView) findViewById(R.id.description_text);
					if (descriptionText != null) {
						// A null description shows the no_description placeholder; an empty one is
						// shown as it is.
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				
				// artist stays the empty string set above, so the else branch runs and the artist
				// heading, line and text are hidden.
				if (artist != null && artist.length() > 0) {
					TextView heading = (TextView) findViewById(R.id.artist_heading);
					View line = findViewById(R.id.artist_line);
					TextView artistText = (TextView) findViewById(R.id.artist_text);

					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					
					if (artistText != null) {
						artistText.setText(artist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					TextView heading = (TextView) findViewById(R.id.artist_heading);
					View line = findViewById(R.id.artist_line);
					TextView artistText = (TextView) findViewById(R.id.artist_text);

					if (heading != null) {
						heading.setVisibility(View.GONE);
					}

					if (line != null) {
						line.setVisibility(View.GONE);
					}

					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				updateCacheStatus(item.getUri());
				
				// A duration of 0 or less leaves the total time and seek bar maximum as they were.
				if (item.getDuration() > 0)
				{
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
					
					if (getSeekBar() != null) {
						// Durations are in seconds and the seek bar works in milliseconds: 180
						// seconds gives a maximum of 180000.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				// This runs after setMax because the seek bar clamps progress to its current
				// maximum.
				restoreProgress(item.getUri());
				
				updatePlayMenuVisibility();
				updateDownloadMenu();
				
				// Make sure the play/pause button states are correct
				if (audioService != null) {
					// With the service bound, the buttons and status are brought in line with its
					// current state by the same rules as updatePlayerState.
					updatePlayPauseButtons(audioService.isPlaying());
					
					PlayerState state = audioService.getState();
					if (state == PlayerState.Playing) {
						refreshProgress();
						stopTimeBlinker();
						setStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
					}
					else if (state == PlayerState.Paused) {
						startTimeBlinker();
						setStatus(CacheState.PAUSED);
					}
					else if (state == PlayerState.Stopped) {
						resetProgress();
						stopTimeBlinker();
						setStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));	
					}
					else if (state == PlayerState.Preparing) {
						stopTimeBlinker();
						
						if (playlist != null) {
							AudioItem ai = playlist.getItem(currentTrack);
							if (ai != null && ai.isRemote() && (audioCache == null || !audioCache.isCached(ai.getUri()))) {
								setStatusText(getString(R.string.buffering));
							}
						}
					}
				}
				
				String title2 = "Podcast";
				title2 += " (" + ActionBarHelper.getTitle(this, this.podcastIndex) + ")";
			}
		}
	}
	
	/** Applies a new player state to the buttons, the seek bar and the status text
	 */
	final void updatePlayerState(PlayerState state) {
		updatePlayPauseButtons(state == PlayerState.Playing);
		
		// For Playing and Stopped the cached state wins over the default, so a downloaded episode
		// keeps its cache label; Paused always shows PAUSED and starts the time blink.
		if (state == PlayerState.Playing) {
			refreshProgress();
			stopTimeBlinker();
			setStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
		}
		else if (state == PlayerState.Paused) {
			startTimeBlinker();
			setStatus(CacheState.PAUSED);
		}
		else if (state == PlayerState.Stopped) {
			resetProgress();
			stopTimeBlinker();
			setStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
		}
		else if (state == PlayerState.Preparing) {
			stopTimeBlinker();
			
			// Buffering is shown only for remote items with no cached copy, or when the cache
			// service is unbound.
			if (playlist != null) {
				AudioItem ai = playlist.getItem(currentTrack);
				if (ai != null && ai.isRemote() && (audioCache == null || !audioCache.isCached(ai.getUri()))) {
					setStatusText(getString(R.string.buffering));
				}
			}
		}
	}
	
	/**
	 * STOPPED and READY clear the status text; every other state shows its label. The view is
	 * looked up lazily, and onStop drops it.
	 */
	void setStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}
	
	/**
	 * Made in the constructor and reused for each bind and unbind of its service.
	 */
	private ServiceConnection audioConnection;
	
	private ServiceConnection cacheConnection;
	
	/**
	 * Starts the current track. A remote, downloadable, non-live item plays its cached copy if
	 * there is one, streams when mode is STREAM, or else is queued for download; a local item
	 * plays directly. Remote live streams and non-downloadable remote items start nothing here,
	 * and an invalid track returns at once.
	 */
	void play(PlayMode mode) {
		if (playlist == null || !playlist.isValidIndex(currentTrack)) {
			return;
		}
		
		if (audioService != null) {
			// The service receives this screen's playlist first, so the TRACK_INDEX in the intent
			// refers to the same list.
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
		}
		
		AudioItem ai = playlist.getItem(currentTrack);
		if (ai == null) {
			return;
		}
		
		if (ai.isRemote()) {
			if (!ai.getTrackType().isLiveStream() && ai.isDownloadable()) {
				if (audioCache != null) {
					// Is the file cached?
					boolean cached = audioCache.isCached(ai.getUri());
					
					if (cached) {
						Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
						i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						
						// The seek bar position goes out as SEEK_TO and is saved for the URL, so
						// playback starts where the bar shows.
						final int position = getSeekProgress();
						i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
						audioCache.putInt(ai.getUri(), position);
						
						// If the service is already streaming this same file, the status says
						// streaming even though a cached copy exists.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
							setStatus(CacheState.STREAMING);
						} else {
							setStatus(CacheState.PLAYING);
						}
						startPlaybackService(i);
					}
					else if (mode == PlayMode.STREAM) {
						Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
						i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
						i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						
						final int position = getSeekProgress();
						i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
						audioCache.putInt(ai.getUri(), position);
						
						// If the service is already playing this file from local storage, the
						// status says playing rather than streaming.
						if (audioService != null && isCurrentFile(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
							setStatus(CacheState.PLAYING);
						} else {
							setStatus(CacheState.STREAMING);
						}
						startPlaybackService(i);
					} else if (canDownload(ai.getUri())) {
						String url = ai.getUri();
						if (url != null && url.length() > 0) {
							if (StorageUtils.isExternalStorageAvailable()) {
								audioCache.putInt(ai.getUri(), getSeekProgress());
								if (!audioCache.requestDownload(url, false, true)) {
									// A false result from requestDownload is reported as a toast.
									Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
			i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
			i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			
			final int position = getSeekProgress();
			i.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
			if (audioCache != null) {
				audioCache.putInt(ai.getUri(), position);
			}
			
			setStatus(CacheState.PLAYING);
			startPlaybackService(i);
		}
	}
	
	/**
	 * Starts the service with the intent and binds with the same intent only when not yet bound;
	 * when already bound the seek bar is refreshed at once instead.
	 */
	void startPlaybackService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);	
		} else {
			refreshProgress();
		}
	}
	
	/**
	 * Swaps which button shows and which listener the container gets: while playing, pause is
	 * visible and container clicks go to pauseClickListener.
	 */
	void updatePlayPauseButtons(boolean playing) {
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		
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
	 * A download is allowed unless the URL is queued, downloading, downloaded or playing; with no
	 * cache service it is never allowed.
	 */
	private boolean canDownload(String url) {
		if (audioCache != null) {
			CacheState status = audioCache.getObject(url);
			return (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING);
		}
		
		return false;
	}
	
	/**
	 * True when the service's track index is valid for this screen's playlist, whichever track is
	 * shown.
	 */
	private boolean isPlaylistPlaying() {
		return (this.audioService != null && playlist != null && playlist.isValidIndex(audioService.getTrackIndex()));
	}
	
	private boolean isQueuedOrDownloading(String url) {
		if (audioCache != null) {
			CacheState state = audioCache.getObject(url);
			return (state == CacheState.QUEUED || state == CacheState.DOWNLOADING);
		}
		
		return false;
	}
	
	/**
	 * Narrower than isPlaylistPlaying: the service's track must also be the one on screen.
	 */
	private boolean isCurrentTrackActive() {
		return (audioService != null && playlist != null && playlist.isValidIndex(audioService.getTrackIndex()) && audioService.getTrackIndex() == currentTrack);
	}
	
	final boolean isCurrentFile(String uri) {
		// A null or empty URI never matches the current track.
		return (uri != null && uri.length() > 0 && uri.equals(getCurrentUrl()));
	}
	
	final void pausePlayback() {
		// Only pause when the focused track is the one being played
		if (isCurrentTrackActive()) {
			if (audioCache != null) {
				String url = getCurrentUrl();
				// The cache is marked PAUSED before the service is asked to pause.
				audioCache.putObject(url, CacheState.PAUSED);
			}
				
			startService(new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
	}
	
	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		
		if (statusText != null) {
			statusText.setText(text);
		}
	}
	
	/**
	 * Returns 0 when the layout has no seek bar.
	 */
	private int getSeekProgress() {
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		}
		
		return 0;
	}
	
	/**
	 * With no cache bound, the status text is left as it was.
	 */
	final void updateCacheStatus(String url) {
		if (audioCache != null) {
			setStatus(audioCache.getObject(url));
		}
	}
	
	final String getCurrentUrl() {
		// Empty when no playlist is loaded; with a playlist, currentTrack must name an existing
		// item because the item is used directly.
		return (playlist != null) ? playlist.getItem(currentTrack).getUri() : "";
	}
	
	/** Restores the saved playback position of the given file
	 */
	final void restoreProgress(String sourceFile) {
		if (audioCache != null) {
			// A stored position of 0 or less resets the bar to 0:00.
			int position = audioCache.getInt(sourceFile);
			
			if (position > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(position);
					
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
			} else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}
	
	final void updatePlayMenuVisibility() {
		if (gotoCurrentItem != null) {
			boolean currentVisibility = gotoCurrentItem.isVisible();
			// Visible only when the service is bound, a track is shown, the service plays from
			// this playlist and the playlist's current index is another track. The menu is
			// invalidated only on a real change.
			boolean visibility = (audioService != null && currentTrack != -1 && isPlaylistPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentTrack));
			if (currentVisibility != visibility) {
				gotoCurrentItem.setVisible(visibility);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeText != null) {
			totalTimeText.setText(text);
		}
	}
	
	/**
	 * Recomputes the download, cancel and delete items and invalidates the options menu only when
	 * at least one visibility changed.
	 */
	final void updateDownloadMenu() {
		boolean dirty = false;
		
		if (audioCache != null && playlist != null) {
			// Should we display the download or cancel download menu items?
			String url = getCurrentUrl();
			
			AudioItem item = playlist.getItem(currentTrack);
			// Despite its name, isCached is true for a remote item that is not yet cached, so
			// download and cancel need the file to be missing.
			boolean isCached = (item != null && item.isRemote() && !audioCache.isCached(url));
			
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisibility = isCached && canDownload(url);
				
				if (visible != newVisibility) {
					downloadItem.setVisible(newVisibility);
					dirty = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				// Cancel shows here only for DOWNLOADING; onPrepareOptionsMenu also shows it for
				// QUEUED.
				boolean newVisibility = isCached && (audioCache != null && audioCache.getObject(url) == CacheState.DOWNLOADING);
				
				if (visible != newVisibility) {
					cancelDownloadItem.setVisible(newVisibility);
					dirty = true;
				}
			}
			
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete shows only for remote items whose file is cached.
				boolean newVisibility = (item != null && item.isRemote() && audioCache.isCached(getCurrentUrl()));
				
				if (visible != newVisibility) {
					deleteItem.setVisible(newVisibility);
					dirty = true;
				}
			}
		} else {
			// With no cache service or playlist, all three items are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				dirty = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
			
		if (dirty) {
			invalidateOptionsMenu();
		}
	}
	
	final void setCurrentTime(String text) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeText != null) {
			currentTimeText.setText(text);
		}
	}
	
	/** Sets the play head to the beginning
	 * 
	 */
	final void resetProgress() {
		// The seek bar is looked up lazily; without one only the time text resets.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		
		if (seekBar != null) {
			seekBar.setProgress(0);	
		}

		setCurrentTime("0:00");
	}
	
	/** Based on the state of the service, refresh the seek bar UI
	 * 
	 */
	final void refreshProgress() {
		// The seek bar is looked up again on every refresh instead of reusing the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null && audioService != null) {
			boolean matchesPlaylist = (playlist != null && playlist.isValidIndex(audioService.getTrackIndex()));
			boolean matchesSeek = (matchesPlaylist && audioService.getTrackIndex() == currentTrack);
			
			// Service data is used only when the service is prepared and playing this screen's
			// track; otherwise the stored position of the shown item is used.
			if (audioService.isPrepared() && matchesSeek) {
				seekBar.setMax(audioService.getDuration());
				
				int position = audioService.getPosition();
				
				if (position > 0) {
					seekBar.setProgress(position);
					
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					
					setCurrentTime("0:00");
				}
				
				int duration = audioService.getDuration();
				
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				} else {
					setTotalTime("0:00");
				}
				
				if (audioService.isPlaying()) {
					// While playing, progressUpdater is posted once on the seek bar after 1000 ms.
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				AudioItem item = null;
				
				if (playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if (audioCache != null && item != null) {
					final int position = audioCache.getInt(item.getUri());
					
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatMillis(position));
					} else {
						seekBar.setProgress(0);
						
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			
			// A fresh seek listener is set on every refresh.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener2(this));
			
			// The pause button shows only when the service is playing the track on screen.
			updatePlayPauseButtons(audioService.isPlaying() && matchesSeek);
		}
	}
	
	/**
	 * Built once per activity and posted by refreshProgress while audio plays.
	 */
	final Runnable progressUpdater = new EpisodeProgressRunnable4(this);
	
	final void startTimeBlinker() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}
	
	final void stopTimeBlinker() {
		if (timeBlinker != null) {
			// Stopping needs the current-time view already looked up; the view is then made
			// visible so a blink never leaves it hidden.
			if (currentTimeText != null) {
				timeBlinker.stop();	
				currentTimeText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Ids match those added in onCreateContextMenu: 15 play in the default mode, 14 stream, 16
		// pause, 17 stop, 18 rewind, 11 download and play, 12 download, 13 cancel, 19 delete.
		switch (item.getItemId()) {
			case 15: {
				play(this.playMode);
				
				return true;
			}
			case 14: {
				play(PlayMode.STREAM);
				
				return true;
			}
			case 16: {
				if (isCurrentTrackActive()) {
					pausePlayback();
				}
				
				return true;
			}
			case 17: {
				if (isPlaylistPlaying()) {
					startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				
				return true;
			}
			case 18: {
				if (isPlaylistPlaying()) {
					// Rewind seeks the service to 0 and zeroes the stored position of the
					// playlist's current item, which may differ from the shown track; the seek bar
					// resets only when the shown track is the active one.
					audioService.seekTo(0);
					
					if (audioCache != null && playlist != null) {
						AudioItem first = playlist.getCurrentItem();
						if (first != null) {
							audioCache.putInt(first.getUri(), 0);
						}
					}
					
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						
						setCurrentTime("0:00");
					}
				}
				
				return true;
			}
			case 11: {
				// With the cache bound, the request goes through the service object; otherwise a
				// DOWNLOAD intent with AUTOPLAY true reaches it through startService.
				if (audioCache != null) {
					audioCache.requestDownload(getCurrentUrl(), false, true);
				} else {
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
					
					startService(intent);
				}
				
				return true;
			}
			case 12: {
				if (audioCache != null) {
					audioCache.requestDownload(getCurrentUrl(), false, false);
				} else {
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					
					startService(intent);
				}
				
				return true;
			}
			case 13: {
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUrl());
				}
				
				return true;
			}
			case 19: {
				if (audioCache != null) {
					audioCache.deleteCache(getCurrentUrl());
				} else {
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					
					startService(intent);
				}
				
				return true;
			}
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast17067);
		
		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			try {
				// parseColor throws IllegalArgumentException for a malformed string; the catch
				// keeps the layout's color.
				status.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			} catch (IllegalArgumentException e) {
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Each button and the container get the same context menu, built in
			// onCreateContextMenu.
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
		
		if (this.podcastIndex == -1) {
			// The title id is looked up once; later recreations of the same instance keep it.
			this.podcastIndex = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17067");
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, listHelper.getIcon(this, "list"));
			
			if (this.podcastIndex >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.podcastIndex));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17067_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		if (savedInstanceState != null) {
			// A saved track is restored, but it is shown here only if a playlist is already set;
			// otherwise onStart shows it.
			currentTrack = savedInstanceState.getInt("Track");
			
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}
		
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int track = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17067_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}
		
		ActivityHooks.onCreate(this);
		// Volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null) {
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Without the cache service or playlist, the menu shows only its header.
		if (audioCache == null || playlist == null) {
			return;
		}
		
		AudioItem item = playlist.getItem(currentTrack);
		// This branch covers items that can play now: local ones and cached remote ones.
		if (!(item != null && item.isRemote() && !audioCache.isCached(getCurrentUrl()))) {
			if (audioService != null) {
				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
				
				if (isCurrentTrackActive() && audioService.isPlaying()) {
					addMenuItem(menu, 16, R.string.audio_context_menu_pause);
				}
				
				if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
					addMenuItem(menu, 17, R.string.audio_context_menu_stop);
				}
			} else {
				// Here audioService is null, so isCurrentTrackActive is false and the play entry
				// is always added.
				if (!isCurrentTrackActive() || !audioService.isPlaying()) {
					addMenuItem(menu, 15, R.string.audio_context_menu_play);
				}
			}
		} else {
			// Remote items not yet cached get download entries only when downloads are enabled and
			// the cache state allows one.
			if (downloadsEnabled && canDownload(getCurrentUrl())) {
				addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				addMenuItem(menu, 12, R.string.audio_context_menu_download);
			}
			if (isQueuedOrDownloading(getCurrentUrl())) {
				addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			}
			
			String url = getCurrentUrl();
			CacheState state = audioCache.getObject(url);
			// Streaming is offered only when the URL is not streaming, downloading, downloaded,
			// playing or paused.
			boolean stream = (state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING && state != CacheState.PAUSED);
			
			if (stream) {
				addMenuItem(menu, 14, R.string.audio_context_menu_stream);
			}
			
			if (isCurrentTrackActive() && audioService.isPlaying()) {
				addMenuItem(menu, 16, R.string.audio_context_menu_pause);
			}
			
			if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
				addMenuItem(menu, 17, R.string.audio_context_menu_stop);
			}
		}
		
		// Rewind is offered only once the seek bar has moved past 0.
		if (seekBar != null && seekBar.getProgress() > 0) {
			addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		}
		
		if (audioCache.isCached(getCurrentUrl())) {
			addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        
		// These items are kept so updateDownloadMenu, updatePlayMenuVisibility and
		// onPrepareOptionsMenu can change their visibility later.
		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.a("share_history.xml");
					
					String title = "";
					String defaultTitle = getTitle().toString();
					
					if (playlist != null) {
						AudioItem i = playlist.getItem(currentTrack);
					
						if (i != null) {
							title = i.getTitle();

							String artist = i.getArtist();
							String album = i.getAlbum();
							String date = i.getDate();

							boolean b1 = (artist != null && artist.length() > 0);
							boolean b2 = (album != null && album.length() > 0);
							boolean b3 = (date != null && date.length() > 0);

							// Artist, album and date are joined inside parentheses, with dates
							// kept only if they parse. Title T with artist A and no album or date
							// gives "T (A) " followed by the URI.
							if (b1 || b2 || b3) {
								title += " (";

								if (b1) {
									title += artist;

									if (b2) {
										title += ", " + album;
									}
									if (b3) {
										Date dt = DateParser.parse(date);

										if (dt != null) {
											title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else {
									if (b2) {
										title += album;

										if (b3) {
											Date dt = DateParser.parse(date);

											if (dt != null) {
												title += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
											}
										}
									} else if (b3) {
										Date dt = DateParser.parse(date);

										if (dt != null) {
											title += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}

								title += ")";
							}

							title += " ";
							title += i.getUri();
						}
					} else {
						title = defaultTitle;
					}
					
					// Share the prepared episode title
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, title));
					shareProvider.a(sendIntent);							
				}
			}
		} else {
			// With sharing off, the share item is removed from the menu.
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		
		if (backgroundImage != null) {
			// Clearing both drawables drops the image references held by the view as the screen is
			// destroyed.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			
			Playlist playlist = Podcast17067_PlaylistManager.getCurrentPlaylist();
			// The playlist is replaced only when the manager returns one; a TRACK_INDEX of -1
			// keeps the shown track.
			if (playlist != null) {
				this.playlist = playlist;
			}
			
			int track = intent.getIntExtra("TRACK_INDEX", -1);
			if (track != -1) {
				showTrack(track);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.goto_current_track: {
				if (playlist != null) {
					int index = playlist.getCurrentIndex();
					// An index of -1 means no current track, reported by a toast.
					if (index != -1) {
						showTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
				return true;
			}
			case R.id.stop: {
				if (isPlaylistPlaying()) {
					startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
				}
				
				return true;
			}
			case R.id.rewind: {
				if (isPlaylistPlaying()) {
					audioService.seekTo(0);
					
					if (audioCache != null && playlist != null) {
						AudioItem item2 = playlist.getCurrentItem();
						if (item2 != null) {
							audioCache.putInt(item2.getUri(), 0);
						}
					}
					
					if (getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						
						setCurrentTime("0:00");
					}
				}
				
				return true;
			}
			case R.id.download: {
				if (audioCache != null) {
					audioCache.requestDownload(getCurrentUrl(), false, false);
				} else {
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					
					startService(intent);
				}
				
				return true;
			}
			case R.id.cancel_download: {
				if (audioCache != null) {
					audioCache.cancelDownload(getCurrentUrl());
				}
				
				return true;
			}
			case R.id.delete: {
				if (audioCache != null) {
					audioCache.deleteCache(getCurrentUrl());
				} else {
					Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					
					startService(intent);
				}
				
				return true;
			}
			case R.id.preferences: {
				startActivity(new Intent(this, PodcastPreferences.class));
				
				return true;
			}
			default: {
				if (ActionBarHelper.handleMenuItem(this, item)) {
					return true;
				}
				
				return super.onOptionsItemSelected(item);
			}
		}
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
		// Unlike updateDownloadMenu, visibility is set directly each time the menu is prepared,
		// without checking for a change.
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean playlistMatches = playlist.isValidIndex(audioService.getTrackIndex());
				int playingItem = playlist.getCurrentIndex();
				// Go-to-current shows when the service plays from this playlist and its current
				// index is some other track.
				boolean visible = (playlistMatches && playingItem != -1 && playingItem != currentTrack);
				gotoCurrentItem.setVisible(visible);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
		
		if (downloadsEnabled && audioCache != null && playlist != null) {
			// Should we display the download or cancel download menu items?
			String url = getCurrentUrl();
			
			AudioItem item = playlist.getItem(currentTrack);
			boolean isCached = (item != null && item.isRemote() && !audioCache.isCached(url));
			
			if (downloadItem != null) {
				downloadItem.setVisible(isCached && canDownload(url));
			}
			if (cancelDownloadItem != null) {
				// Cancel shows here for both queued and downloading URLs.
				cancelDownloadItem.setVisible(isCached && isQueuedOrDownloading(url));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && audioCache.isCached(getCurrentUrl()));
			}
		} else {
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
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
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
		
		// Saved so onCreate can restore the shown track after recreation.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		
		if (playlist == null) {
			playlist = Podcast17067_PlaylistManager.getCurrentPlaylist();
			
			playlist = Podcast17067_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			// A track kept from earlier wins over the intent's TRACK_INDEX.
			int intExtra = currentTrack;
			
			if (intExtra != -1) {
				showTrack(intExtra);
			}
			else {
				Intent intent = getIntent();
				if (intent != null) {
					int track = intent.getIntExtra("TRACK_INDEX", -1);
					
					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}
		
		// The play mode is read from preferences on every start, so changes made in the
		// preferences screen apply on return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		if (!serviceBound && !serviceBinding) {
			// Setting serviceBinding before the call keeps a second onStart or
			// startPlaybackService from binding again while this bind is pending.
			serviceBinding = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start; onStop unregisters and clears it, so the
		// next onStart registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Podcast17067_Episode$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (fileDownloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			fileDownloaderReceiver = new Podcast17067_Episode$FileDownloaderReceiver(this);

			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}
		
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new Podcast17067_Episode$AudioCacheServiceReceiver(this);

			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		// Until a bind completes audioService is null, so this call changes nothing on a first
		// start.
		refreshProgress();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// The cache is saved under this podcast's file name, directly or through a SAVE_CACHE
		// intent when unbound; the cache receiver's LOADED branch matches the same name.
		if (audioCache != null) {
			audioCache.saveCache("Podcast17067_cache.dat");
		} else {
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17067_cache.dat");
			
			startService(intent);
		}
		
		if (serviceBound) {
			// Unbinding also clears both flags, so the next onStart binds afresh.
			unbindService(audioConnection);
			
			serviceBound = false;
			serviceBinding = false;
			
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			
			cacheServiceBound = false;
			cacheServiceBinding = false;
			
			audioCache = null;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		
		// Dropping the kept views makes the next access look them up again.
		statusText = null;
		
		seekBar = null;
		
		ActivityHooks.onStop(this);
	}

}
