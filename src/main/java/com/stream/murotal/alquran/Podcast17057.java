/*
 * Shows a podcast playlist as a list and lets the user control playback, downloads, track info and
 * sound settings for each track. onCreate either asks the playlist manager service to load or
 * expand the playlist, or builds it directly from resource arrays. onStart binds the audio and
 * cache services and registers four receivers, which write back through package-private fields
 * such as playlist, audioService and seekBar; onStop undoes those bindings and registrations. List
 * positions plus playlistOffset give playlist indexes, and the group ids of context menu items
 * choose the action. Preparing dialog 3 starts the track info fetch, and dialog 2 shows the stored
 * trackInfo fields.
 */
package com.stream.murotal.alquran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Podcast17057 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Static, so every instance of the activity shares it. It decides whether the download entries
	 * appear in the context menu.
	 */
	private static boolean downloadEnabled = true;
    /**
     * Supplies the icon that onCreate puts on the action bar.
     */
    private static ActionBarHelper2 screenHelper = new ActionBarHelper2();

	/** The theme set by the user. */
	int theme = -1;

	/**
	 * Replaced in onStart with the value from PodcastPreferences.getDefaultPlayMode.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
	/** A "Toast" pop-up used to display repeat mode messages. */
	private Toast toast = null;

	/** True if the audio service is bound. */
	boolean serviceBound = false;

	/** True if the audio service is being bound. */
	private boolean serviceBinding = false;

	/** True if items may be set as ringtone. */
	private boolean ringtoneEnabled = true;

	/** True if items may be set as notification sound. */
	private boolean notificationEnabled = true;

	/** True if items may be set as alarm sound. */
	private boolean alarmEnabled = true;

	/** True if items may be shared from the context menu. */
	private boolean shareEnabled = true;

    /** True if the Share action is shown in the options menu. */
    private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/** Delivers runnables to be run on the UI thread. */
	private final Handler handler = new Handler();

	/** The display rotation. */
	private int rotation = -1;

	/** Items to display on the playlist. */
	Playlist playlist;

	KeyValueCache keyValueCache;

	/** Connects to the AudioService. */
	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	/** Connects to the AudioCache Service. */
	private ServiceConnection audioCacheConnection = new PodcastCacheConnection(this);
    
	/** The SeekBar to update. */
	SeekBar seekBar;

	/** The TextView to update with the elapsed time in the stream. */
	TextView timeCurrentView;

	/**
	 * Timer that drives the elapsed-time blinking; stopTimeBlinker halts it.
	 */
	private ProgressTimer timeBlinker = new ProgressTimer(new PodcastBlinker(this));

	Runnable updateRunnable = new PodcastProgressUpdater(this);

	/** The View containing the track info dialog. */
	private View trackInfoView;

	/**
	 * Holds the task that startCacheTask started, so that onStop can cancel it.
	 */
	PodcastCacheCleanupTask trackInfoTask;

	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState saves it, onCreate restores it
	 * with a default of 0, and resetTrackInfoScroll sets it to 0.
	 */
	int trackInfoScrollY;

	/**
	 * Text shown by dialog 2 in onPrepareDialog. A null or empty field other than the title hides
	 * its row, and an empty title shows a placeholder string instead. All six fields are kept
	 * across restarts through the saved state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	/** Async task to retrieve track info. */
	TrackInfoTask2 getTrackInfoTask;

	/** The track info being retrieved. */
	AudioItem pendingItem;

	/** True if the track info dialog is visible. */
	boolean showingTrackInfo;

	/** The TextView to update with the current track's title. */
	private TextView trackTitleView;

	/** The background image. */
	private ImageView backgroundImage;

	/** The status text shown as the track title. */
	private String statusText;

	/** Service which handles playback. */
	AudioService audioService;

	/** True if the audio cache service is bound. */
	boolean audioCacheBound;

	/** True if the audio cache service is being bound. */
	private boolean audioCacheBinding;

	/** Cache service which handles downloads. */
	AudioCacheService audioCacheService;

	/**
	 * A receiver exists only between onStart and onStop. A null field means the receiver is not
	 * registered, which keeps onStart from registering it twice.
	 */
	private Podcast17057$AudioServiceReceiver audioServiceReceiver;

	private Podcast17057$AudioCacheServiceReceiver audioCacheReceiver;

	private Podcast17057$SetRingtoneReceiver ringtoneReceiver;

	private Podcast17057$PlaylistManagerReceiver playlistReceiver;

    /** HTML for status that has already been seen. */
	volatile String lastHtml;
    
    /** True if the playlist can be expanded. */
    private boolean playlistExpandable;

	/** True if playback should be synchronized once the list is updated. */
	boolean pendingPlaybackSync;

	/** True if the Activity is retaining its state for an orientation change. */
	private boolean retainingConfig;

	/** The state of the list. */
	private Parcelable listState;
    
    /** True if the progress should be shown once the refresh item is available. */
    private boolean startProgressWhenReady;
    
    /** True if the playlist needs a Refresh Action. */
    private boolean needRefreshAction;

    /** Offset added to list positions to get playlist indexes. */
    private int playlistOffset;

    /** The refresh menu item in the Action Bar. */
    private MenuItem refreshItem;

	/**
	 * Restores dialog, progress and title state, then gets the playlist in one of three ways.
	 * While the manager is already loading or expanding, it only recomputes flags and may show
	 * progress. For an expandable playlist it sends the manager a load request. Otherwise it
	 * builds the playlist at once from the resource arrays and shows it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        // -1 marks the theme as not yet looked up.
        if (theme == -1) {
            theme = ActionBarHelper.getThemeId(this);
        }

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, screenHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, theme);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17057_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

        // true if the track info dialog is being shown or prepared
        boolean trackInfoActive;
		if (savedInstanceState != null) {            
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			// Restores the last status HTML, which isNewStatusHtml compares against before
			// fetching stream metadata again.
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String content = "got mLastBad7Html: " + lastHtml;

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved pending item means a track info fetch was under way, and that counts as
			// active even if the dialog was not yet showing.
			trackInfoActive = pendingItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The title view was recreated, so the last status or error text is shown in it again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoActive = false;
		}

		pendingPlaybackSync = false;
        // Checked so that a restart during a manager request does not send a second one; the
        // receiver registered in onStart then gets the result.
        boolean loading = Podcast17057_PlaylistManager.isLoadingOrExpanding(this);
        if (!loading) {
            playlistExpandable = Playlist.isExpandable(
                this, R.array.Podcast17057_track_types, R.array.Podcast17057_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age is 86400000 ms, which is one day, and 0 when the track info
                // dialog was showing or being fetched. For example, restoring with a saved pending
                // item requests the load with 0.
                loadPlaylist(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
            } else {
                // A playlist that can't be expanded is built here under the same id that
                // expandPlaylist uses.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = 
                    builder
                        .setId("Podcast17057/podcast_playlist_546688_495624_17057")
                        .setTracks(this, 
                                            R.array.Podcast17057_track_files, 
                                            R.array.Podcast17057_track_titles,
                                            R.array.Podcast17057_track_descriptions, 
                                            R.array.Podcast17057_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.stream.murotal.alquran.Podcast17057_Episode")
                    .build();
                updateListAdapter(listView);
            }
        } else {
            // After a restore the saved flags are kept; on a fresh start they are worked out again
            // from the resources.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                    this, R.array.Podcast17057_track_types, R.array.Podcast17057_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion in progress shows the spinner; a plain load does not.
            if (Podcast17057_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        setVolumeControlStream(3);

        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAge on as it
	 * is. The answer reaches the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17057.PlaylistManager.action.LOAD", null,
                                    this, Podcast17057_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17057_playlist.json");
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

	/**
	 * Installs the adapter the first time, or points the existing one at the current playlist and
	 * cache. It then restores the scroll position that savePlaybackState stored and, if a playback
	 * sync is pending, may start track 0. A null list view skips all of it.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
                    this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17057));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// A null cache is not passed on here, so the adapter keeps the cache it had;
					// onStop clears it explicitly.
					if (audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}

            // getPreferences(0) opens this activity's private preference file, the one
            // savePlaybackState writes listIndex and listTop to. With no saved values, the
            // defaults of 0 and 0 scroll to the top.
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int firstVisible = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisible, top);
            }

			if (pendingPlaybackSync && playlist != null && audioService != null) {
				boolean same = playlist.matches(audioService.getPlaylist());
				// Reads as isStopped() || (isPaused() && !same). A stopped player always starts track
				// 0. A paused player starts it only if it is paused on a different list.
				if (audioService.isStopped() || audioService.isPaused() && !same) {
					playTrack(0);
				}
				// Cleared after the check even when no track started, so each request is handled
				// once.
				pendingPlaybackSync = false;
			}
		}
	}

	/**
	 * Clears the fetch bookkeeping first, then posts a runnable built with the item and metadata
	 * to the handler. The handler was created on the thread that constructed the activity, so the
	 * runnable runs there.
	 */
	void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		getTrackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PodcastStreamInfoRunnable(this, item, metadata));
		}
	}

	/** Forgets the track info fetch: no task and no item are pending any more. */
	void clearTrackInfoTask() {
		getTrackInfoTask = null;
		pendingItem = null;
	}

	/** A newly filled track info dialog opens scrolled to its top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/** Stops the blinking of the elapsed time. */
	void stopTimeBlinker() {
		timeBlinker.stop();
	}

	/** Fills in the track info fields from the item and its stream metadata. */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The test against StreamMetadata.empty() uses !=, which compares identity. Null metadata,
		// or that instance, falls back to the plain title with no stream lines.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, title "Ep 1" and song "Song A" give "Ep 1", two line separators,
				// then "Song A".
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online or offline depending on whether getStatus() is nonzero,
			// then current and unique listeners, peak listeners, maximum listeners and bitrate.
			// They are joined by the system line separator, with none after the last line.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()),
					Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(newline)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(newline)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are emptied so that onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the service and to the playlist, stores its enum name under REPEAT_MODE
	 * with a synchronous commit, and shows the message in a single reused toast. A null or empty
	 * message, as the options menu passes, shows nothing.
	 */
	private void setRepeatMode(RepeatMode repeat, String message) {
        if (audioService != null) {
		    audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
		    playlist.setRepeatMode(repeat);
        }

		SharedPreferences preferences = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}

       	if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// The one Toast is created lazily and reused, so repeated taps replace its text
				// instead of creating a new toast each time.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/** True if the downloaded file for the given item exists. */
	boolean isDownloaded(String path) {
		// Checks the file system at the cache's key path, so a file removed outside the cache
		// service reads as not downloaded.
		return audioCacheService != null && path != null && path.length() > 0
			&& new File(audioCacheService.getKeyPath(path)).exists();
	}

	/**
	 * True for a non-null value that differs from lastHtml. onPrepareDialog uses it with a live
	 * stream's URI to decide between fetching metadata and posting empty metadata.
	 */
	boolean isNewStatusHtml(final String statusHtml) {
		return statusHtml != null && !statusHtml.equals(lastHtml);
	}

	/**
	 * Makes index the current track, hands the playlist to the service and sends it a play intent,
	 * adding the stored resume position when the cache has one. It then binds the service if it is
	 * not bound.
	 */
	void playTrack(int index) {
        if (playlist != null) {
		    playlist.setCurrentIndex(index);
        }
		// The same number serves as the playlist index and the adapter position, and an adapter
		// must already be installed. Nothing is sent when the item or the service is missing.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			// give the intent the class of the audio service 
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// getInt returns the stored position for the URI, and a negative value means none.
				// For example, 0 is sent as SEEK_TO and -1 is not.
				int position = audioCacheService.getInt(item.getUri());
				if (position >= 0) {
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", position);
				}
			}
			startService(intent);
			// Setting the view reference to null makes setTrackTitle look it up again the next
			// time it runs.
			trackTitleView = null;

			// Binds with the same play intent. serviceBinding marks the bind as under way, so
			// bindPlayerService does not start another.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Merges the playing state of the service's playlist into the given playlist and hands it to
	 * the service.
	 */
	void syncPlayerWithPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds this exact object, only the player state is copied. A
				// different playlist object is merged only if it matches the new one, and
				// otherwise the method returns without handing anything over.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is used only if it points at the item the service is
					// playing. Otherwise that item is looked up in the new playlist, first as an
					// item and then by URI; for example, a track that moved from index 3 to 5 is
					// found at 5.
					if (index == -1 || !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(index))) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// If the service had no playlist, the merge is skipped but the new playlist is still
			// handed over and synced.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Keeps the text in statusText so it can be saved across restarts, and shows it in the title
	 * view. The view is looked up lazily because playTrack and onStop set the reference to null.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Maps the sound type codes that setAsSound uses (1, 2 and 4) to their labels. Any other code
	 * throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String result = "";
		switch (type) {
		case 1:
			result = getString(R.string.ringtone);
			break;
		case 2:
			result = getString(R.string.notification_sound);
			break;
		case 4:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Publishes a playlist built without tracks through the manager's static holder. It then asks
	 * the manager service to fill it from the resource arrays and save it afterwards, and shows
	 * progress until PLAYLIST_EXPANDED or an expansion ERROR hides it.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent(
            "com.stream.murotal.alquran.Podcast17057.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Podcast17057_PlaylistManager.class
        );
        
        boolean ok = false;
        Playlist playlist = new PlaylistBuilder(this)
            .setId("Podcast17057/podcast_playlist_546688_495624_17057")
            .setTrigger(PlaylistTrigger.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setEpisodeActivity("com.stream.murotal.alquran.Podcast17057_Episode")
        .build();
		// Only a null result from build() shows the failure toast, after which the list is redrawn
		// with the playlist it already had.
		if (playlist != null) {
            Podcast17057_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17057_track_files);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17057_track_titles);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17057_track_descriptions);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17057_track_types);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17057_playlist.json");
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			ok = true;

			if (ok) {
				showProgress();
			}
		}

		if (!ok) {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
		}
	}

	/**
	 * Uses the playlist's shuffle mode first, then the service's, and falls back to SEQUENTIAL
	 * when neither exists.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffle = null;
        if (shuffle == null) {
            if (playlist != null)
        		shuffle = playlist.getShuffleMode();
            else if (audioService != null)
                shuffle = audioService.getShuffleMode();
			else
                shuffle = ShuffleMode.SEQUENTIAL;
        }
		return shuffle;
	}

	/**
	 * Records the first visible row and its pixel offset, which updateListAdapter reads back,
	 * along with the player state name and current track index. It runs from onPause and before a
	 * refresh.
	 */
	private void savePlaybackState() {
		// save where the list is scrolled to
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		View firstVisibleItem = getListView().getChildAt(0);
		// An empty list has no child views, so the offset defaults to 0.
		int listYPosition = firstVisibleItem == null ? 0 : firstVisibleItem.getTop();
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleIndex);
				editor.putInt("listTop", listYPosition);
                if (playlist != null) {
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
				editor.commit();
			}
		}
	}

	/** True if the audio service is playing this playlist. */
	final boolean isPlayingPlaylist() {
		// False whenever any part is missing, so callers can use audioService right after it
		// returns true.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Takes the text from the active service's now-playing text and item URI, or else from the
	 * playlist's current track, or finally from the app title. For example, while playing, the
	 * text is listening_to filled with the title, followed by a space and the URI.
	 */
	private Intent createShareIntent() {
		// see if the player is playing something
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			// The no_track placeholder text is never used as the shared title.
			if (title != null && title.length() > 0 
			&& !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else {
			// not playing
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					// playlist has a current track
					AudioItem item = playlist.getCurrentItem();
					text = trackLabel(item);
				}
			}
		}
		// Used when neither the service nor the playlist supplied any text.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Looks up the elapsed-time view lazily and sets its text; the service receiver calls it on
	 * every position update.
	 */
	void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * The refresh item exists only after onCreateOptionsMenu has run. A request made before that
	 * is remembered in startProgressWhenReady and carried out when the menu is built.
	 */
	private void showProgress() {
		if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any request still waiting for the menu.
     */
    final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
        startProgressWhenReady = false;
    }

	/**
	 * Starts a new task each time the cache file loads. The reference is kept so that onStop can
	 * cancel it.
	 */
	void startCacheTask() {
		trackInfoTask = new PodcastCacheCleanupTask(this);
		if (trackInfoTask != null) {
			trackInfoTask.execute(new Void[0]);
		}
	}

    /**
     * Publishes the current playlist through the manager's static holder before starting the save,
     * because the intent carries only the filename.
     */
    final void savePlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17057.PlaylistManager.action.SAVE", null, 
                                    this, Podcast17057_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17057_playlist.json");
        Podcast17057_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Both flags are checked, so calls from onStart and from the cache receiver start at most one
     * bind while one is under way or done.
     */
    final void bindPlayerService() {
		// bind the audio service to this activity
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
                "com.stream.murotal.alquran.audio.action.START", null,
                this, AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * ActivityHooks sees the back press before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat toggles. Play, pause and stop do
	 * nothing without a bound service. Previous and next go to the service only while it plays
	 * this playlist; otherwise they just move the playlist's current track and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
	
					// give the intent the class of the audio service 
					Intent intent = new Intent(audioService.getPlayAction(), null, 
                                this, audioService.getClass());
					// Playback resumes at the playlist's current index, or at 0 when there is no
					// playlist.
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(intent);
				}

			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, 
                                this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, 
                                this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, 
                                this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode shuffle = getShuffleMode();
				int resid = 0;
				// Toggles between SEQUENTIAL and SHUFFLE, and any other mode becomes SEQUENTIAL.
				// The new mode is stored on the playlist only and is not sent to the service here.
				if (shuffle == ShuffleMode.SEQUENTIAL) {
					shuffle = ShuffleMode.SHUFFLE;
					resid = R.string.audio_shuffle_is_on;
				} else {
					shuffle = ShuffleMode.SEQUENTIAL;
					resid = R.string.audio_shuffle_is_off;
				}
				String label = getString(resid);
				if (playlist != null) {
					playlist.setShuffleMode(shuffle);
				}
				Toast.makeText(this, label, Toast.LENGTH_SHORT).show();

			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast for
				// each step. With no playlist the cycle starts from OFF.
				switch (repeat) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
				
		}
	}

	/**
	 * Each item id holds the adapter position and each group id the action, as set in
	 * onCreateContextMenu; adding playlistOffset turns the position into a playlist index. Every
	 * known group returns true even when its guard blocks the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result = false;
		int position = menuItem.getItemId();
		// An id of -1 goes straight to the superclass.
		if (position != -1) {
			position += playlistOffset;
			Intent intent = null;
            
            switch (menuItem.getGroupId()) {
            case 1:
				// Ringtone
				if (ringtoneEnabled) {
					setAsSound(position, 1);
				}
				result = true;
				break;

			case 2:
				if (notificationEnabled) {
					setAsSound(position, 2);
				}
				result = true;
				break;

			case 3:
				if (alarmEnabled) {
					// Group 3 uses type code 4, which getTypeLabel shows as the alarm sound.
					setAsSound(position, 4);
				}
				result = true;
				break;

			case 4:
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String text = trackLabel(item);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				result = true;
				break;

            case 6:
				if (playlist != null) {
					AudioItem item = playlist.getItem(position);
					if (item != null) {
						item.getTrackType().isLiveStream();
						// The item waits in pendingItem until showDialog(3) runs, and that
						// dialog's onPrepareDialog reads it to start the fetch.
						pendingItem = item;
						showDialog(3);
					}
				}
				result = true;
                break;

            case 11: // DOWNLOAD_AND_PLAY
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    // Only remote items that are not live streams are downloaded. With the cache
                    // bound the request goes to it directly; otherwise an intent starts the
                    // service with AUTOPLAY true, which the cache receiver later uses to play the
                    // track.
                    if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(item.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent(
                                "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class
                            );
							downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item.getUri());
							downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
                    }
                }
				result = true;
                break;

            case 12: // DOWNLOAD
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// The last argument is false here, where DOWNLOAD_AND_PLAY passes
							// true, and the intent path sets AUTOPLAY to false.
							audioCacheService.requestDownload(item.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent(
                                "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class
                            );
							downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item.getUri());
							downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
                    }
                }
				result = true;
                break;

            case 13: // CANCEL_DOWNLOAD
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
                }
				result = true;
                break;

            case 14: // STREAM
                // STREAM and PLAY both go through playTrack with the same index.
                playTrack(position);
				result = true;
                break;

            case 15: // PLAY
                playTrack(position);
				result = true;
                break;

            case 16: // PAUSE
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					// Acts only when the service is playing this playlist and the row is its
					// current track.
					if (playingPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
						Intent pauseIntent = new Intent(
                            audioService.getPauseAction(), null,
						    this, audioService.getClass()
                        );
						startService(pauseIntent);
					}
				}
				result = true;
                break;

            case 17: // STOP
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
						Intent stopIntent = new Intent(
                            audioService.getStopAction(), null,
						    this, audioService.getClass()
                        );
						startService(stopIntent);
					}
				}
				result = true;
                break;

            case 18: // REWIND
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					boolean rewinding = false;
					// Rewinding the playing track seeks to 0 and clears the stored resume
					// position. Any other track only has its stored position reset to 0, which
					// needs the cache to be bound. The list is redrawn only if one of these
					// happened.
					if (playingPlaylist && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getUri(position), 0);
                        }
						rewinding = true;
					} else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getUri(position), 0);
						rewinding = true;
                    }
					if (rewinding) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				result = true;
                break;

            case 19: // FILE_DELETE
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        if (audioCacheService != null) {
	                        audioCacheService.deleteCache(item.getUri());
                        } else {
	                        Intent cacheIntent = new Intent(
                                "com.stream.murotal.alquran.AudioCache.action.DELETE", null,
		                        getApplicationContext(), AudioCacheService.class
                            );
        	                cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item.getUri());
                	        startService(cacheIntent);
                        }
                    }
                }
				result = true;
                break;

			default:
				result = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		return result;
	}

	/**
	 * Builds the menu for the long-pressed row from the item's cache state and the player state.
	 * Cache-dependent entries appear only while the cache service is bound; the track info entry
	 * always follows, and ringtone, notification, alarm and share follow when their flags allow.
	 * Each entry uses info.position as its id, so onContextItemSelected adds playlistOffset again.
	 */
	@Override
	public void onCreateContextMenu(
        ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // An invalid index, such as a position past the playlist's end, adds no entries here.
        int position = info.position + playlistOffset;
        boolean valid = playlist != null && playlist.isValidIndex(position);
        if (valid) {
    		AudioItem item = playlist.getItem(position);

            if (item != null)
                menu.setHeaderTitle(item.getTitle());
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (audioCacheService != null) {
                // Remote, non-live items that are not cached take the download branch. Every other
                // item, including local and cached ones, takes the play branch below.
                if (item != null && item.isRemote() && !item.getTrackType().isLiveStream() 
                && !audioCacheService.isCached(item.getUri())) {
                    if (downloadEnabled) {
                        String path = item.getUri();
						CacheState state = audioCacheService != null ? audioCacheService.getObject(path) : null;
						// Downloadable unless the state is queued, downloading, downloaded or
						// playing; a null state counts as downloadable.
						boolean downloadable = audioCacheService != null 
							&& state != CacheState.QUEUED && state != CacheState.DOWNLOADING 
							&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
                        if (downloadable) {
							// Download-and-play is left out while the item is streaming, but the
							// plain download entry still appears.
							if (audioCacheService.getObject(item.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
                        	menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    String path = item.getUri();
					boolean cancellable = audioCacheService != null 
						&& audioCacheService.getObject(path) == CacheState.DOWNLOADING;
                    if (cancellable) {
                    	menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }
                    path = item.getUri();
					CacheState state = audioCacheService != null ? audioCacheService.getObject(path) : null;
					// Streamable unless the state is streaming, downloading, downloaded or
					// playing.
					boolean streamable = audioCacheService != null 
						&& state != CacheState.STREAMING && state != CacheState.DOWNLOADING 
						&& state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
                    if (streamable) {
                    	menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }
                    
    				// playableTrack means this playlist is the service's playlist and the row is
    				// its current track.
    				boolean playingPlaylist = audioService != null && playlist.matches(audioService.getPlaylist());
    				boolean playableTrack = playingPlaylist && playlist.isCurrentIndex(position);
    
		    		// only allow pause when playing
    				if (playableTrack && audioService.isPlaying()) {
    					menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
    				}
    
    				// Stop needs the service to be playing or paused, and rewind also needs a
    				// position above 0. For other rows, rewind appears when the cache holds a
    				// resume position above 0.
    				if (playableTrack && (audioService.isPlaying() || audioService.isPaused())) {
    					menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
    					if (audioService != null && audioService.getPosition() > 0) {
    						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
    					}
    				} else if (audioCacheService.getInt(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
    				boolean playingPlaylist = audioService != null && playlist.matches(audioService.getPlaylist());
    				boolean playableTrack = playingPlaylist && playlist.isCurrentIndex(position);

    				// This branch reads the player state copied onto the playlist, not the state
    				// reported by the service.
    				PlayerState state = playlist.getPlayerState();
    
		    		// don't allow play when already playing
    				if (!playableTrack || state != PlayerState.Playing) {
    					// Play is hidden only for the current track while it is Playing; for
    					// example, a paused current track still offers Play.
    					menu.add(15, info.position, 0, R.string.audio_context_menu_play);
    				}

    				if (playableTrack) {
		    			// Pause is offered while Playing or Preparing, and stop in every state
		    			// except Stopped.
		    			if (state == PlayerState.Playing || state == PlayerState.Preparing) {
				    		// only allow pause when playing
    						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
    					}
	    				if (state != PlayerState.Stopped) {
		    				// only allow stop when not stopped
    						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
    					}
    					if (audioService != null && audioService.getPosition() > 0) {
	    					// don't allow rewind when at 0
    						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
    					}
    				} else if (audioCacheService.getInt(item.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only for items the cache holds.
                    if (item != null && audioCacheService.isCached(item.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
				}
            }

			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
        }
	}

	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track info view with its OK and cancel
	 * listeners, and 3 is an indeterminate progress dialog whose cancel has its own listener. Any
	 * other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its text and scroll views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new PodcastOkListener(this))
				.setOnCancelListener(new PodcastCancelListener(this))
				.create();
			break;
		case 3:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new PodcastDialogCancelListener(this));
				break;
			}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Connects the share provider to an intent built now, so its text reflects playback at the
	 * time the menu is created. The share item is removed when shareMenuEnabled is false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.a("share_history.xml");
					actionProvider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu, true);
		// The refresh item is kept only for expandable playlists, and a progress request saved by
		// showProgress is carried out here. Otherwise the item is removed and refreshItem set to
		// null.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track info fetch, clears the service and pending item references, and detaches
	 * the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (getTrackInfoTask != null) {
			getTrackInfoTask.cancel(true);
			getTrackInfoTask = null;
		}
        pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped track, passing the index in the intent and the
	 * playlist through the manager's static holder. CLEAR_TOP clears any activities above an
	 * existing episode screen in the task. A negative index opens nothing.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + playlistOffset;
		if (index >= 0) {
            Intent intent = new Intent(this, Podcast17057_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast17057_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}

		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Returns true for handled items. Unhandled ones go to ActionBarHelper.handleMenuItem and then
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;

		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass());
				startService(intent);
			}
			break;
            
        case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
                
        case R.id.refresh:
			// The scroll position is saved before expanding so that the rebuilt list reopens at
			// the same place.
			savePlaybackState();
			expandPlaylist();
			break;
                
		case R.id.share:
			startActivity(createShareIntent());
			break;

		case R.id.shuffle_mode_on:
			{
				ShuffleMode shuffle = ShuffleMode.SHUFFLE;
				handled = false;
				break;
			}

		case R.id.shuffle_mode_off:
			{
				ShuffleMode shuffle = ShuffleMode.SEQUENTIAL;
				handled = false;
				break;
			}

		case R.id.repeat_mode_off:
			// Each repeat item needs a playlist. The mode is set with a null message, so no toast
			// appears.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				// Opens the episode screen only when the service plays this playlist and it has a
				// current track, the same test onPrepareOptionsMenu uses to show the item;
				// otherwise a toast appears.
				if (playingPlaylist && currentIndex != -1) {
					Intent intent = new Intent(this, Podcast17057_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currentIndex);
					Podcast17057_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			break;

		default:
			handled = false;
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, menuItem) 
			|| super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Saves scroll and playback state each time the screen leaves the foreground, and clears the
	 * flag that onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, fills the views from the stored trackInfo fields and hides each optional row
	 * whose text is null or empty. For dialog 3, starts the metadata task that matches
	 * pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Views are filled only while showingTrackInfo is set and the inflated view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;

				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
			
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (artistText != null) artistText.setVisibility(View.GONE);
				}
			
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (albumText != null) albumText.setVisibility(View.GONE);
				}
			
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (yearText != null) yearText.setVisibility(View.GONE);
				}
			
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's message queue rather than run inline.
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}

			}
		} else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                // A live stream fetches metadata only when its URI differs from lastHtml;
                // otherwise empty metadata is posted straight away.
                if (item.getTrackType().isLiveStream()) {
                    String html = item.getUri();
                    if (isNewStatusHtml(html)) {
                        pendingItem = item;
                        PodcastPlaybackListener listener = new PodcastPlaybackListener(this, item);
                        MetadataTask metadataTask = new MetadataTask(listener);
		                getTrackInfoTask = metadataTask;
		                metadataTask.execute(new String[] { item.getUri() });
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    PodcastTrackInfoListener listener = new PodcastTrackInfoListener(this, item);
                    // Asset tracks are opened from the app assets, prefixed by the playlist id as
                    // a folder; for example, id P and URI a.mp3 open P/a.mp3. Other tracks are
                    // read from their URI with a stream task.
                    if (item.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(
                            listener
                        );
                        getTrackInfoTask = loadTask;
                        try {
                            String path = item.getUri();
                            String folder = playlist != null ? playlist.getId() : null;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
							loadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (IOException e) {
                            e.printStackTrace();
		                    getTrackInfoTask = null;
		                    pendingItem = null;
                            if (handler != null) {
                            	handler.post(
                                    new PodcastTrackInfoTask(
                                        this, item
                                    )
                                );
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(
                            listener
                        );
                        getTrackInfoTask = streamTask;
		                streamTask.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // With no pending item no task starts, and a runnable built with the activity is
                // posted instead.
                if (handler != null) {
                    handler.post(new PodcastErrorToast(this));
                }
            }
		}
	}
    
    /**
     * Prepare the options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu optionsMenu) {
        // The item is visible only when the service plays this playlist and the playlist has a
        // current index.
        MenuItem gotoCurrentTrack = optionsMenu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrack != null) {
			if (playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				gotoCurrentTrack.setVisible(playingPlaylist && currentIndex != -1);
			} else {
				gotoCurrentTrack.setVisible(false);
			}
		}
        return super.onPrepareOptionsMenu(optionsMenu);
    }

	/**
	 * For an expandable playlist, reads the manager's status again when the screen returns.
	 * EXPANDED starts another expansion, and SAVED reloads with a one-day age (1000*60*60*24 =
	 * 86400000 ms, the same as onCreate). Other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast17057_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
	}

    /**
     * Keeps the list state until onResume, which applies it once and then sets it to null.
     */
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		ActivityHooks.onResume(this);
    }

	/**
	 * Sets retainingConfig during a configuration change; the next onPause clears it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
    /**
     * Writes the list state, the pending fetch item, the dialog text and scroll, the progress
     * flags and the status text under the keys that onCreate and onRestoreInstanceState read back.
     */
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

		if (pendingItem != null)
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);

		savedInstanceState.putString("LastBad7Html", lastHtml);

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the dialog is showing; otherwise the key is not
		// written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services and registers the four receivers. Each flag or null check
     * keeps a repeated onStart from binding or registering twice before onStop has undone it.
     */
    @Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), theme);
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		// Skipped if a bind is already under way, for example one started by playTrack.
		bindPlayerService();
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent(
    			"com.stream.murotal.alquran.AudioCache.action.START", null, 
    			this, AudioCacheService.class
    		), audioCacheConnection, BIND_AUTO_CREATE);
		}

        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast17057$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast17057$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast17057$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = 
                new IntentFilter("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast17057$PlaylistManagerReceiver(this);
        	if (playlistReceiver != null) {
            	registerReceiver(playlistReceiver, filter);
            }
        }
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache task, unbinds both services, detaches the cache from the
	 * adapter, unregisters the receivers, and drops view references.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Podcast17057_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

		if (trackInfoTask != null) 	{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Unbinds only a bound service, and clearing both flags lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		if (adapter != null) {
			// The adapter stays installed but has no cache while the service is unbound;
			// updateListAdapter sets it again once a cache service is present.
			adapter.setCache((KeyValueCache)null);
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
        hideProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Builds the listening_to text: the title, then an optional parenthesized part with album,
	 * artist and formatted year joined by commas, then a space and the URI. Without a title it
	 * uses just the URI, and an empty string when the item or URI is missing. For example, title T
	 * with artist A and no album or year gives "T (A) " followed by the URI.
	 */
	private String trackLabel(AudioItem item) {
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					title = title + " (";
					if (hasAlbum) {
						title = title + album;
						if (hasArtist)
							title = title + ", " + artist;
						if (hasYear)
							title = title + ", " + DateUtils.formatDateTime(this, 
                                DateParser.parse(year).getTime(), 
                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					} else if (hasArtist) {
						title = title + artist;
						if (hasYear)
							title = title + ", " + DateUtils.formatDateTime(this, 
                                DateParser.parse(year).getTime(), 
                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					} else if (hasYear) {
						title = title + DateUtils.formatDateTime(this, 
                            DateParser.parse(year).getTime(), 
                            DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
					}
					title = title + ")";
				}
				if (title.length() > 0)
					title = title + " ";
				text = title + item.getUri();
			} else {
				String path = item.getUri();
				if (path != null && path.length() > 0) {
					text = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Asks SetRingtoneService to use the track as ringtone (1), notification (2) or alarm (4)
	 * sound. It first checks, in order, that external storage is mounted, a playlist exists, the
	 * index is valid and the track is not a live stream, and for ringtones only that the device
	 * has a phone. Each failed check shows a toast instead.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
 		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// isValidIndex guards getItem, so an out-of-range position leads to the
				// could-not-get-item toast.
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), 
                            Toast.LENGTH_LONG).show();
					} else {
						// Ringtones can't be set on devices without a phone.
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// A null TelephonyManager counts as having a phone, so the request goes
						// ahead.
						boolean noPhone = telephonyManager != null && 
                            telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
						if (noPhone && type == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                        Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), 
                Toast.LENGTH_LONG).show();
		}
	}
}
