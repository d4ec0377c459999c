/*
 * Activity showing one track of the current playlist, with controls to play, pause, stop, rewind,
 * download, cancel and delete it. onStart picks up the playlist manager's playlist and shows the
 * saved or requested track. It also binds the audio service and the audio cache service and
 * registers the three broadcast receivers; onStop saves the cache file and undoes the binding and
 * registration. The receivers and service connections call back into the package-private fields
 * and methods here, so the screen is redrawn mostly from broadcasts. Per-track data, meaning cache
 * state and saved seek position, lives in the cache service keyed by the track's URI.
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

public class Podcast17079_Episode extends SherlockActivity {
	/**
	 * -1 until onCreate resolves it; a value below 0 makes the action bar title fall back to the
	 * app name.
	 */
	int podcastId = -1;
	/**
	 * Index of the shown track in playlist, -1 while none is shown; saved under "Track" in
	 * onSaveInstanceState and read back in onCreate.
	 */
	int currentTrack = -1;

	/**
	 * Static switch that gates the download items in onPrepareOptionsMenu and the download entries
	 * of the context menu.
	 */
	private static boolean downloadEnabled = true;
	private boolean shareEnabled = false;

    Playlist playlist;

    /**
     * Replaced in every onStart by the user's default play mode; the plain play context item
     * passes it to startPlayback.
     */
    PlayMode playbackMode = PlayMode.STREAM;
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * serviceBinding marks a bindService call in progress; together with serviceBound it keeps
     * onStart and startAndBindService from binding again. onStop clears both after unbinding.
     */
    boolean serviceBinding;
    boolean serviceBound;

    /**
     * Same pair of flags for the cache service connection, cleared together in onStop.
     */
    boolean cacheServiceBinding;
    boolean cacheServiceBound;

	SeekBar seekBar;
	ProgressBar downloadProgress;
	TextView currentTimeText;
	private TextView statusText;
	private TextView totalTimeText;
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsView;

	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Listeners swapped onto buttonsView by updatePlayPauseButtons according to the play state.
	 */
	private Podcast17079EpisodeOptionsListener playClickListener = new Podcast17079EpisodeOptionsListener(this, (byte) 0);
	private Podcast17079EpisodePlayClickListener pauseClickListener = new Podcast17079EpisodePlayClickListener(this, (byte) 0);

	boolean blinkVisible;

	/**
	 * Created with no looper argument, so it posts to the thread that built the activity; the
	 * cache receiver posts a delayed runnable to it after a delete.
	 */
	final Handler handler = new Handler();

	private Podcast17079_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	private Podcast17079_Episode$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17079_Episode$AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection audioServiceConnection = new Podcast17079EpisodeAudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new Podcast17079EpisodeCacheServiceConnection(this);

	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
	/**
	 * Started while paused and stopped for every other player state.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17079EpisodeBlinkRunnable(this));

	/**
	 * Context menu ids that onContextItemSelected switches on; they must stay distinct.
	 */
	private static final int PLAY_CONTEXT_ITEM 		= 14;
	private static final int PLAY_AUDIO_CONTEXT_ITEM 		= 15;
	private static final int PAUSE_CONTEXT_ITEM 	= 16;
	private static final int STOP_CONTEXT_ITEM 		= 17;
	private static final int REWIND_CONTEXT_ITEM 	= 18;

	private static final int DOWNLOAD_AND_PLAY_CONTEXT_ITEM = 11;
	private static final int DOWNLOAD_CONTEXT_ITEM = 12;
	private static final int CANCEL_DOWNLOAD_CONTEXT_ITEM = 13;
	private static final int DELETE_CONTEXT_ITEM = 19;

	/**
	 * Looks the seek bar up on first use; onStop clears the field so the view is found again after
	 * a restart.
	 */
	SeekBar getSeekBar() {
	    if (seekBar == null) {
	        seekBar = (SeekBar)findViewById(R.id.seekbar);
	    }
	    return seekBar;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode_podcast17079);

		TextView tv = (TextView) findViewById(R.id.status_text);
		if (tv != null) {
			try {
				// parseColor throws IllegalArgumentException for an unparsable string, which is
				// ignored so the layout's own color stays.
				tv.setTextColor(android.graphics.Color.parseColor("#bebebe"));
			} catch (IllegalArgumentException iae) {
			    // Ignore
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			// Registering the buttons for a context menu makes a long press open the menu built in
			// onCreateContextMenu.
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

		if (podcastId == -1) {
			// The id is resolved once; a negative result selects the app name as title below.
			podcastId = ActionBarHelper.getTitleId(this, "com.stream.murotal.alquran.Podcast17079");
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, true, themeHelper.getIcon(this, "list"));
			if (podcastId >= 0) {
				ActionBarHelper.setTitle(ab, ActionBarHelper.getTitle(this, podcastId));
			} else {
				ActionBarHelper.setTitle(ab, getString(R.string.app_name));
			}
		}

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17079_background_image);
		}
		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7f333333);
		}

		if (savedInstanceState != null) {
			// The saved index is shown here only if a playlist is already held; otherwise onStart
			// shows it once the playlist is fetched.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}
		if (playlist != null && currentTrack == -1) {
			Intent startingIntent = getIntent();
			if (startingIntent != null) {
				int track = startingIntent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast17079_PlaylistManager.getCurrentPlaylist();
				showTrack(track);
			}
		}

		ActivityHooks.onCreate(this);

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog d;
		switch (id) {
			case DIALOG_LOADING:
			    d = DialogFactory.create(this);
				break;
			default:
			    d = super.onCreateDialog(id);
			    break;
		}
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		super.onPrepareDialog(id, d);
	}

	/**
	 * Writes a cache state's label to the status line; STOPPED and READY clear the line instead,
	 * so an idle track shows no text.
	 */
	void showStatus(CacheState status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (status == CacheState.STOPPED || status == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(status.getLabel(this));
			}
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
		// After the superclass runs, the background view drops its drawables so it no longer
		// references the loaded image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			// A reused activity stores the new intent and takes the manager's playlist if there is
			// one; a missing or -1 TRACK_INDEX keeps the shown track.
			setIntent(intent);

			Playlist currentPlaylist =  Podcast17079_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				playlist = currentPlaylist;
			}
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				showTrack(trackIndex);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("Track", currentTrack);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		
		// The playlist is fetched from the manager only when none is held, so one set by
		// onNewIntent is kept.
		if (playlist == null) {
			playlist = Podcast17079_PlaylistManager.getCurrentPlaylist();

			playlist = Podcast17079_PlaylistManager.getCurrentPlaylist();
			
			Playlist lastPlaylist = playlist;
		}

		if (playlist != null) {
			// A restored index wins over the intent; TRACK_INDEX is read only when no track is
			// shown yet, and -1 shows nothing.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				Intent startingIntent = getIntent();
				if (startingIntent != null) {
					int track = startingIntent.getIntExtra("TRACK_INDEX", -1);
					if (track != -1) {
						showTrack(track);
					}
				}
			}
		}

		// Read on each start so a preference changed elsewhere applies when the screen comes back.
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceBound && !serviceBinding) {
			// The flag is set before bindService, so another call before the connection reports
			// back does not bind a second time.
			serviceBinding = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null,
					getApplicationContext(), AudioCacheService.class), audioCacheConnection,
                    Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null; onStop unregisters
		// it and nulls the field, so every start/stop pair registers it once and unregisters it
		// once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17079_Episode$AudioServiceReceiver(this);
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
			fileDownloaderReceiver = new Podcast17079_Episode$FileDownloaderReceiver(this);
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
			audioCacheReceiver = new Podcast17079_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		// Does nothing until the audio service is bound; after that the state broadcasts and
		// showTrack keep the bar current.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Persist the cache state, through the service itself when it is not bound
		if (audioCacheService != null) {
			// The cache state is saved under the same file name that the LOADED broadcast is
			// matched on.
			audioCacheService.saveCache("Podcast17079_cache.dat");
		} else {
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.FILENAME", "Podcast17079_cache.dat");
			startService(intent);
		}

		if (serviceBound) {
			// Services are unbound only if bound, and their fields nulled so code running later
			// sees no service.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCacheService = null;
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

		// Cached view references are dropped; getSeekBar, setStatusText and showStatus look them
		// up again.
		statusText = null;
		seekBar = null;

		ActivityHooks.onStop(this);
	}

	final void updateSeekBar() {
	    // When the service has not prepared, or is on another playlist or index, the bar shows the
	    // position saved in the cache for the shown track. Otherwise it shows the service's live
	    // duration and position.
	    seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			boolean isCurrentTrack = playlist != null && playlist.matches(audioService.getPlaylist()) 
			        && (audioService.getTrackIndex() == currentTrack);
			if (!audioService.isPrepared() || !isCurrentTrack) {
			    AudioItem currentItem = null;
			    if (playlist != null) {
			        currentItem = playlist.getItem(this.currentTrack);
			    }
			    if (audioCacheService != null && currentItem != null) {
			        int position = audioCacheService.getInt(currentItem.getUri());
			        // A saved position of 0 or less means nothing was stored, so the bar and time
			        // start at 0:00.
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
			} else {
				// The max comes from the live duration in milliseconds, the same unit as the
				// position.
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
					// Posted to the seek bar with a 1000 ms delay, only while the service reports
					// playing.
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}

			// A new seek listener is attached on every call that has a bar and a service.
			seekBar.setOnSeekBarChangeListener(new Podcast17079EpisodeSeekListener(this));
			// The pause button shows only when the service is playing this playlist at the shown
			// index.
			updatePlayPauseButtons(audioService.isPlaying() && isCurrentTrack);
		}
	}

	final void refreshStatus(String file) {
		if (audioCacheService != null) {
			// Without a bound cache service the status line is left as it is.
			showStatus(audioCacheService.getObject(file));
		}
	}

	final void updateCachedProgress(String file) {
		if (audioCacheService != null) {
			// A saved position above 0 is shown; 0 or less resets the bar to 0:00. Nothing changes
			// without a cache service.
			int seekPosition = audioCacheService.getInt(file);
			if (seekPosition > 0) {
				if (getSeekBar() != null) {
					seekBar.setProgress(seekPosition);
					setCurrentTime(TimeFormatter.formatMillis(seekPosition));
				}
			} else if (getSeekBar() != null) {
				seekBar.setProgress(0);
				setCurrentTime("0:00");
			}
		}
	}

	/**
	 * Returns the cache service's state for url, or defaultValue when that state is NONE or no
	 * service is bound. Example: a cache entry of DOWNLOADED returns DOWNLOADED even with default
	 * PLAYING, while NONE returns PLAYING.
	 */
	final CacheState statusOrDefault(String url, CacheState defaultValue) {
	    CacheState status = CacheState.NONE;
	    if (audioCacheService != null) {
	        // Check audio cache for up-to-date status
	        status = audioCacheService.getObject(url);
	    }
	    if (status == CacheState.NONE) {
	        status = defaultValue;
	    }
        return status;
	}

	/**
	 * play true means audio is playing: the pause button shows, the play button hides and the
	 * whole button area gets the pause listener. false reverses all three.
	 */
	void updatePlayPauseButtons(boolean play) {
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
		    buttonsView.setOnClickListener(play ? pauseClickListener: playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(play ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(play ? View.VISIBLE : View.GONE);
		}
	}

	final void startTimeBlinker() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
    }

	final void stopTimeBlinker() {
		// Stopping also forces the time visible, so it is not left hidden mid-blink; nothing
		// happens until setCurrentTime has looked the time view up.
		if (timeBlinker != null && currentTimeText != null) {
			timeBlinker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Recomputes download, cancel and delete visibility and calls invalidateOptionsMenu only if
	 * one of them changed, so frequent progress broadcasts do not rebuild the menu each time.
	 * Without a cache service or playlist all three are hidden.
	 */
	final void updateMenuItems() {
		boolean update = false;
		if (audioCacheService != null && playlist != null) {
			String file = getCurrentUrl();
			boolean playable = false;
			AudioItem current = playlist.getItem(currentTrack);
			// playable here means a remote item not yet cached, the only kind the download and
			// cancel items apply to.
			if (current != null && current.isRemote() && !audioCacheService.isCached(file)) {
				playable = true;
			}
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean visibility = playable && isDownloadable(file);
				if (visible != visibility) {
					downloadItem.setVisible(visibility);
					update = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				// Cancel shows only for the DOWNLOADING state here, while onPrepareOptionsMenu
				// also shows it for QUEUED.
				boolean visibility = playable && audioCacheService != null
						&& audioCacheService.getObject(file) == CacheState.DOWNLOADING;
				if (visible != visibility) {
					cancelDownloadItem.setVisible(visibility);
					update = true;
				}
			}
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete applies to remote items already in the cache, whatever their download
				// state.
				boolean visibility = current != null && current.isRemote() && audioCacheService.isCached(getCurrentUrl());
				if (visible != visibility) {
					deleteItem.setVisible(visibility);
					update = true;
				}
			}
		} else {
			if (downloadItem != null) {
				if (downloadItem.isVisible()) {
					downloadItem.setVisible(false);
					update = true;
				}
			}
			if (cancelDownloadItem != null) {
				if (cancelDownloadItem.isVisible()) {
					cancelDownloadItem.setVisible(false);
					update = true;
				}
			}
			if (deleteItem != null) {
				if (deleteItem.isVisible()) {
					deleteItem.setVisible(false);
					update = true;
				}
			}
		}
		if (update) {
			invalidateOptionsMenu();
        }
    }

	/**
	 * Makes track the shown one, fills the text views from its AudioItem, then syncs status, seek
	 * bar, menus and buttons with both services. It returns with nothing changed when there is no
	 * playlist or the playlist has no item at that index.
	 */
	final void showTrack(int track) {
	    if (playlist == null) {
	        return;
	    }
		AudioItem item = playlist.getItem(track);
		if (item == null) {
			return;
		}
		currentTrack = track;

		String title = item.getTitle();
		String rawDate = item.getDate();
		String description = item.getDescription();
		String artist = "";

		String date = "";

		// A date DateParser can read is shown relative to now with minute resolution and
		// abbreviated units and month; an unreadable one is shown as the raw string.
		if (rawDate != null && rawDate.length() > 0) {
			Date d;
			Date now = new Date();
			d = DateParser.parse(rawDate);
			if (d != null) {
				date = DateUtils.getRelativeTimeSpanString(d.getTime(), now.getTime(),
						DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				date = rawDate;
			}
		}

		TextView tv = (TextView) findViewById(R.id.title_text);
		if (tv != null) {
			tv.setText(title);
		}
		tv = (TextView) findViewById(R.id.track_text);
		if (currentTrack == -1 || playlist == null) {
			if (tv != null) {
				tv.setVisibility(View.GONE);
			}
		} else {
			// currentTrack + 1 makes the count 1-based, e.g. index 0 in a 12-item playlist passes
			// 1 and 12.
			String text = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			if (tv != null) {
				tv.setText(text);
				tv.setVisibility(View.VISIBLE);
			}
		}
		tv = (TextView) findViewById(R.id.date_text);
		if (date == null || date.length() <= 0) {
			if (tv != null) {
				tv.setVisibility(View.GONE);
			}
		} else {
			if (tv != null) {
				tv.setText(date);
				tv.setVisibility(View.VISIBLE);
			}
		}
		tv = (TextView) findViewById(R.id.description_text);
		if (tv != null) {
			if (description != null) {
				tv.setText(description);
			} else {
				tv.setText(getString(R.string.no_description));
			}
		}
		TextView ah = (TextView) findViewById(R.id.artist_heading);
		View al = findViewById(R.id.artist_line);
		TextView at = (TextView) findViewById(R.id.artist_text);
		// artist stays empty in this method, so this always takes the else branch and hides the
		// three artist views.
		if (artist.length() > 0) {
			if (ah != null) {
				ah.setVisibility(View.VISIBLE);
			}
			if (al != null) {
				al.setVisibility(View.VISIBLE);
			}
			if (at != null) {
				at.setText(artist);
				at.setVisibility(View.VISIBLE);
			}
		} else {
			if (ah != null) {
				ah.setVisibility(View.GONE);
			}
			if (al != null) {
				al.setVisibility(View.GONE);
			}
			if (at != null) {
				at.setVisibility(View.GONE);
			}
		}

		// The cached status and saved position are applied first; the live service state below may
		// then override them.
		refreshStatus(item.getUri());
		if (item.getDuration() > 0) {
			setTotalTime(TimeFormatter.formatSeconds(item.getDuration()));
		    if (getSeekBar() != null) {
				// Item duration is in seconds, and the bar works in milliseconds, so a 90 s item
				// gives a max of 90000.
				seekBar.setMax(item.getDuration() * 1000);
			}
		}
		updateCachedProgress(item.getUri());

		updateGotoItem();
		updateMenuItems();
		// Applies the same per-state handling as the audio service receiver's STATE_CHANGED
		// branch, using the service's current state, so a freshly shown track reflects playback
		// without waiting for a broadcast.
		if (audioService != null) {
		    updatePlayPauseButtons(audioService.isPlaying());
			PlayerState state = audioService.getState();
			if (state == PlayerState.Playing) {
				updateSeekBar();
				stopTimeBlinker();
				showStatus(statusOrDefault(getCurrentUrl(), CacheState.PLAYING));
			} else if (state == PlayerState.Paused) {
			    startTimeBlinker();
			    showStatus(CacheState.PAUSED);
			} else if (state == PlayerState.Stopped) {
				resetProgress();
				stopTimeBlinker();
				showStatus(statusOrDefault(getCurrentUrl(), CacheState.STOPPED));
			} else if (state == PlayerState.Preparing) {
				stopTimeBlinker();
				if (playlist != null) {
				    AudioItem current = playlist.getItem(currentTrack);
				    if (current != null && current.isRemote() && (audioCacheService == null 
				            || !audioCacheService.isCached(current.getUri()))) {
				        setStatusText(getString(R.string.buffering));
				    }
				}
			}
		}
		String title2 = "Podcast (" + ActionBarHelper.getTitle(this, podcastId) + ")";
    }

	final void updateGotoItem() {
		if (gotoCurrentTrackItem != null) {
			boolean visible = gotoCurrentTrackItem.isVisible();
			// Visible when the service plays this playlist but its current index is not the shown
			// track, e.g. index 3 playing while index 5 is shown; the menu is invalidated only on
			// change.
			boolean visibility = audioService != null && currentTrack != -1 && isPlayingPlaylistItem() && !(playlist != null && playlist.getCurrentIndex() == currentTrack);
			Playlist currentPlaylist = playlist;
			AudioService service = audioService;
			if (visible != visibility) {
				gotoCurrentTrackItem.setVisible(visibility);
				invalidateOptionsMenu();
			}
		}
	}

	final boolean isCurrentUrl(String url) {
		// An empty or null URL never matches, so the empty string getCurrentUrl returns with no
		// shown item cannot match either.
		return (url != null && url.length() > 0 && url.equals(getCurrentUrl()));
	}

	final String getCurrentUrl() {
		// The shown track's URI, which serves as the key for every cache lookup here; "" when
		// there is no playlist or item.
		AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
		return item != null ? item.getUri() : "";
	}

	/**
	 * Posted with a one-second delay by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new Podcast17079EpisodeProgressRunnable(this);

	final void resetProgress() {
		// Sets the bar to 0 and the time to 0:00; the bar's max is left unchanged.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);
		// The references are kept so updateMenuItems and updateGotoItem can change visibility
		// between menu rebuilds.
		gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// With sharing off, the share item is removed from the inflated menu.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");

					// The shared text uses the track title, an optional bracketed part from album,
					// artist and parsed date, and the track URI; without a playlist the activity
					// title is used.
					String channel = "";
					String showTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem current = playlist.getItem(currentTrack);
						if (current != null) {
							String episodeTitle = current.getTitle();
							String episodeAuthor = current.getAlbum();
							String episodeArtist = current.getArtist();
							String episodeDate = current.getDate();
							boolean hasAuthor = episodeAuthor != null && episodeAuthor.length() > 0;
							boolean hasArtist = episodeArtist != null && episodeArtist.length() > 0;
							boolean hasDate = episodeDate != null && episodeDate.length() > 0;
							if (hasAuthor || hasArtist || hasDate) {
								episodeTitle += " (";
								if (hasAuthor) {
									episodeTitle += episodeAuthor;
									if (hasArtist) {
										episodeTitle += ", " + episodeArtist;
									}
									if (hasDate) {
										Date ed = DateParser.parse(episodeDate);
										if (ed != null) {
											episodeTitle += ", " + DateUtils.formatDateTime(this, ed.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasArtist) {
									episodeTitle += episodeArtist;
									if (hasDate) {
										Date ed = DateParser.parse(episodeDate);
										if (ed != null) {
											episodeTitle += ", " + DateUtils.formatDateTime(this, ed.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
										}
									}
								}
								if (hasDate) {
									Date ed = DateParser.parse(episodeDate);
									if (ed != null) {
										episodeTitle += DateUtils.formatDateTime(this, ed.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
									}
								}
								episodeTitle += ")";
							}
							channel = episodeTitle + " ";
							channel += current.getUri();
						}
					} else {
						channel = showTitle;
					}
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, channel));
					provider.a(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each display of the menu. The goto item needs the service on this playlist
		// with a current index that is set and differs from the shown track.
		if (gotoCurrentTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean visible = playlist.matches(audioService.getPlaylist());
				int current = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible(visible && current != -1 && current != currentTrack);
			} else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		if (downloadEnabled && audioCacheService != null && playlist != null) {
			String file = getCurrentUrl();
			boolean playable = false;
			AudioItem current = playlist.getItem(currentTrack);
			if (current != null && current.isRemote() && !audioCacheService.isCached(file)) {
				playable = true;
			}
			if (downloadItem != null) {
				downloadItem.setVisible(playable && isDownloadable(file));
			}
			if (cancelDownloadItem != null) {
				// Here cancel shows for QUEUED as well as DOWNLOADING.
				cancelDownloadItem.setVisible(playable && isInQueue(file));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(current != null && current.isRemote() && audioCacheService.isCached(getCurrentUrl()));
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean stop = false;
		boolean handled = true;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.preferences:
				startActivity(new Intent(this, PodcastPreferences.class));
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					int index = playlist.getCurrentIndex();
					if (index != -1) {
						showTrack(index);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.download:
				// With a bound cache service the download is requested directly; otherwise an
				// intent starts the service to do it, with autoplay off.
				if (audioCacheService != null) {
					audioCacheService.requestDownload(getCurrentUrl(), false, false);
				} else {
					intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
					intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
					intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					startService(intent);
				}
				break;
			case R.id.cancel_download:
				// Cancel works only with a bound cache service; there is no intent path.
				if (audioCacheService != null) {
					audioCacheService.cancelDownload(getCurrentUrl());
				}
				break;
			case R.id.delete:
			    if (audioCacheService != null) {
			        audioCacheService.deleteCache(getCurrentUrl());
			    } else {
                    intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                    intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                    startService(intent);
			    }
				break;
			case R.id.rewind:
				// Rewind sets stop and falls through into the stop case; with stop set, the branch
				// seeks to 0 instead of stopping.
				stop = true;
			case R.id.stop:
				if (isPlayingPlaylistItem()) {
					if (stop) {
						audioService.seekTo(0);
						if (audioCacheService != null) {
					        if (playlist != null) {
					            AudioItem current = playlist.getCurrentItem();
					            if (current != null) {
					                // The saved position of the playlist's current item is reset
					                // to 0 too, so a later restore does not jump back.
					                audioCacheService.putInt(current.getUri(), 0);
					            }
					        }
						}
						if (getSeekBar() != null && isCurrentTrackPlaying()) {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					} else {
						intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
						startService(intent);
					}
				}
				break;
			default:
				// Returns false only when both ActionBarHelper and the superclass decline the
				// item.
				if (!ActionBarHelper.handleMenuItem(this, item) && !super.onOptionsItemSelected(item)) {
					handled = false;
				}
				break;
		}
		return handled;
	}

	final void startAndBindService(Intent intent) {
		// The service is started with the intent so it acts on the action. It is bound with the
		// same intent if not yet bound; when already bound, the seek bar is refreshed at once.
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

    /**
     * Local tracks and live streams play directly. Remote tracks play when isCached(url) is true
     * for them, stream when mode is STREAM, and otherwise are queued for download with autoplay.
     * Nothing happens for an invalid index or an unsupported item.
     */
    void startPlayback(PlayMode mode) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            if (audioService != null) {
                // The service gets this playlist and the user-initiated flag before any play
                // intent is sent.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);
            }
            AudioItem current = playlist.getItem(currentTrack);
            if (current != null) {
                if (current.isAsset()) {
    	            Intent startServiceIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    	            startServiceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
    	            startServiceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
    	            // Playback starts from the seek bar's position, which is also saved under the
    	            // item's URI.
    	            int seekTo = getSeekProgress();
    	            startServiceIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
                    audioCacheService.putInt(current.getUri(), seekTo);
                    showStatus(CacheState.PLAYING);
    	            startAndBindService(startServiceIntent);
                } else if (current.getTrackType().isLiveStream()) {
    	            Intent startServiceIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
    	            startServiceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
    	            startServiceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
    	            int seekTo = getSeekProgress();
    	            startServiceIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
                    audioCacheService.putInt(current.getUri(), seekTo);
                    showStatus(CacheState.PLAYING);
    	            startAndBindService(startServiceIntent);
                } else if (current.getTrackType() != AudioItem.TrackType.FEED) {
                    if (current.isRemote()) {
                        if (audioCacheService != null) {
                            if (audioCacheService.isCached(current.getUri())) {
                                Intent startPlayIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                startPlayIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
                                startPlayIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                                int seekTo = getSeekProgress();
                                startPlayIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
                                audioCacheService.putInt(current.getUri(), seekTo);
                                // STREAMING is shown only if the service is already streaming this
                                // URL; otherwise PLAYING.
                                if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isStreaming()) {
                                    showStatus(CacheState.STREAMING);
                                } else {
                                    showStatus(CacheState.PLAYING);
                                }
                                startAndBindService(startPlayIntent);
                            } else {
                                if (mode == PlayMode.STREAM) {
                                    Intent startPlayIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                                    startPlayIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", currentTrack);
                                    startPlayIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                                    int seekTo = getSeekProgress();
                                    startPlayIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
                                    audioCacheService.putInt(current.getUri(), seekTo);
                                    // PLAYING is shown only if the service already plays this URL
                                    // from a local file; otherwise STREAMING.
                                    if (audioService != null && isCurrentUrl(audioService.getCurrentItem().getUri()) && audioService.isPlayingLocalFile()) {
                                        showStatus(CacheState.PLAYING);
                                    } else {
                                        showStatus(CacheState.STREAMING);
                                    }
                                    startAndBindService(startPlayIntent);
                                } else {
                                    String url = current.getUri();
                                    if (isDownloadable(url)) {
                                        if (url != null && url.length() > 0) {
                                            if (StorageUtils.isExternalStorageAvailable()) {
                                                // The current seek position is saved under the URI
                                                // before the download is requested with autoplay
                                                // set.
                                                audioCacheService.putInt(current.getUri(), getSeekProgress());
                                                // A false return means the cache service did not
                                                // accept the request, which is reported with a
                                                // toast.
                                                if (!audioCacheService.requestDownload(url, false, true)) {
                                                    Toast.makeText(Podcast17079_Episode.this,
                                                            R.string.error_unable_to_start_download,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(Podcast17079_Episode.this,
                                                        R.string.error_external_storage_not_available,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    final void pausePlayback() {
        // Acts only if the service is on this playlist at the shown index. PAUSED is stored for
        // the URL before the PAUSE intent is sent.
        boolean playing = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
                && (audioService.getTrackIndex() == currentTrack);
        if (playing) {
            final AudioCacheService audioCacheService = this.audioCacheService;
            if (audioCacheService != null) {
                audioCacheService.putObject(getCurrentUrl(), CacheState.PAUSED);
            }
            Intent intent = new Intent("com.stream.murotal.alquran.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
            startService(intent);
        }
    }

    final void setCurrentTime(String timeString) {
	    if (currentTimeText == null) {
	        currentTimeText = (TextView)findViewById(R.id.time_current);
	    }
	    if (currentTimeText != null) {
	        currentTimeText.setText(timeString);
	    }
	}

    private void setTotalTime(String timeString) {
        if (totalTimeText == null) {
            totalTimeText = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(timeString);
        }
    }

    boolean isPlayingPlaylistItem() {
        // True when the service's playlist matches this one, whatever its index and whether or not
        // audio is playing.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    boolean isCurrentTrackPlaying() {
        // Also requires the service's index to be the shown track; it does not check that audio is
        // actually playing.
        return isPlayingPlaylistItem() && audioService.getTrackIndex() == currentTrack;
    }

    /**
     * The id onCreateDialog builds the loading dialog for.
     */
    private static final int DIALOG_LOADING = 0;

	private int getSeekProgress() {
		// 0 when there is no seek bar, so playback then starts from the beginning.
		int seekTo = 0;
		if (getSeekBar() != null) {
			seekTo = seekBar.getProgress();
		}
		return seekTo;
	}

    final void setStatusText(String statusString) {
	    if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
	    }
	    if (statusText != null) {
		    statusText.setText(statusString);
	    }
	}

    private static void addMenuItemIfAbsent(ContextMenu menu, int id, int title) {
        // Skips the add when the menu already holds the id, so no entry appears twice.
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, title);
        }
    }

    boolean isDownloadable(String file) {
        // False without a cache service; otherwise true for any state except QUEUED, DOWNLOADING,
        // DOWNLOADED and PLAYING, so NONE, PAUSED, CANCELLED and ERROR allow a new download.
        boolean downloadable = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getObject(file);
            if (status != CacheState.QUEUED && status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED
                    && status != CacheState.PLAYING) {
                downloadable = true;
            }
        }
        return downloadable;
    }

    private boolean isInQueue(String file) {
        // True only for QUEUED or DOWNLOADING; false without a cache service.
        boolean inQueue = false;
        if (audioCacheService != null) {
            CacheState status = audioCacheService.getObject(file);
            if (status == CacheState.QUEUED || status == CacheState.DOWNLOADING) {
                inQueue = true;
            }
        }
        return inQueue;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            // Entries are added only with a bound cache service and a playlist; otherwise only the
            // header is set.
            if (audioCacheService != null && playlist != null) {
                boolean playable = false;
                AudioItem current = playlist.getItem(currentTrack);
                if (current != null && current.isRemote() && !audioCacheService.isCached(getCurrentUrl())) {
                    playable = true;
                }
                // For a remote, uncached track: download entries when allowed, and cancel when
                // queued. Stream is added unless the state is STREAMING, DOWNLOADING, DOWNLOADED,
                // PLAYING or PAUSED. Pause and stop follow for the track the service plays.
                if (playable) {
                    if (downloadEnabled && isDownloadable(getCurrentUrl())) {
                        addMenuItemIfAbsent(menu, DOWNLOAD_AND_PLAY_CONTEXT_ITEM, R.string.audio_context_menu_download_and_play);
                        addMenuItemIfAbsent(menu, DOWNLOAD_CONTEXT_ITEM, R.string.audio_context_menu_download);
                    }
                    if (isInQueue(getCurrentUrl())) {
                        addMenuItemIfAbsent(menu, CANCEL_DOWNLOAD_CONTEXT_ITEM, R.string.audio_context_menu_cancel_download);
                    }
                    String file = getCurrentUrl();
                    boolean streamable = true;
                    if (audioCacheService != null) {
                        CacheState status = audioCacheService.getObject(file);
                        if (status == CacheState.STREAMING || status == CacheState.DOWNLOADING || status == CacheState.DOWNLOADED
                                || status == CacheState.PLAYING || status == CacheState.PAUSED) {
                            streamable = false;
                        }
                    }
                    if (streamable) {
                        addMenuItemIfAbsent(menu, PLAY_CONTEXT_ITEM, R.string.audio_context_menu_stream);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, PAUSE_CONTEXT_ITEM, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, STOP_CONTEXT_ITEM, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, PLAY_AUDIO_CONTEXT_ITEM, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, PAUSE_CONTEXT_ITEM, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItemIfAbsent(menu, STOP_CONTEXT_ITEM, R.string.audio_context_menu_stop);
                    }
                } else {
                    // audioService is null here, so isCurrentTrackPlaying is false, the right side
                    // of || is never evaluated, and play is always added.
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItemIfAbsent(menu, PLAY_AUDIO_CONTEXT_ITEM, R.string.audio_context_menu_play);
                    }
                }
                // Rewind appears only when the bar has moved past the start.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItemIfAbsent(menu, REWIND_CONTEXT_ITEM, R.string.audio_context_menu_rewind);
                }
                // Delete appears whenever the shown URL is cached, whichever branch ran above.
                if (audioCacheService.isCached(getCurrentUrl())) {
                    addMenuItemIfAbsent(menu, DELETE_CONTEXT_ITEM, R.string.audio_context_menu_delete);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = true;
        Intent intent;
        switch (menuItem.getItemId()) {
        case PLAY_CONTEXT_ITEM:
            // Stream always uses STREAM mode, whatever the preference; PLAY_AUDIO_CONTEXT_ITEM
            // uses playbackMode.
            startPlayback(PlayMode.STREAM);
            break;

        case DOWNLOAD_AND_PLAY_CONTEXT_ITEM:
            if (audioCacheService != null) {
                // Passing true as the third argument matches the AUTOPLAY true sent in the intent
                // path below, where a plain download sends false.
                audioCacheService.requestDownload(getCurrentUrl(), false, true);
            } else {
                intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                startService(intent);
            }
            break;

        case DOWNLOAD_CONTEXT_ITEM:
            if (audioCacheService != null) {
                audioCacheService.requestDownload(getCurrentUrl(), false, false);
            } else {
                intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                startService(intent);
            }
            break;

        case CANCEL_DOWNLOAD_CONTEXT_ITEM:
            if (audioCacheService != null) {
                audioCacheService.cancelDownload(getCurrentUrl());
            }
            break;

        case PLAY_AUDIO_CONTEXT_ITEM:
            startPlayback(playbackMode);
            break;

        case PAUSE_CONTEXT_ITEM:
            // Pause is sent only while the service is at the shown track of this playlist.
            if (isCurrentTrackPlaying()) {
                pausePlayback();
            }
            break;

        case STOP_CONTEXT_ITEM:
            if (isPlayingPlaylistItem()) {
                intent = new Intent("com.stream.murotal.alquran.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
            break;

        case REWIND_CONTEXT_ITEM:
            // Same rewind steps as the options menu: seek to 0, clear the saved position, reset
            // the bar when the shown track is the one playing.
            if (isPlayingPlaylistItem()) {
                audioService.seekTo(0);
                if (audioCacheService != null) {
                    if (playlist != null) {
                        AudioItem current = playlist.getCurrentItem();
                        if (current != null) {
                            audioCacheService.putInt(current.getUri(), 0);
                        }
                    }
                }
                if (getSeekBar() != null && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;

        case DELETE_CONTEXT_ITEM:
            if (audioCacheService != null) {
                audioCacheService.deleteCache(getCurrentUrl());
            } else {
                intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", getCurrentUrl());
                startService(intent);
            }
            break;

        default:
            handled = super.onContextItemSelected(menuItem);
            break;
        }
        return handled;
    }
}
