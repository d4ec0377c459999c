/*
 * Shows one episode of the current podcast playlist and lets the user play, pause, seek, stream,
 * download and delete its audio. onStart loads the playlist, shows the track, binds to the audio
 * service and the audio cache service and registers three broadcast receivers. onStop saves the
 * cache, unbinds and unregisters them, so the service references are only usable between the two
 * calls. The shown track is trackIndex in playlist, and getCurrentFile gives its URI, which is the
 * key for every cache lookup: the stored CacheState and the saved seek position. Play actions send
 * PLAY intents with player type 2 to AudioService, and the receivers call back into setStatus,
 * updateDownloadMenu, updateSeekBar and similar methods to keep the views in step.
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

/**
 * Shows a single podcast episode: its title, description and date,
 * the player buttons and the download actions for the episode.
 */
public class Podcast17061_Episode extends SherlockActivity {

	/** Whether to offer the download actions in the menus. */
	private static boolean downloadEnabled = true;

	/**
	 * Shared by every instance; supplies the action bar icon in onCreate.
	 */
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();

	/** The index in the playlist of the current audio track for this activity. */
	int trackIndex = -1;
	
	/** The title ID of the current playlist. */
	int titleId = -1;

	/** Current loaded playlist. */
	Playlist playlist = null;

	/** Whether or not to display the options to share with others via social media. */
	private boolean showShareAction = false;

	/** The background image to display behind the UI. */
	private ImageView backgroundImage;

	/** The button layout view for this activity. */
	private View buttonsView;

	/**
	 * Status line view. setStatus and setStatusText look it up lazily, and onStop clears it so the
	 * next lookup finds the current layout.
	 */
	private TextView statusView;

	/**
	 * Found lazily by getSeekBar and resetSeekBar and looked up again by updateSeekBar. The
	 * service receiver sets its progress directly, and onStop clears it.
	 */
	SeekBar seekBar;
	
	/**
	 * Elapsed-time view, found on the first setCurrentTime call; stopTimeBlinker makes it visible
	 * again after blinking.
	 */
	TextView currentTimeView;
	
	/** The total time view for the current track. */
	private TextView totalTimeView;
	
	/** The play button for the current track. */
	private ImageButton playButton;
	
	/** The play button click listener for this activity. */
	private PlayClickListener playClickListener = new PlayClickListener();
	
	/** The pause button click listener for this activity. */
	private PauseClickListener pauseClickListener = new PauseClickListener(this);
	
	/** The pause button for the current track. */
	private ImageButton pauseButton;

	/** The download menu item for the options menu. */
	private MenuItem downloadItem;

	/** The cancel download menu item for the options menu. */
	private MenuItem cancelDownloadItem;

	/** The delete cache menu item for the options menu. */
	private MenuItem deleteItem;

	/** The go to current track menu item for the options menu. */
	private MenuItem goToCurrentTrackItem;

	/** The play mode to use for this activity. */
	PlayMode playMode = PlayMode.STREAM;

	/**
	 * Created with the activity on the main thread's looper; the cache receiver posts
	 * ClearStatusRunnable on it after a delete.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Download progress bar, found lazily and shared by the receivers and hideDownloadProgress.
	 */
	ProgressBar downloadProgress;

	/** Whether the audio cache service is in process of binding. */
	private boolean audioCacheBindPending;

	/** The elapsed time shows while set; the time blinker's Podcast17061EpisodeBlinker flips it to blink. */
	boolean blinkVisible;

