/*
 * Activity that shows one episode of the current playlist, selected by the index currentTrack, and
 * lets the user play, stream, download, cancel, rewind and delete it. onStart loads the playlist,
 * shows the track, binds the audio and cache services and registers three broadcast receivers.
 * onStop saves the cache, unbinds, unregisters and drops its cached views. The cache service holds
 * a CacheState and a saved seek position per track URI, and the receivers call back into this
 * class to update the screen. Service actions fall back to startService intents when the cache
 * service is not bound.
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

public class Podcast17070_Episode extends SherlockActivity {
	
	/**
	 * Static switch that gates the download entries in both the context menu and the options menu.
	 */
	private static boolean cacheEnabled = true;
	private static ActionBarHelper2 menuHelper = new ActionBarHelper2();
	/**
	 * Stays -1 until onCreate looks up the title resource; a negative id makes the action bar use
	 * the app name.
	 */
	int titleResId = -1;
	
	/**
	 * Index into playlist of the shown item; -1 means none. It is saved under "Track" and restored
	 * in onCreate.
	 */
	int currentTrack = -1;
	
	/**
	 * Taken from Podcast17070_PlaylistManager in onStart or onNewIntent; most methods do nothing
	 * while it is null.
	 */
	Playlist playlist;
	
	private ImageView backgroundImage;
	private TextView statusText;
	/**
	 * Looked up lazily and set to null in onStop, so the next access finds the view again.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	ProgressBar downloadProgress;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;
	
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private MenuItem gotoTrackItem;
	
	private boolean shareEnabled = false;
	
	boolean blinkVisible;
	/**
	 * cacheBound/audioBound mean a connection is live, while the *Binding flags mean a bind is
	 * already in flight. onStart checks both so it never binds twice, and onStop clears both.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	AudioCacheService cacheService;
	
	/**
	 * Reloaded from preferences on every onStart and used by context menu item 15.
	 */
	PlayMode playMode = PlayMode.STREAM;
	
	boolean audioBound;
	private boolean audioBinding;
	AudioService audioService;
	
	private Podcast17070_Episode$AudioServiceReceiver audioReceiver;
	private Podcast17070_Episode$FileDownloaderReceiver downloaderReceiver;
	private Podcast17070_Episode$AudioCacheServiceReceiver cacheServiceReceiver;
	
	/**
	 * Owned by the activity; the cache receiver posts its delayed refresh on it.
	 */
	final Handler handler = new Handler();
	
	/**
	 * setPlayPauseButtons swaps these on the buttons container, so a click there plays when
	 * stopped and acts on playback when playing.
	 */
	private EpisodeSwitchClickListener2 playClickListener = new EpisodeSwitchClickListener2(this, (byte) 0);
	private EpisodeActionClickListener2 pauseClickListener = new EpisodeActionClickListener2(this, (byte) 0);
	
	private ServiceConnection audioConnection = new AudioServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
	
	/**
	 * The time blinker only stops once currentTimeText has been looked up; see stopTimeBlinker.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new BlinkVisibilityRunnable(this));
	
	/**
	 * Posted on the seek bar 1 s after updateSeekBar finds the service playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable2(this);
	
	/**
	 * Finds the seek bar the first time and reuses it until onStop clears the field.
	 */
	final SeekBar getSeekBar() {
		if(seekBar == null)seekBar = (SeekBar)findViewById(R.id.seekbar);
		return seekBar;
	}
	
	/**
	 * Prefers the state stored for the URI in the cache service and falls back to playingStatus
	 * when that is NONE or the service is unbound. For example, a DOWNLOADED track still reads
	 * DOWNLOADED while it plays, but an unknown track reads PLAYING.
	 */
	final CacheState resolveStatus(String trackUri, CacheState playingStatus) {
		CacheState status = CacheState.NONE;
		if(cacheService != null)status = cacheService.getObject(trackUri);
		if(status == CacheState.NONE)status = playingStatus;
		return status;
	}
	
	final void showTrack(int trackIndex) {
		if(playlist != null) {
			AudioItem track = playlist.getItem(trackIndex);
			if(track != null) {
				// currentTrack is set first because getCurrentUri, updateDownloadItems and the
				// state handling below all read it.
				currentTrack = trackIndex;
				String title = track.getTitle();
				String description = track.getDescription();
				String relTimeSpan = "";
				String dateString = track.getDate();
				if(dateString != null && dateString.length() > 0) {
					Date date = DateParser.parse(dateString);
					Date now = new Date();
					if(date != null) {
						// A parseable date becomes a relative span at minute resolution with
						// abbreviated units; an unparseable one is shown as the raw string.
						relTimeSpan = DateUtils.getRelativeTimeSpanString(
							date.getTime(),
							now.getTime(),
							DateUtils.MINUTE_IN_MILLIS, 
							DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						relTimeSpan = track.getDate();
					}
				}
				
				TextView titleText = (TextView)findViewById(R.id.title_text);
				if(titleText != null) {
					titleText.setText(title);
				}
				
				TextView trackText = (TextView)findViewById(R.id.track_text);
				if(currentTrack != -1 && playlist != null) {
					// The position is shown 1-based, e.g. index 0 of a 10-item playlist shows as 1
					// of 10.
					String trackDescription = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if(trackText != null) {
						trackText.setText(trackDescription);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(trackText != null)trackText.setVisibility(View.GONE);
				}

				TextView dateText = (TextView)findViewById(R.id.date_text);
				if(relTimeSpan != null && relTimeSpan.length() > 0) {
					if(dateText != null) {
						dateText.setText(relTimeSpan);
						dateText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(dateText != null)dateText.setVisibility(View.GONE);
				}

				TextView descriptionText = (TextView)findViewById(R.id.description_text);
				if(descriptionText != null) {
					if(description != null) {
						descriptionText.setText(description);
					}
					else {
						descriptionText.setText(getString(R.string.no_description));
					}
				}
				
				TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistText = (TextView)findViewById(R.id.artist_text);
				if("".length() > 0) {
					if(artistHeadingText != null)artistHeadingText.setVisibility(View.VISIBLE);
					if(artistLineView != null)artistLineView.setVisibility(View.VISIBLE);
					if(artistText != null) {
						artistText.setText("");
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if(artistHeadingText != null)artistHeadingText.setVisibility(View.GONE);
					if(artistLineView != null)artistLineView.setVisibility(View.GONE);
					if(artistText != null)artistText.setVisibility(View.GONE);
				}
				
				// The status comes from the cache state of this track's URI, which is later
				// overwritten below if the bound service is playing or paused.
				refreshStatus(track.getUri());
				
				// The duration is in seconds while the seek bar works in milliseconds, e.g. 300 s
				// gives a max of 300000. A duration of 0 or less leaves both unchanged.
				if(track.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(track.getDuration()));
					if(getSeekBar() != null)seekBar.setMax(track.getDuration() * 1000);
				}
				refreshProgress(track.getUri());
				
				updateGotoItem();
				updateDownloadItems();
				
				// Mirrors the bound service's current state with the same branches as
				// applyPlayerState, so a reopened screen matches playback.
				if(audioService != null) {
					setPlayPauseButtons(audioService.isPlaying());
					
					PlayerState playerState = audioService.getState();
					if(playerState == PlayerState.Playing) {
						updateSeekBar();
						stopTimeBlinker();
						showStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
					}
					else if(playerState == PlayerState.Paused) {
						startTimeBlinker();
						showStatus(CacheState.PAUSED);
					}
					else if(playerState == PlayerState.Stopped) {
						resetProgress();
						stopTimeBlinker();
						showStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
					}
					else if(playerState == PlayerState.Preparing) {
						stopTimeBlinker();
						if(playlist != null) {
							AudioItem currentTrack = playlist.getItem(this.currentTrack);
							if(currentTrack != null) {
								if(currentTrack.isRemote()) {
									if(cacheService == null || !cacheService.isCached(currentTrack.getUri())) { 
										setStatusText(getString(R.string.buffering));
									}
								}
							}
						}
					}
				}
				
				String action = "Podcast (" + ActionBarHelper.getTitle(this, titleResId) + ")";
			}
		}
	}
	
	/**
	 * startService keeps the service running beyond this activity's binding. The bind happens only
	 * while unbound; once bound, the seek bar is refreshed at once.
	 */
	final void startAudioService(Intent intent) {
		startService(intent);
		if(!audioBound) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			updateSeekBar();
		}
	}
	
	/**
	 * Menu ids double as duplicate guards, so calling this twice for one id adds only one entry.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int resId) {
		if(menu.findItem(id) == null) {
			menu.add(0, id, 0, resId);
		}
	}

	/**
	 * Visibility follows completion, e.g. 512 of 512 hides the bar, while 100 of 512 shows it.
	 */
	final void setDownloadProgress(int downloadedBytes, int totalBytes) {
		if(downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if(downloadProgress != null) {
			downloadProgress.setMax(totalBytes);
			downloadProgress.setProgress(downloadedBytes);
			downloadProgress.setVisibility(downloadedBytes < totalBytes ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Play/pause buttons follow the state first. Then Playing refreshes the seek bar, Paused
	 * blinks the time, Stopped zeroes progress, and Preparing shows buffering only for a remote
	 * track that isCached reports as not in the cache. Other states change only the buttons.
	 */
	final void applyPlayerState(PlayerState playerState) {
		setPlayPauseButtons(playerState == PlayerState.Playing);
		
		if(playerState == PlayerState.Playing) {
			updateSeekBar();
			stopTimeBlinker();
			showStatus(resolveStatus(getCurrentUri(), CacheState.PLAYING));
		}
		else if(playerState == PlayerState.Paused) {
			startTimeBlinker();
			showStatus(CacheState.PAUSED);
		}
		else if(playerState == PlayerState.Stopped) {
			resetProgress();
			stopTimeBlinker();
			showStatus(resolveStatus(getCurrentUri(), CacheState.STOPPED));
		}
		else if(playerState == PlayerState.Preparing) {
			stopTimeBlinker();
			if(playlist != null) {
				AudioItem currentTrack = playlist.getItem(this.currentTrack);
				if(currentTrack != null) {
					if(currentTrack.isRemote()) {
						if(cacheService == null || !cacheService.isCached(currentTrack.getUri())) {
							setStatusText(getString(R.string.buffering));
						}
					}
				}
			}
		}
	}
	
	// Stores the cache state of a file, with the player position when the audio service is bound
	final void saveCacheState(String sourceUri, CacheState cacheState) {
		if(sourceUri != null && cacheService != null && playlist != null) {
			int position;
			if(audioService != null) {
				position = audioService.getPosition();
			}
			else {
				position = -1;
			}
			// A position of -1 stands for no bound audio service, in which case only the state is
			// stored.
			if(position != -1) {
				cacheService.putObjectWithFlag(sourceUri, position, cacheState);
			}
			else {
				cacheService.putObject(sourceUri, cacheState);
			}
		}
	}
	
	final void showStatus(CacheState cacheState) {
		if(statusText == null) {
			statusText = (TextView)findViewById(R.id.status_text);
		}
		if(statusText != null) {
			String statusMessage;
			// A status message won't be displayed for completely inactive dl status
			if(cacheState != CacheState.STOPPED && cacheState != CacheState.READY)
				statusMessage = cacheState.getLabel(this);
			else statusMessage = "";
			statusText.setText(statusMessage);
		}
	}
	
	/**
	 * Starts the shown track in the given mode. Local and directly playable items always play, and
	 * external items do nothing. Cacheable items need the cache service: when isCached is true
	 * they play; otherwise STREAM streams and any other mode requests a download. Items that fit
	 * none of these do nothing.
	 */
	final void playTrack(PlayMode playMode) {
		// An invalid index or a missing playlist makes the whole call a no-op.
		if(playlist != null && playlist.isValidIndex(currentTrack)) {
			if(audioService != null) {
				// The service gets this playlist and has caching enabled before any PLAY intent
				// can refer to currentTrack.
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setCacheEnabled(true);
			}
			AudioItem track = playlist.getItem(currentTrack);
			if(track != null) {
				if(track.isAsset() || track.getTrackType().isLiveStream()) {
					int seekPos;
					Intent intent = new Intent (
							"com.stream.murotal.alquran.audio.action.PLAY",
							null,
							getApplicationContext(),
							AudioService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);							
					// Each PLAY intent seeks to the seek bar's position, which is also stored per
					// URI so the track resumes there later.
					seekPos = getSeekProgress();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
					if(cacheService != null) {
						cacheService.putInt(track.getUri(), seekPos);
					}
					showStatus(CacheState.PLAYING);
					startAudioService(intent);
				}
				else if(!track.getTrackType().isLiveStream()) { // Can't play or stream an external item
					if(track.isRemote()) { //Cacheable
						if(cacheService != null) {
							if(cacheService.isCached(track.getUri())) {
								Intent intent = new Intent (
									"com.stream.murotal.alquran.audio.action.PLAY",
									null,
									getApplicationContext(),
									AudioService.class);
								intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
								intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int seekPos = getSeekProgress();
								intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
								cacheService.putInt(track.getUri(), seekPos);
								// If the service is already streaming this same file, the label
								// says STREAMING even though a cached copy exists.
								if(audioService != null
								  && isCurrentFile(audioService.getCurrentItem().getUri())
								  && audioService.isStreaming()) {
									showStatus(CacheState.STREAMING);
								}
								else showStatus(CacheState.PLAYING);
								
								startAudioService(intent);
							}
							else {
								if(playMode == PlayMode.STREAM) {
									Intent intent = new Intent (
											"com.stream.murotal.alquran.audio.action.PLAY",
											null,
											getApplicationContext(),
											AudioService.class);
									intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
									intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
									int seekPos = getSeekProgress();
									intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos);
									cacheService.putInt(track.getUri(), seekPos);
									// The reverse case: a local file already playing for this
									// track keeps the PLAYING label.
									if(audioService != null
										&& isCurrentFile(audioService.getCurrentItem().getUri())
										&& audioService.isPlayingLocalFile()) {
										showStatus(CacheState.PLAYING);
									}
									else showStatus(CacheState.STREAMING);
									
									startAudioService(intent);
								}
								else {
									// canStartDownload stops duplicate requests for tracks that
									// are already queued, downloading, downloaded or playing.
									if(canStartDownload(track.getUri())) {
										String trackUri = track.getUri();
										if(trackUri != null && trackUri.length() > 0) {
											if(StorageUtils.isExternalStorageAvailable()) {
												cacheService.putInt(track.getUri(), getSeekProgress());
												// A false return from requestDownload is reported to
												// the user; the saved seek position is already
												// stored.
												if(!cacheService.requestDownload(trackUri, false, true)) {
													Toast.makeText(
														this,
														R.string.error_unable_to_start_download,
														Toast.LENGTH_LONG).show();
												}
											}
											else {
												Toast.makeText(
													this,
													R.string.error_external_storage_not_available,
													Toast.LENGTH_LONG).show();
											}
										}
									}
								}
							}
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Shows exactly one of the play and pause buttons. The buttons container's click listener is
	 * swapped to match.
	 */
	final void setPlayPauseButtons(boolean playing) {
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseClickListener : playClickListener);
		}
		if(playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if(pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * False when the cache service is unbound; otherwise false only for QUEUED, DOWNLOADING,
	 * DOWNLOADED and PLAYING, so e.g. CANCELLED or ERROR allow a retry.
	 */
	private boolean canStartDownload(String sourceUri) {
		boolean result = false;
		if(cacheService != null) {
			CacheState state = cacheService.getObject(sourceUri);
			result = state != CacheState.QUEUED
				&& state != CacheState.DOWNLOADING
				&& state != CacheState.DOWNLOADED
				&& state != CacheState.PLAYING;
		}
		return result;
	}
	
	/**
	 * True when the audio service's current item is found anywhere in this playlist, regardless of
	 * play state or which index is shown.
	 */
	private boolean isCurrentTrackPlaying() {
		return audioService != null
			&& playlist != null
			&& playlist.indexOf(audioService.getCurrentItem()) != -1;
	}
	
	
	/**
	 * Pending means QUEUED or DOWNLOADING; an unbound cache service gives false.
	 */
	private boolean isDownloadPending(String sourceUri) {
		boolean result = false;
		if(cacheService != null) {
			CacheState state = cacheService.getObject(sourceUri);
			result = state == CacheState.QUEUED || state == CacheState.DOWNLOADING;
		}
		return result;
	}

	final void hideDownloadProgress() {
		if(downloadProgress == null) {
			downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
		}
		if(downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Stricter than isCurrentTrackPlaying: the service's track index must also equal the shown
	 * index.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null
			&& playlist != null
			&& playlist.indexOf(audioService.getCurrentItem()) != -1
			&& audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * Null or empty URIs never match, even when the current URI is also empty.
	 */
	final boolean isCurrentFile(String sourceUri) {
		boolean result = false;
		if(sourceUri != null && sourceUri.length() > 0) {
			result = sourceUri.equals(getCurrentUri());
		}
		return result;
	}
	
	/**
	 * Uses the same test as isCurrentTrackActive, then records PAUSED for the URI before asking
	 * the service to pause.
	 */
	final void pausePlayback() {
		if(audioService != null
			&& playlist != null
			&& playlist.indexOf(audioService.getCurrentItem()) != -1
			&& audioService.getTrackIndex() == currentTrack)
			{
			if(cacheService != null) {
				cacheService.putObject(getCurrentUri(), CacheState.PAUSED);
			}
			Intent intent = new Intent (
				"com.stream.murotal.alquran.audio.action.PAUSE",
				null,
				getApplicationContext(),
				AudioService.class);
			startService(intent);
		}
	}
	
	final void setStatusText(String statusText) {
		if(this.statusText == null) {
			this.statusText = (TextView)findViewById(R.id.status_text);
		}
		if(this.statusText != null) {
			this.statusText.setText(statusText);
		}
	}
	
	/**
	 * Returns 0 when the layout has no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekProgress() {
		return getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * Does nothing while the cache service is unbound, leaving the previous status text in place.
	 */
	final void refreshStatus(String sourceUri) {
		if(cacheService != null) {
			CacheState state = cacheService.getObject(sourceUri);
			showStatus(state);
		}
	}
	
	/**
	 * Returns "" without a playlist; otherwise it dereferences the item at currentTrack.
	 */
	final String getCurrentUri() {
		return playlist != null ? playlist.getItem(currentTrack).getUri() : "";
	}
	
	/**
	 * Positive saved positions are applied. A saved 0 resets the seek bar and time to the
	 * start.
	 */
	final void refreshProgress(String sourceUri) {
		if(cacheService != null) {
			int seekPos = cacheService.getInt(sourceUri);
			// Any stored value not above 0, including negatives, takes the reset branch.
			if(seekPos > 0) {
				if(getSeekBar() != null) {
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormatter.formatMillis(seekPos));
				}
			}
			else if(getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}
	
	/**
	 * Visible only when the service's item is in this playlist and the playlist's current index
	 * differs from the shown track. The menu is invalidated only when visibility actually changes.
	 */
	final void updateGotoItem() {
		if(gotoTrackItem != null) {
			boolean visible = gotoTrackItem.isVisible();
			boolean newVisible = audioService != null
				&& currentTrack != -1
				&& isCurrentTrackPlaying()
				&& !(playlist != null && playlist.getCurrentIndex() == currentTrack);
			Playlist playlist = this.playlist;
			AudioService audioService = this.audioService;
			if(visible != newVisible) {
				gotoTrackItem.setVisible(newVisible);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String timeString) {
		if(totalTimeText == null) {
			totalTimeText = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeText != null) {
			totalTimeText.setText(timeString);
		}
	}
	
	/**
	 * Download shows for a remote, uncached track that canStartDownload allows, cancel only while
	 * DOWNLOADING, and delete for a remote, cached track. Each change sets dirty, and the menu is
	 * rebuilt once at the end.
	 */
	final void updateDownloadItems() {
		boolean dirty = false;
		if(cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem track = playlist.getItem(currentTrack);
			boolean downloadEnabled = track != null
				&& track.isRemote()
				&& !cacheService.isCached(uri);
			if(downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = downloadEnabled && canStartDownload(uri);
				if(visible != newVisible) {
					downloadItem.setVisible(newVisible);
					dirty = true;
				}
			}
			if(cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = downloadEnabled
					&& (cacheService != null && cacheService.getObject(uri) == CacheState.DOWNLOADING);
				if(visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					dirty = true;
				}
			}
			if(deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = track != null && track.isRemote() && cacheService.isCached(uri);
				if(visible != newVisible) {
					deleteItem.setVisible(newVisible);
					dirty = true;
				}
			}
		}
		else {
			// Without the cache service or a playlist, all three entries are hidden.
			if(downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				dirty = true;
			}
			if(cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				dirty = true;
			}
			if(deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				dirty = true;
			}
		}
		if(dirty) invalidateOptionsMenu();
	}
	
	final void setCurrentTime(String timeString) {
		if(currentTimeText == null) {
			currentTimeText = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeText != null) {
			currentTimeText.setText(timeString);
		}
	}

	/**
	 * Also resets the time text when no seek bar exists.
	 */
	final void resetProgress() {
		if(seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if(seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	final void updateSeekBar() {
		// Always looks the seek bar up again instead of reusing the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null && audioService != null) {
			boolean trackActive = playlist != null
				&& playlist.indexOf(audioService.getCurrentItem()) != -1
				&& audioService.getTrackIndex() == currentTrack;
			// Live values are used only when the service is prepared and is on the shown track;
			// otherwise the position saved in the cache for this track is shown.
			if(audioService.isPrepared() && trackActive) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				if(position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if(duration > 0) {
					setTotalTime(TimeFormatter.formatMillis(duration));
				}
				else {
					setTotalTime("0:00");
				}
				if(audioService.isPlaying()) {
					// The updater is scheduled only while playing, so a paused track does not keep
					// polling.
					seekBar.postDelayed(seekUpdater, 1000);
				}
			}
			else {
				AudioItem track = playlist != null
					? playlist.getItem(currentTrack)
					: null;
				if(cacheService != null && track != null) {
					int seekPos = cacheService.getInt(track.getUri());
					if(seekPos > 0) {
						seekBar.setProgress(seekPos);
						setCurrentTime(TimeFormatter.formatMillis(seekPos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					seekBar.setProgress(0);
				}
			}
			// The listener is attached again on every refresh, each time as a new instance bound
			// to this activity.
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener4(this));
			// The pause button shows only when the service plays this very track.
			setPlayPauseButtons(audioService.isPlaying() && trackActive);
		}
	}
	
	final void startTimeBlinker() {
		if(timeBlinker != null) {
			timeBlinker.start();
		}
	}
	
	/**
	 * Stopping also forces the time text visible so blinking never leaves it hidden; nothing
	 * happens before that view has been looked up.
	 */
	final void stopTimeBlinker() {
		if(timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}
	
	/**
	 * Ids 11 to 19 are the ones onCreateContextMenu adds through addMenuItem.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
			case 11:
				if(cacheService != null) {
					// Item 11 passes true where item 12 passes false, matching the AUTOPLAY extra
					// each sends when it falls back to an intent.
					cacheService.requestDownload(getCurrentUri(), false, true);
				}
				else {
					Intent intent = new Intent (
							"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
					startService(intent);
				}
				break;
			case 12:
				if(cacheService != null) {
					cacheService.requestDownload(getCurrentUri(), false, false);
				}
				else {
					Intent intent = new Intent (
							"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case 13:
				if(cacheService != null) {
					// Cancel needs a bound cache service; there is no intent fallback.
					cacheService.cancelDownload(getCurrentUri());
				}
				break;
			case 14:
				// Item 14 always streams, while item 15 uses the preferred playMode.
				playTrack(PlayMode.STREAM);
				break;
			case 15:
				playTrack(playMode);
				break;
			case 16:
				if(isCurrentTrackActive()) {
					pausePlayback();
				}
				break;
			case 17:
				if(isCurrentTrackPlaying()) {
	        		Intent intent = new Intent(
	        				"com.stream.murotal.alquran.audio.action.STOP",
	        				null,
	        				getApplicationContext(),
	        				AudioService.class);
	        		startService(intent);
	        	}
				break;
			case 18:
				if(isCurrentTrackPlaying()) {
					// Rewind seeks the service and clears the stored position of the playlist's
					// current item. The seek bar is reset only when that item is also the shown
					// one.
					audioService.seekTo(0);
					if(cacheService != null && playlist != null) {
						AudioItem track = playlist.getCurrentItem();
						if(track != null)cacheService.putInt(track.getUri(), 0);
					}
					if(getSeekBar() != null && isCurrentTrackActive()) {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				break;
			case 19:
				if(cacheService != null) {
					cacheService.deleteCache(getCurrentUri());
				}
				else {
					Intent intent = new Intent (
							"com.stream.murotal.alquran.AudioCache.action.DELETE",
							null,
							getApplicationContext(),
							AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
					startService(intent);
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		
		setContentView(R.layout.podcast_episode_podcast17070);
		
		TextView statusText = (TextView)findViewById(R.id.status_text);
		if(statusText != null) {
			try {
				// parseColor throws IllegalArgumentException for a bad color string; the default
				// color is then kept.
				statusText.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			}
			catch(IllegalArgumentException e) {
			}
		}

		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(playClickListener);
			// Long presses on either button and on the container open the playback context menu.
			registerForContextMenu(playButton);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			registerForContextMenu(pauseButton);
		}
		if(buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if(buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if(titleResId == -1) titleResId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17070");
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(
				actionBar,
				true,
				menuHelper.getIcon(this, "list"));
			if(titleResId >= 0)
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleResId));
			else ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
		}
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17070_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if(backgroundFrosting != null) {
			// ARGB value: alpha 0x7F (127 of 255) lays a half-transparent dark grey over the
			// background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		if(savedInstanceState != null) {
			// Restores the index written by onSaveInstanceState; getInt gives 0 when the key is
			// absent.
			currentTrack = savedInstanceState.getInt("Track");
			if(playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}
		if(playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if(intent != null) {
				// TRACK_INDEX in the launching intent selects which playlist item to show.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17070_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
		}
		ActivityHooks.onCreate(this);
		
		// Makes the hardware volume keys control the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * Cacheable items for which isCached is false get download, cancel, stream, pause and stop.
	 * Other items get play, pause and stop. Rewind and delete are checked for both.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if(menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
			if(cacheService != null && playlist != null) {
				AudioItem track = playlist.getItem(currentTrack);
				if(track != null && track.isRemote() && !cacheService.isCached(getCurrentUri())) {
					// Download entries need caching enabled and a state that canStartDownload
					// allows.
					if(cacheEnabled && canStartDownload(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if(isDownloadPending(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					String sourceUri = getCurrentUri();
					CacheState state;
					// Streaming is offered only while the track is not already streaming,
					// downloading, downloaded, playing or paused.
					boolean isStreamable = cacheService != null
						&& ((state = cacheService.getObject(sourceUri)) != CacheState.STREAMING
						&& state != CacheState.DOWNLOADING
						&& state != CacheState.DOWNLOADED
						&& state != CacheState.PLAYING
						&& state != CacheState.PAUSED);
					
					if(isStreamable) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					if(isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				}
				else {
					if(audioService != null) {
						if(!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						if(isCurrentTrackActive() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}
						if(isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}
						
					}
					else {
						// With no audio service, isCurrentTrackActive is false, so play is added
						// without calling isPlaying.
						if(!isCurrentTrackActive() || !audioService.isPlaying())
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				// Rewind appears only once the seek bar has moved past 0.
				if(seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				// Delete is offered for any cached URI, remote or not.
				if(cacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			// Dialog id 0 is built by DialogFactory; other ids go to the platform default.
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
		// Item references are kept so updateDownloadItems, updateGotoItem and onPrepareOptionsMenu
		// can change visibility later.
		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		if(shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				ShareActionProvider provider = (ShareActionProvider)
					item.getActionProvider();
				if(provider != null) {
					provider.a("share_history.xml");
					String shareTitle = "";
					String title = getTitle().toString();
					if(playlist != null) {
						AudioItem currentItem = playlist.getItem(currentTrack);
						if(currentItem != null) {
							String itemTitle = currentItem.getTitle();
							String itemAuthor = currentItem.getArtist();
							String itemGenre = currentItem.getAlbum();
							String itemDate = currentItem.getDate();
							boolean hasAuthor = itemAuthor != null && itemAuthor.length() > 0;
							boolean hasGenre = itemGenre != null && itemGenre.length() > 0;
							boolean hasDate = itemDate != null && itemDate.length() > 0;
							// Extra fields go in parentheses after the title. For example, title
							// Ep with author A, genre G and no date gives "Ep (A, G) " followed by
							// the item URI.
							if(hasAuthor || hasGenre || hasDate) {
								itemTitle += " (";
								if(hasAuthor) {
									
									itemTitle += itemAuthor;
									if(hasGenre) {
										itemTitle += ", " + itemGenre;
									}
									if(hasDate) {
										Date itemDateTime = DateParser.parse(itemDate);
										if(itemDateTime != null) {
											itemTitle += ", " + DateUtils.formatDateTime(this,
												itemDateTime.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if(hasGenre) {
									itemTitle += itemGenre;
									if(hasDate) {
										Date itemDateTime = DateParser.parse(itemDate);
										if(itemDateTime != null) {
											itemTitle += ", " + DateUtils.formatDateTime(this,
												itemDateTime.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								if(hasDate) {
									Date itemDateTime = DateParser.parse(itemDate);
									if(itemDateTime != null) {
										itemTitle += DateUtils.formatDateTime(this,
											itemDateTime.getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								itemTitle += ")";
							}
							itemTitle += " ";
							itemTitle += currentItem.getUri();
							
							shareTitle = itemTitle;
						}
					}
					else {
						shareTitle = title;
					}
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareTitle));
					provider.a(shareIntent);
				}
			}
		}
		else {
			// With sharing off, the share entry is removed from the menu.
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu, true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		// The hook runs before super.onDestroy, and the image drawables are released afterwards.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent != null) {
			setIntent(intent);
			// The playlist is replaced only when the manager has one, and an index of -1 keeps the
			// shown track.
			Playlist playlist = Podcast17070_PlaylistManager.getCurrentPlaylist();
			if(playlist != null) { 
				this.playlist = playlist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if(trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.stop:
        	if(isCurrentTrackPlaying()) {
        		Intent intent = new Intent(
        				"com.stream.murotal.alquran.audio.action.STOP",
        				null,
        				getApplicationContext(),
        				AudioService.class);
        		startService(intent);
        	}
        	break;
		case R.id.preferences:
	    	Intent startPreferencesActivity = new Intent(this, PodcastPreferences.class);
	        startActivity(startPreferencesActivity);
	        break;
		case R.id.download:
			if(cacheService != null) {
				// The options-menu download never autoplays.
				cacheService.requestDownload(getCurrentUri(), false, false);
			}
			else {
				Intent intent = new Intent (
					"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
					null,
					getApplicationContext(),
					AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;
		case R.id.cancel_download:
			if(cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case R.id.goto_current_track:
			if(playlist != null) {
				// Jumps to the playlist's current index; -1 means nothing is current and is
				// reported with a toast.
				int currentPosition = playlist.getCurrentIndex();
				if(currentPosition != -1) {
					showTrack(currentPosition);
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
			if(isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if(cacheService != null && playlist != null) {
					AudioItem track = playlist.getCurrentItem();
					if(track != null)cacheService.putInt(track.getUri(), 0);
				}
				if(getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case R.id.delete:
			if(cacheService != null) {
				cacheService.deleteCache(getCurrentUri());
			}
			else {
				Intent intent = new Intent (
					"com.stream.murotal.alquran.AudioCache.action.DELETE",
					null,
					getApplicationContext(),
					AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUri());
				startService(intent);
			}
			break;
		default:
			// Unhandled ids go to ActionBarHelper first, then to super; false is returned only if
			// neither handles them.
			if(!ActionBarHelper.handleMenuItem(this, item)
				&& !super.onOptionsItemSelected(item))
				result = false;
			break;
		
		}
		return result;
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
		boolean result = true;
		// Go-to is shown only when the service's item is in this playlist and the playlist's
		// current index is set and differs from the shown track.
		if(gotoTrackItem != null) {
			if(playlist != null && audioService != null) {
				boolean visible = playlist.indexOf(audioService.getCurrentItem()) != -1;
				int currentPos = playlist.getCurrentIndex();
				visible = visible && currentPos != -1 && currentPos != currentTrack;
				gotoTrackItem.setVisible(visible);
			}
			else {
				gotoTrackItem.setVisible(false);
			}
		}
		// Download and cancel need cacheEnabled, a cacheable item, and isCached false for its
		// URI; delete needs an item with isCached true. Cancel shows while QUEUED or DOWNLOADING.
		if(Podcast17070_Episode.cacheEnabled && cacheService != null && playlist != null) {
			String uri = getCurrentUri();
			AudioItem track = playlist.getItem(currentTrack);
			
			boolean downloadEnabled = track != null
				&& track.isRemote()
				&& !cacheService.isCached(uri);
			
			if(downloadItem != null) {
				downloadItem.setVisible(downloadEnabled && canStartDownload(uri));
			}
			if(cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadEnabled && isDownloadPending(uri));
			}
			if(deleteItem != null) {
				deleteItem.setVisible(track != null && cacheService.isCached(uri));
			}
		}
		else {
			if(downloadItem != null) downloadItem.setVisible(false);
			if(cancelDownloadItem != null) cancelDownloadItem.setVisible(false);
			if(deleteItem != null) deleteItem.setVisible(false);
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
		// Read back under the same key in onCreate.
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		// The playlist must be loaded before showTrack, which does nothing without it.
		if(playlist == null) {
			playlist = Podcast17070_PlaylistManager.getCurrentPlaylist();
		}
		if(playlist != null) {
			if(currentTrack != -1) {
				showTrack(currentTrack);
			}
			else {
				Intent intent = getIntent();
				if(intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if(trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
			}
		}
		// The preference is read on every start, so changes made in PodcastPreferences apply on
		// return.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// audioBinding guards against a second bind while the first connection is still pending.
		if(!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent(
				"com.stream.murotal.alquran.audio.action.START",
				null,
				getApplicationContext(),
				AudioService.class);
			// Player type 2 is the value AudioServiceReceiver requires before applying state
			// broadcasts.
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if(!cacheBound && !cacheBinding) {
			cacheBinding = true;
			bindService(new Intent (
					"com.stream.murotal.alquran.AudioCache.action.START",
					null,
					getApplicationContext(),
					AudioCacheService.class),
				cacheConnection,
			Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only if onStop cleared it, so registration
		// happens once per start.
		if(audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast17070_Episode$AudioServiceReceiver(this);
			if(audioReceiver != null) registerReceiver(audioReceiver, filter);
		}
		if(downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new Podcast17070_Episode$FileDownloaderReceiver(this);
			if(downloaderReceiver != null) registerReceiver(downloaderReceiver, filter);
		}
		if(cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Podcast17070_Episode$AudioCacheServiceReceiver(this);
			if(cacheServiceReceiver != null) registerReceiver(cacheServiceReceiver, filter);
		}
		// Runs last so that the services, if already connected, and the shown track are in place.
		updateSeekBar();
	}


	@Override
	protected void onStop() {
		super.onStop();
		if(cacheService != null) {
			// Saves under the same file name that AudioCacheServiceReceiver checks in its LOADED
			// branch.
			cacheService.saveCache("Podcast17070_cache.dat");
		}
		else {
			Intent intent = new Intent(
				"com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE",
				null,
				getApplicationContext(),
				AudioCacheService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17070_cache.dat");
			startService(intent);
		}
		if(audioBound) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			// Service fields are set to null so later callbacks treat the services as unbound.
			audioService = null;
		}
		if(cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}
		if(audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if(cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		// Cached views are dropped so that the next start looks them up again.
		statusText = null;
		seekBar = null;
		ActivityHooks.onStop(this);
	}
}