	/** The connection to the audio cache service. */
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);

	/** Whether the audio cache is bound to this activity. */
	boolean audioCacheBound;

	/**
	 * Bound cache service. It is null before its binding completes and again after onStop, so
	 * callers test it before use.
	 */
	AudioCacheService audioCache;

	/**
	 * Each receiver is created and registered in onStart only while null, and is unregistered and
	 * nulled in onStop, so it is registered at most once at a time.
	 */
	private Podcast17061_Episode$AudioCacheServiceReceiver cacheReceiver;

	private Podcast17061_Episode$FileDownloaderReceiver fileDownloaderReceiver;

	/** Whether the service is binding in process. */
	private boolean audioBindPending;

	/**
	 * The same connection serves both the bind in onStart and the bind in startPlayback.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection8(this);

	/**
	 * Cleared together with audioBindPending and audioService in onStop; while it is false,
	 * startPlayback binds again.
	 */
	boolean audioBound;

	/** Service for playing music in the background. */
	AudioService audioService;

	/** Broadcast receiver to listen for state changes from the service. */
	private Podcast17061_Episode$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Toggles the elapsed time while playback is paused; it starts on Paused and stops on the
	 * other states.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17061EpisodeBlinker(this));

	/**
	 * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new PositionUpdater(this);
	
	/**
	 * The layout must be set before any findViewById. The play, pause and buttons views get
	 * context menus, so a long press opens onCreateContextMenu. A saved Track index is read back,
	 * and onStart shows it once the playlist is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.podcast_episode_podcast17061);
		
		TextView statusTextView = (TextView) findViewById(R.id.status_text);
		if (statusTextView != null) {
			try {
				statusTextView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			} catch (IllegalArgumentException iae) {
				// keep the default color
			}
		}

		// prepare buttons
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			registerForContextMenu(playButton);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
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
		
		// titleId stays -1 only until the first lookup; a negative result falls back to the app
		// name below.
		if (titleId == -1) {
			titleId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17061");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getIcon(this, "list"));
			if (this.titleId >= 0) {
				// use the playlist title
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, this.titleId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17061_background_image);
		}

		View frostingView = (View) findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// Check whether we're recreating a previously destroyed instance
		if (savedInstanceState != null) {
			// Reads the key written by onSaveInstanceState; Bundle.getInt returns 0 when the key
			// is absent.
			trackIndex = savedInstanceState.getInt("Track");
			if (playlist != null && trackIndex != -1) {
				showTrack(trackIndex);
			}
		}

		// try to load track index from intent
		if (playlist != null && trackIndex == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int loadTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				
				playlist = Podcast17061_PlaylistManager.getCurrentPlaylist();
					
				showTrack(loadTrackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/// <summary>
	/// Start the audio service with the given intent and bind to it if not yet bound.
	/// </summary>
	/// <param name="intent"></param>
	void startPlayback(Intent intent) {

		// A started service keeps running after this activity unbinds in onStop. When already
		// bound, the seek bar is refreshed at once instead of waiting for a connection callback.
		startService(intent);
		if (audioBound == false) {
			// connect to audio service
			audioBindPending = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			// already connected
			updateSeekBar();
		}
		
	}

	/// <summary>
	/// Add a context menu item unless it is already there.
	/// </summary>
	/// <param name="menu"></param>
	/// <param name="id"></param>
	/// <param name="titleId"></param>
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {

		// Keeps each id at most once in the menu being built.
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
		
	}

	final SeekBar getSeekBar() {
		
		// The view is looked up once and kept in the field; callers then use seekBar directly
		// after a non-null check.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		
		return seekBar;
	}

	/**
	 * Writes to the same status view as setStatusText, so whichever is called last decides the
	 * text.
	 */
	final void setStatus(CacheState status) {
		
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}
		
		if (statusView != null) {
			
			// clear if stopped or ready
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusView.setText("");
			} else {
				// Every other state shows its own label, e.g. PAUSED or DOWNLOADING.
				statusView.setText(status.getLabel(this));
			}
		}
	}

	/**
	 * Writes free text, such as a progress, buffering or error message, to the view that setStatus
	 * also uses.
	 */
	final void setStatusText(String text) {
		if (statusView == null) {
			statusView = (TextView) findViewById(R.id.status_text);
		}

		if (statusView != null) {
			statusView.setText(text);
		}
	}

	/** The click listener for the play button. */
	private class PlayClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Uses the playMode read from preferences in onStart; the stream context item passes
			// STREAM directly instead.
			playWithMode(playMode);
		}

	}

	/// <summary>
	/// Play the current track, either directly, from the cache, as a stream or by downloading it first.
	/// </summary>
	void playWithMode(PlayMode mode) {
		// Nothing happens without a playlist or for an index that the playlist rejects.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			// A bound service is given this playlist and cache access before any PLAY intent is
			// sent.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setCacheEnabled(true);
			}

			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// Assets take the last branch and play directly. Other items go through the cache
				// checks only when they are remote and not a live stream.
				if (!item.isAsset()) {
					if (!item.getTrackType().isLiveStream() && item.isRemote()) {
						if (audioCache != null) {
							// A true isCached result is handled here as a cached copy, so the
							// item plays without streaming or downloading.
							if (audioCache.isCached(item.getUri())) {
								Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								// The seek bar position is sent as SEEK_TO and also stored in the
								// cache, so the cache holds the same resume point.
								int seekTo = getSeekPosition();
								intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
								audioCache.putInt(item.getUri(), seekTo);
								// If the service is already streaming this very track, the label
								// says STREAMING even though a cached copy exists.
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
									setStatus(CacheState.STREAMING);
								} else {
									setStatus(CacheState.PLAYING);
								}
								startPlayback(intent);
							} else if (mode == PlayMode.STREAM) {
								Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
								intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
								int seekTo = getSeekPosition();
								intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
								audioCache.putInt(item.getUri(), seekTo);
								if (audioService != null && isCurrentTrack(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
									setStatus(CacheState.PLAYING);
								} else {
									setStatus(CacheState.STREAMING);
								}
								startPlayback(intent);
							} else if (canDownload(item.getUri())) {
								String file = item.getUri();
								if (file != null && file.length() > 0) {
									if (StorageUtils.isExternalStorageAvailable()) {
										audioCache.putInt(item.getUri(), getSeekPosition());
										// The arguments match the download-and-play context item
										// (id 11); a false result means the cache did not accept
										// the request.
										if (!audioCache.requestDownload(file, false, true)) {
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
					Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
					if (audioCache != null) {
						audioCache.putInt(item.getUri(), seekTo);
					}
					setStatus(CacheState.PLAYING);
					startPlayback(intent);
				}
			}
		}
	}

	/// <summary>
	/// Ask the audio service to pause if it is on the current track.
	/// </summary>
	final void pausePlayback() {
		
		// Same test as isServiceOnThisTrack: the service must hold a matching playlist and be on
		// the shown index.
		boolean canPause = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
		
		if (canPause) {
			if (audioCache != null) {
				// update the status to paused
				audioCache.putObject(getCurrentFile(), CacheState.PAUSED);
			}

			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			
			// PAUSE is delivered through startService rather than through the bound reference.
			startService(intent);
		}
	}

	/// <summary>
	/// Can this track be downloaded.
	/// </summary>
	private boolean canDownload(String currentFile) {
		// False while the cache is unbound. Otherwise it is false for QUEUED, DOWNLOADING,
		// DOWNLOADED and PLAYING, and true for any other state, such as NONE or CANCELLED.
		boolean canDownload = false;
		if (audioCache != null) {
			CacheState status = audioCache.getObject(currentFile);
			canDownload = status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
		}

		return canDownload;
	}

	/// <summary>
	/// Ask the audio service if we're playing the current track list.
	/// </summary>
	/// <returns>Returns true if playing the current list and false otherwise.</returns>
	private boolean isServicePlayingThisList() {
		// Compares the list only; the service may be on another track of it.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String currentFile) {
		boolean isQueuedOrDownloading = false;
		if (audioCache != null) {
			CacheState status = audioCache.getObject(currentFile);
			// Decides whether cancel actions appear; an unbound cache gives false, which hides
			// them.
			isQueuedOrDownloading = status == CacheState.QUEUED || status == CacheState.DOWNLOADING ;
		}

		return isQueuedOrDownloading;
	}

	/**
	 * The cache receiver calls this when a download finishes or the file is already cached.
	 */
	void hideDownloadProgress() {
		
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
		
	}

	/// <summary>
	/// Store the status of a file in the cache, together with the service's position if it has one.
	/// </summary>
	void saveCacheStatus(String fileUri, CacheState status) {
		// Skipped when the URI is null, the cache is unbound or no playlist is loaded.
		if (fileUri != null && audioCache != null && playlist != null) {
			int position = -1;

			if (audioService != null) {
				position = audioService.getPosition();
			}

			// A service position, e.g. 73000, is stored with the state through putObjectWithFlag.
			// -1, the value used when no service is bound, stores the state alone.
			if (position != -1) {
				audioCache.putObjectWithFlag(fileUri, position, status);
			} else {
				audioCache.putObject(fileUri, status);
			}
		}
	}

	/// <summary>
	/// Ask the audio service if we're playing the current track.
	/// </summary>
	/// <returns>Returns true if playing the current track and false otherwise.</returns>
	private boolean isServiceOnThisTrack() {
		// Stricter than isServicePlayingThisList: the service's track index must also equal the
		// shown one.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
	}

	/// <summary>
	/// Check whether the given file is the file of the current track.
	/// </summary>
	/// <param name="currentFile">The file to test.</param>
	/// <returns>True if on this track and False otherwise.</returns>
	final boolean isCurrentTrack(String currentFile) {
		// Null and empty strings never match, so the empty result getCurrentFile gives without a
		// playlist is not treated as the current track.
		return currentFile != null && currentFile.length() > 0 && currentFile.equals(getCurrentFile());
	}

	final String getCurrentFile() {
		// Returns an empty string when no playlist is loaded; otherwise it returns the URI of the
		// item at trackIndex.
		return playlist != null ? playlist.getItem(trackIndex).getUri() : "";
	}

	/// <summary>
	/// Reset the position of the seekbar and shows 0:00 as the current time.
	/// </summary>
	final void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		
		if (seekBar !=null) {
			seekBar.setProgress(0);
		}
		
		// The time text is reset even when no seek bar is found.
		setCurrentTime("0:00");
	}

	/// <summary>
	/// Get the current position from the service or the cache and update the seekbar's position.
	/// </summary>
	final void updateSeekBar() {
		// Looked up again on every call rather than reused from the field.
		seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean currentTrack = playlist != null && playlist.matches(audioService.getPlaylist()) && audioService.getTrackIndex() == trackIndex;
			// Live values come from the service only when it is prepared and on this track.
			// Otherwise the position stored in the cache for the shown track is used, so a track
			// that is not playing still shows where it was left.
			if (audioService.isPrepared() && currentTrack) {
				// set max to track-length
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getPosition();
				// A position of 0 or less shows 0:00; 65000, for example, moves the bar to 65000
				// out of the duration used as max.
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatMillis(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");	
				}

				int total = audioService.getDuration();
				if (total > 0) {
					setTotalTime(TimeFormatter.formatMillis(total));
				} else {
					setTotalTime("0:00");			
				}
				
				if (audioService.isPlaying()) {
					// only update progress while playing
					seekBar.postDelayed(positionUpdater, 1000);
				}
				
			} else {
				// sync seekbar with cached data
				int position = -1;

				AudioItem item = null;
				if (playlist != null) {
					item = playlist.getItem(trackIndex);
				}
				
				if (audioCache != null && item != null) {
					position = audioCache.getInt(item.getUri());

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
			
			// A new listener is attached on each call.
			seekBar.setOnSeekBarChangeListener(new SeekListener());
			
			// The pause button shows only while the service plays and is on this track.
			updatePlayPauseButtons(audioService.isPlaying() && currentTrack);
		}
		
	}

	/**
	 * currentTimeView is only set by setCurrentTime. Until a time has been shown, the timer does
	 * not stop.
	 */
	final void stopTimeBlinker() {
		// Stopping also makes the time visible again, in case the blinker left it hidden.
		if (timeBlinker != null && currentTimeView != null) {			
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	final void startTimeBlinker() {
		// Both the service receiver and showTrack call this on the Paused state.
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}
	
	private class SeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar status) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar status) {

			// Only the final position after the user lets go is acted on; the other callbacks are
			// empty.
			int x = status.getProgress();
			// store the new position
			if (audioCache != null) {
				// The position is stored under the shown track's URI even when nothing is playing,
				// so updateProgress restores it later.
				audioCache.putInt(getCurrentFile(), x);
				updateStatus(getCurrentFile());
			}

			// The service seeks only when it is on this very track; otherwise only the time label
			// changes.
			if (isServiceOnThisTrack()) {
				audioService.seekTo(x);
			} else {
				// the track isn't playing, only show the chosen time
				setCurrentTime(TimeFormatter.formatMillis(x));
			}
		}
	}

	/// <summary>
	/// Show the current track's information.
	/// </summary>
	/// <param name="trackIndex">Index of the track to show.</param>
	void showTrack(int trackIndex) {
		// An index for which getItem returns null leaves trackIndex and all views unchanged.
		if (playlist != null) {
			
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				// The parameter shadows the field, hence this; the field changes only once the
				// item is known to exist.
				this.trackIndex = trackIndex;
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";
				
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date createDate = DateParser.parse(item.getDate());
					Date today = new Date();

					if (createDate != null) {
						// A parsed date is shown relative to now with a resolution of one minute
						// (60000 ms); an unparsable date is shown as its raw string.
						date = DateUtils.getRelativeTimeSpanString(createDate.getTime(), today.getTime(), 60000L, 327680).toString();
					} else {
						date = item.getDate();
					}
				}
				
				TextView titleView = (TextView) findViewById(R.id.title_text);
				if (titleView != null) {
					titleView.setText(title);
				}
				
				TextView trackText = (TextView) findViewById(R.id.track_text);
				String labelText = "";
				if (this.trackIndex != -1 && playlist != null) {
					// The label is 1-based: index 0 in a 12-item list passes 1 and 12 to the
					// x_of_y string.
					labelText = getString(R.string.x_of_y, this.trackIndex + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(labelText);
						trackText.setVisibility(View.VISIBLE);
					}
				} else if (trackText != null) {
					trackText.setVisibility(View.GONE);
				}
				
				TextView dateView = (TextView) findViewById(R.id.date_text);
				
				if (date != null && date.length() > 0) {
					
					if (dateView != null) {							
						dateView.setText(date);
						dateView.setVisibility(View.VISIBLE);
					}
					
				} else {
					if (dateView != null) {
						dateView.setVisibility(View.GONE);					
					}
				}
					
				TextView descriptionView = (TextView) findViewById(R.id.description_text);
				if (descriptionView != null) {
					// A null description shows no_description; an empty one is shown as it is.
					if (description != null) {
						descriptionView.setText(description);
					} else {
						descriptionView.setText(getString(R.string.no_description));
					}
					
				}
				
				// artist labels
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = (View) findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);
				String artist = "";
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
					
				} else {
					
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

				// set caching status
				updateStatus(item.getUri());

				// Item durations are in seconds. A duration of 125 shows as the total and sets the
				// seek bar max to 125000, matching the millisecond positions from the service and
				// the cache.
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
				
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDuration() * 1000);
					}					
				}

				// show progress
				updateProgress(item.getUri());
				
				// Menus are refreshed for the new track before the player state is applied.
				updateMenuVisibility();

				updateDownloadMenu();

				// set playing / paused
				if (audioService != null) {
						
					updatePlayPauseButtons(audioService.isPlaying());
					
					// Applies the service's current state directly, as the service receiver does
					// for STATE_CHANGED, so a newly shown track matches the player without waiting
					// for a broadcast.
					PlayerState playerState = audioService.getState();
					if (playerState == PlayerState.Playing) {
						updateSeekBar();
						stopTimeBlinker();
						setStatus(resolveStatus(getCurrentFile(), CacheState.PLAYING));

					} else if (playerState == PlayerState.Paused) {
						startTimeBlinker();
						setStatus(CacheState.PAUSED);

					} else if (playerState == PlayerState.Stopped) {
						resetSeekBar();
						stopTimeBlinker();
						setStatus(resolveStatus(getCurrentFile(), CacheState.STOPPED));

					} else if (playerState == PlayerState.Preparing) {
						stopTimeBlinker();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(this.trackIndex);
							
							if (currentItem != null && currentItem.isRemote()) {
								boolean isCached = false;
								if (audioCache != null) {
									isCached = audioCache.isCached(currentItem.getUri());
								}
								
								if (!isCached) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}
				
				String currentPage = "Podcast (" + ActionBarHelper.getTitle(this, titleId) + ")";
			}
		}
	}

	/// <summary>
	/// Show the go to current track menu item only when another track of this list is playing.
	/// </summary>
	void updateMenuVisibility() {
		// Does nothing before onCreateOptionsMenu has captured the item.
		if(goToCurrentTrackItem != null) {
			boolean goToCurrentVisible = goToCurrentTrackItem.isVisible();

			// Visible when the service plays this list and its current index differs from the
			// shown one, e.g. track 5 playing while track 2 is shown.
			boolean goToCurrentNewVisible = audioService != null && trackIndex != -1 && isServicePlayingThisList() && (playlist != null && playlist.getCurrentIndex() != trackIndex);
			Playlist origin = playlist;
			AudioService currentService = audioService;
			// The menu is invalidated only on a real change, not on every broadcast.
			if (goToCurrentVisible != goToCurrentNewVisible) {
				// update menu visibility
				goToCurrentTrackItem.setVisible(goToCurrentNewVisible);
				invalidateOptionsMenu();
			}
		}
	}

	/// <summary>
	/// Update the download, cancel download and delete menu items for the current track.
	/// </summary>
	void updateDownloadMenu() {
		// changed gathers the results for all three items, so invalidateOptionsMenu runs at most
		// once.
		boolean changed = false;
		if (audioCache != null && playlist != null) {
			String uri = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			// A remote track with no cached copy can be downloaded or have its download cancelled;
			// a cached remote track can be deleted.
			boolean isDownloadCandidate = item != null && item.isRemote() && !audioCache.isCached(uri);

			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean newVisible = isDownloadCandidate && canDownload(uri);
				if (visible != newVisible) {
					downloadItem.setVisible(newVisible);
					changed = true;
				}
			}

			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				boolean newVisible = isDownloadCandidate && audioCache != null && audioCache.getObject(uri) == CacheState.DOWNLOADING;
				if (visible != newVisible) {
					cancelDownloadItem.setVisible(newVisible);
					changed = true;
				}
			}

			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				boolean newVisible = item != null && item.isRemote() && audioCache.isCached(uri);
				if (visible != newVisible) {
					deleteItem.setVisible(newVisible);
					changed = true;
				}
			}
		} else {
			// Without a cache or a playlist, every download action is hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}

			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}

			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
		}

		if (changed) {
			invalidateOptionsMenu();
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void updateStatus(String fileUri) {
		if (audioCache != null) {
			// Shows whatever state the cache holds for the URI; STOPPED and READY clear the line
			// through setStatus.
			setStatus(audioCache.getObject(fileUri));
		}
	}

	/**
	 * Positive stored positions move the bar; zero or missing resets the bar and the time to the
	 * start.
	 */
	final void updateProgress(String fileUri) {		
		if (audioCache != null) {
			int seekTo = audioCache.getInt(fileUri);
			
			if (seekTo > 0 && getSeekBar() != null) {
				seekBar.setProgress(seekTo);
				setCurrentTime(TimeFormatter.formatMillis(seekTo));
			} else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}

	/**
	 * A cache holding DOWNLOADED returns DOWNLOADED. A cache holding NONE, or no bound cache,
	 * returns defaultValue, such as PLAYING.
	 */
	final CacheState resolveStatus(String fileUri, CacheState defaultValue) {
		CacheState status = CacheState.NONE;
		
		if (audioCache != null) {
			status = audioCache.getObject(fileUri);
		}
		
		if (status == CacheState.NONE) {
			status = defaultValue;
		}
		
		return status;
		
	}

	/**
	 * Looks up the three views lazily, then switches the tap target and the visibility together.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
			
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			// A tap on the button area pauses while playing and plays otherwise.
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
	
		if (playButton != null) {
			// When both buttons exist, exactly one of them is visible.
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
			
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Finds the elapsed-time view lazily; callers format the time before passing it in.
	 */
	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	private int getSeekPosition() {
		// Returns 0 when the layout has no seek bar.
		if (getSeekBar() != null) {
			return seekBar.getProgress();		
		}
		
		return 0;
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		// The hook runs before the activity finishes.
		finish();
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			// Dropping the drawables releases the view's hold on the loaded image.
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Builds the long-press menu for the play, pause and buttons views; onContextItemSelected
		// handles each id added here by the same number.
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (audioCache != null && playlist != null) {
				AudioItem item = playlist.getItem(trackIndex);
			
				// A remote track without a cached copy gets download, cancel and stream choices;
				// cached or local tracks get play instead.
				if (item != null && item.isRemote() && !audioCache.isCached(getCurrentFile())) {
					if (downloadEnabled && canDownload(getCurrentFile())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					
					if (isQueuedOrDownloading(getCurrentFile())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					
					CacheState status;
					boolean streamEnabled = false;
					String uri = getCurrentFile();
					if (audioCache != null) {
						status = audioCache.getObject(uri);
						// Streaming is offered unless the track is already streaming, downloading,
						// downloaded, playing or paused.
						streamEnabled = ! (status == CacheState.STREAMING || status == CacheState.DOWNLOADING || status == CacheState.DOWNLOADED || status == CacheState.PLAYING || status == CacheState.PAUSED);
					}
					
					if (streamEnabled) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					
					// Pause needs the service on this track and playing; stop also accepts a
					// paused service.
					if (isServiceOnThisTrack() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					
					if (isServiceOnThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (audioService != null) {
						if (!isServiceOnThisTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
						
						if (isServiceOnThisTrack() && audioService.isPlaying()) {
							addMenuItem(menu, 16, R.string.audio_context_menu_pause);
						}

						if (isServiceOnThisTrack() && (audioService.isPlaying() || audioService.isPaused())) {
							addMenuItem(menu, 17, R.string.audio_context_menu_stop);
						}

					} else {
						// With no bound service, isServiceOnThisTrack returns false, so play is
						// always offered here.
						if (!isServiceOnThisTrack() || !audioService.isPlaying()) {
							addMenuItem(menu, 15, R.string.audio_context_menu_play);
						}
					}
				}
			
				// Rewind appears once the bar has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}

				if (audioCache.isCached(getCurrentFile())) {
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
	        // Dialog id 0 is built by DialogFactory; other ids go to the superclass.
	        dialog = DialogFactory.create(this);
	        break;
	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemHandled = true;

		int itemId = item.getItemId();
		
		switch (itemId) {
		// With the cache bound, the request goes through it. Otherwise a DOWNLOAD intent with
		// FROM_URI and AUTOPLAY true starts the cache service, so the action also works before
		// binding completes.
		case 11:
			// download and play
			if (audioCache != null) {
				audioCache.requestDownload(getCurrentFile(), false, true);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
				startService(intent);
			}
			
			break;

		// Same as id 11 with autoplay off.
		case 12:
			// download only
			if (audioCache != null) {
				audioCache.requestDownload(getCurrentFile(), false, false);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			
			break;

		case 13:
			// cancel download
			if (audioCache != null) {
				// Cancelling needs the bound cache; without it this item does nothing.
				audioCache.cancelDownload(getCurrentFile());
			}
			
			break;

		case 14:
			// stream
			playWithMode(PlayMode.STREAM);

			break;

		case 15:
			// play
			playWithMode(playMode);
			
			break;
			
		case 16:
			// pause
			if (isServiceOnThisTrack()) {
				pausePlayback();
			}
			
			break;
			
		// Stop is sent whenever the service plays this list, even if it is on another track.
		case 17:
			// stop
			if (isServicePlayingThisList()) {
				Intent intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(intent);
			}
			
			break;
			
		case 18:
			// rewind
			if (isServicePlayingThisList()) {
				// The service restarts from 0, and position 0 is stored for the playlist's current
				// item, the one the service plays. The shown seek bar resets only when that is
				// also the shown track.
				audioService.seekTo(0);

				if (audioCache != null && playlist != null) {
					AudioItem current = playlist.getCurrentItem();
					if (current != null) {
						audioCache.putInt(current.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isServiceOnThisTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			
			break;

		case 19:
			// delete cached data
			if (audioCache != null) {
				// Without a bound cache, a DELETE intent carrying the URI goes to the cache
				// service instead.
				audioCache.deleteCache(getCurrentFile());
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			
			break;

		default:
			// Unknown ids go to the superclass, and its result is returned.
			itemHandled = super.onContextItemSelected(item);
			break;
		}

		return itemHandled;
	}

	/// <summary>
	/// Create the options menu.
	/// </summary>
	/// <param name="menu">Menu.</param>
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// The items are kept in fields so updateDownloadMenu and updateMenuVisibility can change
		// them later.
		downloadItem = menu.findItem(R.id.download);

		cancelDownloadItem = menu.findItem(R.id.cancel_download);

		goToCurrentTrackItem = menu.findItem(R.id.goto_current_track);

		deleteItem = menu.findItem(R.id.delete);

		// Build the share intent.
		if (showShareAction) {
			MenuItem shareItem  = menu.findItem(R.id.share);
			if (shareItem != null) {										   
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.a("share_history.xml");
					
					// The shared text is the title, then any description, artist and short date in
					// parentheses, then the URI. A title T with only an artist A gives "T (A) "
					// followed by the URI.
					String shareOc = "";
					String title = getTitle().toString();
					
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String example  = item.getTitle();
							String description  = item.getDescription();
							String artist  = item.getArtist();
							String date  = item.getDate();
							
							boolean hasDescription = description != null && description.length() > 0;
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							
							if (hasDescription || hasArtist || hasDate) {
								// show additional info
								example += " (";
								if (hasDescription) {
									example += description;
																		
									if (hasArtist) {
										example += ", " + artist;
									}

									if (hasDate) {
										Date createDate = DateParser.parse(date);
										
										if (createDate != null) {
											// FORMAT_ABBREV_ALL with FORMAT_SHOW_DATE gives an
											// abbreviated date.
											String createDateShort = DateUtils.formatDateTime(this, createDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
											example += ", " + createDateShort;
										}
									}
								} else if (hasArtist) {
									example += artist;

									if (hasDate) {
										Date createDate = DateParser.parse(date);
										
										if (createDate != null) {
											String createDateShort = DateUtils.formatDateTime(this, createDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
											example += ", " + createDateShort;
										}
									}
								} else if (hasDate) {
									Date createDate = DateParser.parse(date);
									
									if (createDate != null) {
										String createDateShort = DateUtils.formatDateTime(this, createDate.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										example += createDateShort;
									}
								}								
								
								example +=")";
							}

							shareOc  = example + " ";
							shareOc += item.getUri();
						}
					} else {
						// Without a playlist the activity title is shared; a playlist with no item
						// at trackIndex leaves the text empty.
						shareOc  = title;
					}

					// Create and share the intent.
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// The composed text goes into the listening_to string as the share text.
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareOc));
										
					shareActionProvider.a(shareIntent);
				}
			}
			
		} else {			
			// The share item is removed altogether when sharing is off.
			menu.removeItem(R.id.share);
		}
		
		// ActionBarHelper adds its own items after the inflated ones.
		ActionBarHelper.addMenuItems(inflater, menu, true);
	    
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled = true;

		switch (item.getItemId()) {
		case R.id.stop:
			// Like the context stop item, this stops the service while it plays any track of this
			// list.
			if (isServicePlayingThisList()) {
				startService(new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class));
			}
			break;

		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;

		case R.id.download:
			if (audioCache != null) {
				audioCache.requestDownload(getCurrentFile(), false, false);
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentFile());
				intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				startService(intent);
			}
			break;

		case R.id.cancel_download:
			if (audioCache != null) {
				audioCache.cancelDownload(getCurrentFile());
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				// -1 means the playlist has no current track, and a toast is shown instead.
				int currentIndex = playlist.getCurrentIndex();
				if (currentIndex != -1) {
					showTrack(currentIndex);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.rewind:
			if (isServicePlayingThisList()) {
				audioService.seekTo(0);

				if (audioCache != null && playlist != null) {
					AudioItem current = playlist.getCurrentItem();
					if (current != null) {
						audioCache.putInt(current.getUri(), 0);
					}
				}

				if (getSeekBar() != null && isServiceOnThisTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;

		case R.id.delete:
			if (audioCache != null) {
				audioCache.deleteCache(getCurrentFile());
			} else {
				Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentFile());
				startService(intent);
			}
			break;

		default:
			// Unhandled only if neither ActionBarHelper nor the superclass takes the item.
			if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
				itemHandled = false;
			}
			break;
		}

		return itemHandled;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
	}

	/// <summary>
	/// Prepare the options menu for display.
	/// </summary>
	/// <param name="menu"></param>
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is shown, including after invalidateOptionsMenu, and recomputes
		// every item from the current state.
		boolean handled = true;

		if (goToCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playingList = playlist.matches(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// Go-to-current shows when the service plays this list and the current index is
				// set and differs from the shown track.
				goToCurrentTrackItem.setVisible(playingList && currentIndex != -1 && currentIndex != trackIndex);
			} else {
				goToCurrentTrackItem.setVisible(false);
			}
		}

		// Download actions also require downloadEnabled. Here cancel covers QUEUED as well as
		// DOWNLOADING through isQueuedOrDownloading.
		if (downloadEnabled && audioCache != null && playlist != null) {
			String uri = getCurrentFile();
			AudioItem item = playlist.getItem(trackIndex);
			boolean isVideoCandidate = item != null && item.isRemote() && !audioCache.isCached(uri);

			if (downloadItem != null) {
				downloadItem.setVisible(isVideoCandidate && canDownload(uri));
			}
			
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(isVideoCandidate && isQueuedOrDownloading(uri));
			}

			if (deleteItem != null) {
				// show delete cache menu item if file exists
				deleteItem.setVisible(item != null && item.isRemote() && audioCache != null && audioCache.isCached(uri));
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

		return super.onPrepareOptionsMenu(menu) && handled;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Saved under the Track key, which onCreate reads back.
		savedInstanceState.putInt("Track", trackIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// Replacing the intent makes later getIntent calls, such as the one in onStart, see
			// the new TRACK_INDEX.
			setIntent(intent);

			// The playlist is replaced only when the manager returns one, and a missing
			// TRACK_INDEX keeps the shown track.
			Playlist updatedPlaylist = Podcast17061_PlaylistManager.getCurrentPlaylist();
			if (updatedPlaylist != null) {
				playlist = updatedPlaylist;
			}

			int loadTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (loadTrackIndex != -1) {
				showTrack(loadTrackIndex);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		// The playlist is fetched from the manager only while none is loaded; later starts keep
		// it.
		if (playlist == null) {
			playlist = Podcast17061_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			// A restored or earlier shown index wins over the launching intent's TRACK_INDEX.
			if (trackIndex != -1) {
				showTrack(trackIndex);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int loadTrackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (loadTrackIndex != -1) {
						showTrack(loadTrackIndex);
					}
				}
			}
		}

		// Read on every start, so preference changes apply when the user returns.
		playMode = PodcastPreferences.getDefaultPlayMode(this);

		// The pending flag blocks a second bind while the first is still connecting; onStop clears
		// both flags.
		if (!audioBound && !audioBindPending) {
			audioBindPending = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!audioCacheBound && !audioCacheBindPending) {
			audioCacheBindPending = true;
			bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Registration here pairs with unregistration in onStop, once per start.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17061_Episode$AudioServiceReceiver(this);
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
			fileDownloaderReceiver = new Podcast17061_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				registerReceiver(fileDownloaderReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Podcast17061_Episode$AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, filter);
			}
		}

		// Syncs the seek bar at once; while the service is not yet bound, the call changes
		// nothing.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// persist the cache state
		if (audioCache != null) {
			// The cache is saved under the same file name that the cache receiver's LOADED branch
			// checks. Without a bound cache, a SAVE_CACHE intent asks the service to do it.
			audioCache.saveCache("Podcast17061_cache.dat");
		} else {
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17061_cache.dat");
			startService(intent);
		}

		// Both flags are reset so onStart binds again, and the service reference is dropped
		// together with the binding.
		if (audioBound) {
			unbindService(audioServiceConnection);
			audioBound = false;
			audioBindPending = false;
			audioService = null;
		}

		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBindPending = false;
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

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The views are forgotten so that the lazy lookups find them again after the next start.
		statusView = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}

}
