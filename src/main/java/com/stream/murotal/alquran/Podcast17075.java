/*
 * Shows one fixed playlist as a list and passes play, pause, stop, seek, download, ringtone, share
 * and track-info requests to background services, either by intent or by direct call on a bound
 * service. Podcast17075_PlaylistManager loads and expands the playlist. Its results come back as
 * broadcasts to PlaylistManagerReceiver, which installs the new playlist, syncs the audio service
 * and redraws the list. onStart binds the audio and cache services and registers four receivers,
 * and onStop saves, unbinds and unregisters them, so the two must stay paired. Track info takes
 * two steps: a progress dialog starts a background fetch, and its result fills the fields that the
 * info dialog shows.
 */
package com.stream.murotal.alquran;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
import java.util.Date;

/**
 * onClick dispatches the transport controls by view id: play, pause, stop, prev, next and the
 * shuffle and repeat boxes.
 */
public class Podcast17075 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The manager receives this file name with LOAD, EXPAND and SAVE requests, so all three act on
	 * the same stored playlist file.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast17075_playlist.json";
	/**
	 * Compared with the FILENAME extra of the cache LOADED broadcast. Only a match starts a new
	 * cache refresh task and redraws the list.
	 */
	private static final String CACHE_FILENAME = "Podcast17075_cache.dat";
	/**
	 * Used as the playlist id. Ringtone requests send it as the audio folder, and asset track-info
	 * lookups put it in front of the asset path.
	 */
	private static final String DATA_FOLDER = "Podcast17075/podcast_playlist_546688_495624_17075";
	/**
	 * Passed as a plain class name string to PlaylistBuilder.setEpisodeActivity whenever a
	 * playlist is built here.
	 */
	private static final String EPISODE_CLASS_NAME = "com.stream.murotal.alquran.Podcast17075_Episode";
	
	/**
	 * Ids shared by showDialog, onCreateDialog and onPrepareDialog. GETTING_TRACK_INFO_DIALOG is
	 * the progress step that starts a fetch, and TRACK_INFO_DIALOG shows the fetched fields.
	 */
	private static final int WARNING_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	/**
	 * Static, so it applies to every instance. When it is false, the download and
	 * download-and-play context items are never added.
	 */
	private static boolean downloadEnabled = true;
	
	/**
	 * -1 means no theme has been chosen yet. onCreate asks ActionBarHelper for one only in that
	 * case, and onStart reapplies it on each start.
	 */
	int themeId = -1;
	private static ActionBarHelper2 themeHelper = new ActionBarHelper2();
	
	private ImageView backgroundImage;
	
	/**
	 * Added to adapter positions to get playlist indexes in the context menu and list click
	 * handlers. No method assigns it, so it stays 0 and positions equal indexes.
	 */
	private int listOffset;
	
	/**
	 * The playlist on screen. It is built directly in onCreate when not expandable, and otherwise
	 * replaced by the PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts. It can be null until then,
	 * which is why most callers check it.
	 */
	Playlist playlist;
	/**
	 * Refreshed from PodcastPreferences.getDefaultPlayMode on every onStart.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
	
	/**
	 * Created once and reused by setRepeatMode, so quick repeat changes replace the text of one
	 * toast instead of queuing several.
	 */
	private Toast statusToast = null;
	
	/**
	 * True when the track resource arrays need expanding. It decides whether onCreate asks the
	 * manager or builds the list directly, and whether onRestart reloads and onStop saves. It is
	 * kept across recreation in the saved state.
	 */
	private boolean playlistIsExpandable;
	
	KeyValueCache keyValueCache;
	AudioCacheService audioCacheService;
	AudioService audioService;
	
	/**
	 * The bound flags mean a connection is live. The binding flags mean bindService was called and
	 * has not been undone, and they stop bindAudioService and onStart from binding again. onStop
	 * clears each pair after unbinding.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Set true in onRetainNonConfigurationInstance and cleared on every onPause.
	 */
	private boolean retainingInstance;
	
	// Ringtone setting via context menu option
	private boolean ringtoneEnabled = true;
	/**
	 * Each flag both adds its context menu item and guards the matching case in
	 * onContextItemSelected.
	 */
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	
	// Share button in options menu
	private boolean shareMenuEnabled = false;
	
	/**
	 * When true, the next updateListAdapter call that has both a playlist and a service may start
	 * track 0. onCreate resets it to false.
	 */
	boolean pendingAutoScroll;
	boolean blinkVisible = false;
	
	/**
	 * Created on the thread that builds the activity, which is the main thread. Track-info results
	 * are posted through it so that dialog changes run there.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Set only in onCreateOptionsMenu, and only when needRefreshAction is true.
	 * startProgressWhenReady remembers a spinner request made before the menu existed so that
	 * onCreateOptionsMenu can apply it.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	
	/**
	 * Looked up lazily by setStatusText. playTrackAt and onStop set it back to null so the next
	 * call finds the current view. statusText is kept so the title survives recreation.
	 */
	private TextView trackTitleView;
	private String statusText;
	
	/**
	 * Inflated in onCreateDialog for TRACK_INFO_DIALOG. onPrepareDialog fills it, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	
	/**
	 * Track-info state. A non-null trackInfoItem marks a fetch that is wanted or running; it is
	 * saved so the fetch can restart after recreation. The string fields are exactly what
	 * TRACK_INFO_DIALOG shows, one section each.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	TrackInfoTask2 trackInfoTask;

	/**
	 * Volatile, so a write made on another thread is visible to the UI thread. hasNewHtml compares
	 * a live-stream uri with it.
	 */
	volatile String lastBadHtml;
	
	/**
	 * The two connections are reused for every bind and unbind call. Each receiver is created and
	 * registered in onStart only while null, and unregistered and set back to null in onStop.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
	private AudioServiceReceiver audioServiceReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
	Runnable updateRunnable = new PodcastProgressUpdater4(this);
	private ProgressTimer timeBlinker = new ProgressTimer(new PodcastBlinker2(this));
	/**
	 * onStop sets it to null. POSITION_CHANGED broadcasts move it, and update the elapsed time,
	 * only while it is set.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	
	/**
	 * Checks each precondition in turn before starting SetRingtoneService: mounted external
	 * storage, a playlist, an item at a valid index, an item that is not a live stream, and, for
	 * TYPE_RINGTONE only, a phone type other than NONE. Each failure shows a toast instead. The
	 * service gets the item, the playlist id as folder, and the type.
	 */
	private void startSetRingtone(int listIndex, int ringtoneType) {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(listIndex)) {
					audioItem = playlist.getItem(listIndex);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else {
						boolean deviceHasTelephony = true;
						// Telephony is assumed present unless the manager reports PHONE_TYPE_NONE.
						// A null manager leaves the flag true.
						TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							deviceHasTelephony = false;
						}
						// Only the ringtone type is refused without telephony. Notification and
						// alarm sounds still go ahead on such a device.
						if (!deviceHasTelephony && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starts the manager's LOAD action on the shared playlist file and passes maxAge as its
	 * MAX_AGE_MILLISECS extra. The answer comes back to PlaylistManagerReceiver as PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17075.PlaylistManager.action.LOAD", null, this, Podcast17075_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * The first call creates the adapter with the playlist and whatever cache service is bound.
	 * Later calls push the current playlist into it, and the cache only when one is bound, so a
	 * null cache never replaces a good one here. It then restores the scroll and handles a pending
	 * auto-start.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// Connect new adapter to ListView
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17075);
				setListAdapter(adapter);
			}
			else {
				// Set data into existing adapter
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}
			// Restores the first visible row and its pixel offset that saveListPosition wrote.
			// With nothing saved, both default to 0, which means the top of the list.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);
			}
			// For example, a stopped service starts track 0. A service paused on this same
			// playlist is left alone so it can resume. A service paused on another playlist starts
			// track 0. The flag is cleared in every case, so the check runs once.
			if (pendingAutoScroll && playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlaylistPlaying)) {
					playTrackAt(0);
				}
				pendingAutoScroll = false;
			}
		}
	}
	
	/**
	 * Clears the pending fetch first, so onSaveInstanceState no longer saves trackInfoItem. It
	 * then posts PlaylistLoadedRunnable with the item and metadata through uiHandler.
	 */
	void showTrackInfo(AudioItem audioItem, StreamMetadata audioStream) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlaylistLoadedRunnable(this, audioItem, audioStream));
		}
	}
	
	// Fills the track info fields from the item and, for live streams, from the server metadata
	void applyTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity and means there is no server data. In
		// that case only the item title is used and the server section stays empty, and
		// onPrepareDialog hides empty sections.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, a blank line separates the item title from the song title. For
			// example, "Station" and "Song" give "Station\n\nSong" where the line separator is \n.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			// The server section has five lines: online or offline (a non-zero getStatus means
			// online), current and unique listeners, peak listeners, maximum listeners, and
			// bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked on both paths, so those dialog rows are hidden after
		// every fetch that goes through here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * True only when the cache service is bound, the uri is non-empty, and a file exists at the
	 * cache's path for that uri. Any of those failing gives false.
	 */
	boolean isDownloaded(String fromUri) {
		return audioCacheService != null && fromUri != null && fromUri.length() > 0 && new File(audioCacheService.getFilePath(fromUri)).exists();
	}
	
	/**
	 * Builds share text from the item and wraps it in the listening_to string. With a title and
	 * any of artist, album or date, the form is "Title (Artist, Album, Date) uri", and missing
	 * parts drop out with their commas. For example, title T, album A and a date give "T (A, date)
	 * uri". Without a title only the uri is used. With neither, listening_to is applied to an
	 * empty string.
	 */
	private String describeTrack(AudioItem audioItem) {
		String trackDescription = "";
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title != null && title.length() > 0) {
				String trackArtist = audioItem.getArtist();
				String trackAlbum = audioItem.getAlbum();
				String trackDate = audioItem.getDate();
				boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
				boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
				boolean hasDate = trackDate != null && trackDate.length() > 0;
				if (hasArtist || hasAlbum || hasDate) {
					String info = "";
					info += title;
					info += " (";
					if (hasArtist) {
						info += trackArtist;
						if (hasAlbum) {
							info += ", " + trackAlbum;
						}
						if (hasDate) {
							// The date string goes through DateParser and is shown as an
							// abbreviated date in the device locale. The same three steps repeat
							// in each branch that has a date.
							Date stampDate = DateParser.parse(trackDate);
							String dateText = DateUtils.formatDateTime(this, stampDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
							info += ", " + dateText;
						}
					}
					else {
						if (hasAlbum) {
							info += trackAlbum;
							if (hasDate) {
								Date stampDate = DateParser.parse(trackDate);
								String dateText = DateUtils.formatDateTime(this, stampDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								info += ", " + dateText;
							}
						}
						else {
							if (hasDate) {
								Date stampDate = DateParser.parse(trackDate);
								String dateText = DateUtils.formatDateTime(this, stampDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								info += dateText;
							}
						}
					}
					info += ")";
					title = info;
				}
				// The title is non-empty at this point, so a space always separates it from the
				// uri.
				if (title.length() > 0) {
					title += " ";
				}
				title += audioItem.getUri();
				trackDescription = title;
			}
			else {
				title = audioItem.getUri();
				if (title != null && title.length() > 0) {
					trackDescription = audioItem.getUri();
				}
			}
		}
		String txt = getString(R.string.listening_to, trackDescription);
		return txt;
	}
	
	/** Shows the elapsed time of the playing track. */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/** Checks the cache state of the playlist's tracks in the background. */
	void startCacheTask() {
		// Stored in the field so that onStop cancels the most recent task.
		cacheLoadTask = new CacheRefreshTask5(this);
		cacheLoadTask.execute();
	}

	/** Forgets the track info fetch: no task and no item are pending any more. */
	void clearTrackInfoTask() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/** A newly filled track info dialog opens scrolled to its top. */
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	/** Stops the blinking of the elapsed time. */
	void stopTimeBlinker() {
		timeBlinker.stop();
	}

	/**
	 * The text is stored before the view lookup, so onSaveInstanceState keeps it even when the
	 * layout has no track_title view.
	 */
	void setStatusText(String value) {
		statusText = value;
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(value);
		}
	}

	/**
	 * Applies the mode to both the service and the playlist so they agree. It saves the mode's
	 * enum name under REPEAT_MODE in the preferences file named after SoundBoardActivity. A
	 * non-empty message is shown as a toast, and the options menu passes null to change the mode
	 * without one.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// Save repeat mode to shared preferences
		SharedPreferences sharedPreferences = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes the preferences before returning, so the mode is saved even if the
				// activity is killed right after.
				prefsEditor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				if (statusToast == null) {
					statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (statusToast != null) {
					statusToast.setText(message);
					statusToast.show();
				}
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager type constants to their label strings. Any other value throws
	 * IllegalArgumentException, so callers must pass one of those three.
	 */
	private String getRingtoneTypeLabel(int type) {
		String value = null;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				value = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				value = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				value = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return value;
	}
	
	/**
	 * Returns false for null and for a value equal to lastBadHtml. onPrepareDialog uses it to
	 * decide whether to fetch a live stream's metadata or show empty metadata right away.
	 */
	boolean hasNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * Moves the playlist's current index even when no service is bound. With a bound service, it
	 * hands over and syncs the playlist, marks the action as user-initiated, and sends the
	 * service's play action with TRACK_INDEX. The item comes from the adapter, so the adapter must
	 * already exist.
	 */
	void playTrackAt(int listIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(listIndex);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", listIndex);
				if (audioCacheService != null) {
					String fromUri = audioItem.getUri();
					// The cache keeps a position per uri. Values of 0 or more are sent as SEEK_TO,
					// so a stored 0 still sends a seek to the start, and a negative value sends no
					// seek.
					int seekTo = audioCacheService.getInt(fromUri);
					if (seekTo >= 0) {
						intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
					}
				}
				startService(intent);
				// Forces setStatusText to look up the title view again after playback starts.
				trackTitleView = null;
				// When not bound yet, binds with the same play intent so the activity gets a
				// connection to the service it just started.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, playerConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}
	
	// Hands the loaded playlist to the audio service, keeping its current track when the tracks match
	private void syncServicePlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service already holds this exact playlist object, only its player state
				// is copied. Otherwise the loaded list must match the service's list, or the
				// method returns without touching the service.
				if (oldPlaylist != playlist) {
					if (!oldPlaylist.matches(loadedPlaylist)) {
						return;
					}
					int oldTrackIndex = oldPlaylist.getCurrentIndex();
					// The old index is trusted only if it still points at the item the service is
					// playing. Otherwise the playing item is looked up in the loaded list, first
					// as an item and then by uri, giving -1 when it is absent.
					if (oldTrackIndex == -1 || !audioService.getCurrentItem().isSameAs(oldPlaylist.getItem(oldTrackIndex))) {
						AudioItem oldCurrentItem = audioService.getCurrentItem();
						if (oldCurrentItem != null) {
							oldTrackIndex = loadedPlaylist.indexOf(oldCurrentItem);
							if (oldTrackIndex == -1) {
								oldTrackIndex = loadedPlaylist.indexOfUri(oldCurrentItem.getUri());
							}
						}
						else {
							oldTrackIndex = -1;
						}
					}
					// An invalid index such as -1 leaves the loaded list's own current index
					// unchanged.
					if (loadedPlaylist.isValidIndex(oldTrackIndex)) {
						loadedPlaylist.setCurrentIndex(oldTrackIndex);
					}
				}
				// Copies the service's playing or paused state into the new list so its rows show
				// the right state after the swap.
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.syncPlaylist();
		}
	}
	
	/**
	 * Builds a playlist with this screen's id, the shuffle mode from getPlayOrder and repeat off,
	 * without track data, and publishes it through setCurrentPlaylist. It then asks the manager to
	 * expand it from the four track resource arrays and save the result to the playlist file. The
	 * spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17075.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17075_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setId(DATA_FOLDER).setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity(EPISODE_CLASS_NAME).build();
		boolean populated = false;
		if (playlist != null) {
			Podcast17075_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17075_track_files);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17075_track_titles);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17075_track_descriptions);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17075_track_types);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			populated = true;
			showRefreshProgress();
		}
		// When the builder returns null, no request is sent. The user sees a toast and the list is
		// redrawn with the existing playlist.
		if (!populated) {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Order of precedence: the playlist's shuffle mode, then the service's, then SEQUENTIAL when
	 * neither exists.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode value = null;
		if (value == null) {
			if (playlist != null) {
				value = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				value = audioService.getShuffleMode();
			}
			else {
				value = ShuffleMode.SEQUENTIAL;
			}
		}
		return value;
	}
	
	/**
	 * Saves the first visible row and its top offset into this activity's private preferences; the
	 * offset is 0 when the list has no child views. With a playlist it also saves the player state
	 * name and current index. updateListAdapter reads back only the first two.
	 */
	private void saveListPosition() {
		// Get current list position
		int firstVisible = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	    
	    // Save list position to shared preferences (activity only)
	    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
	    if (preferences != null) {
	    	SharedPreferences.Editor prefsEditor = preferences.edit();
	    	if (prefsEditor != null) {
	    		prefsEditor.putInt("listIndex", firstVisible);
	    		prefsEditor.putInt("listTop", top);
	    		if (playlist != null) {
	    			prefsEditor.putString("playerState", playlist.getPlayerState().name());
	    			prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
	    		}
	    		prefsEditor.commit();
	    	}
		}
	}

	/**
	 * True when the service's playlist matches this one, whether or not audio is actually playing.
	 * The receivers and the prev and next buttons use it to decide whether to control the service
	 * or only the list.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * With an active service, the text is listening_to around the now-playing text, skipped when
	 * empty or equal to no_track, followed by the current item's uri. Without an active service,
	 * it describes the playlist's current item. Empty text falls back to listening_to around the
	 * screen title.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += audioItem.getUri();
			}
		}
		else {
			int i = playlist != null ? playlist.getCurrentIndex() : -1;
			if (i != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				trackTitle = describeTrack(audioItem);
			}
			else {
				trackTitle = "";
			}
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return intent;
	}

	/**
	 * Before onCreateOptionsMenu runs there is no item, so the request is stored and
	 * onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}
	
	/**
	 * Always clears the pending flag, so a later menu rebuild does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
	}
	
	/**
	 * The intent carries only the file name. The playlist itself is published through the
	 * manager's setCurrentPlaylist just before the SAVE request starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17075.PlaylistManager.action.SAVE", null, this, Podcast17075_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast17075_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Does nothing while a bind is live or pending. The PLAYER_TYPE extra 2 is the same value this
	 * class sends with its play intents.
	 */
	final void bindAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent audioIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(audioIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hooks run before super, while the activity is still in place.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Switches between SEQUENTIAL and SHUFFLE based on getPlayOrder. Only the playlist
				// is changed, and the toast shows even when there is no playlist.
				String message = null;
				ShuffleMode shuffleMode = getPlayOrder();
				ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					newMode = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				}
				else {
					newMode = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				if (playlist != null) {
					playlist.setShuffleMode(newMode);
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the current mode from
				// the playlist, or OFF without one. setRepeatMode shows each step's toast.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean success = false;
		
		int contextId = item.getItemId();
		
		// Menu item ids are adapter positions set in onCreateContextMenu, and listOffset is added
		// back here. Group ids must stay in step with the menu.add calls there: 1 ringtone,
		// 2 notification sound, 3 alarm sound, 4 share, 6 track info, 11
		// download and play, 12 download, 13 cancel, 14 stream, 15 play, 16 pause, 17 stop, 18
		// rewind, 19 delete.
		if (contextId != -1) {
			// For example, position 3 with offset 0 acts on playlist index 3. Every known group
			// returns true even when its guards let nothing happen, and unknown groups go to the
			// superclass.
			int listIndex = listOffset + contextId;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						startSetRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						startSetRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundEnabled) {
						startSetRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							// Share builds its text with describeTrack for the chosen row, not the
							// playing track, and falls back to the screen title when that text is
							// empty.
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null) {
								String trackDescription = describeTrack(audioItem);
								String trackTitle = trackDescription;
								if (trackTitle.length() == 0) {
									trackTitle = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							// Setting trackInfoItem before showDialog matters, because
							// onPrepareDialog for GETTING_TRACK_INFO_DIALOG reads it to choose and
							// start the fetch.
							boolean fromStream = audioItem.getTrackType().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							// Download-and-play goes through the bound cache's requestDownload.
							// When the cache is unbound, it sends a DOWNLOAD intent with AUTOPLAY
							// true instead. The DOWNLOADED or ALREADY_IN_CACHE broadcast then
							// starts playback. Live streams and items that can't be downloaded are
							// skipped.
							boolean enabledAudio = audioItem.isDownloadable();
							if (enabledAudio && !audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) audioCacheService.requestDownload(audioItem.getUri(), false, true);
								else {
									Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							// Same as download-and-play, but requestDownload gets false as its
							// last argument and the intent carries AUTOPLAY false, so no playback
							// follows.
							boolean enabledAudio = audioItem.isDownloadable();
							if (enabledAudio && !audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) audioCacheService.requestDownload(audioItem.getUri(), false, false);
								else {
									Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 13:
					// Cancel needs the bound cache; there is no intent fallback as there is for
					// download and delete.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					// Stream and play both go through playTrackAt. How the audio is fetched is up
					// to the service and the cache state.
					playTrackAt(listIndex);
					break;
				case 15:
					playTrackAt(listIndex);
					break;
				case 16:
					// Pause acts only when this row is the current index of the playlist the
					// service is playing. In any other case nothing is sent.
					if (audioService != null && playlist != null) {
						boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
						boolean isTrackPlaying = isPlaylistPlaying && playlist.isCurrentIndex(listIndex);
						if (isTrackPlaying) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					// Stop follows the same rule as pause: only the current row of the playlist
					// the service is playing.
					if (audioService != null && playlist != null) {
						boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
						boolean isTrackPlaying = isPlaylistPlaying && playlist.isCurrentIndex(listIndex);
						if (isTrackPlaying) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 18:
					// On the playing row, rewind seeks the service to 0 and, when the cache is
					// bound, zeroes the stored position. On other rows it only zeroes the stored
					// position, which needs the cache. The list redraws whenever either happened,
					// so the rewind menu item disappears.
					if (audioService != null && playlist != null) {
						boolean touched = false;
						boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
						boolean isTrackPlaying = isPlaylistPlaying && playlist.isCurrentIndex(listIndex);
						if (isTrackPlaying) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getUri(listIndex), 0);
							}
							touched = true;
						}
						else {
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getUri(listIndex), 0);
								touched = true;
							}
						}
						if (touched) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					// Delete removes the cached copy through the bound cache or, when unbound, by
					// a DELETE intent. The DELETED broadcast then toasts if the uri is in this
					// playlist.
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							}
							else {
								Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			success = true;
		}
		else {
			success = super.onContextItemSelected(item);
		}
		
		return success;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the theme, context menu and background, restores the saved state, and then gets
		// a playlist in one of three ways: wait for a manager that is already working, ask the
		// manager to load, or build directly from the resource arrays.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		View v = null;
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17075_background_image);
		}
		v = findViewById(R.id.background_frosting);
		if (v != null) {
			v.setBackgroundColor(0x7f333333);
		}
		
		boolean restoringTrackInfo = false;
		
		// Reads back what onSaveInstanceState wrote, under the same keys. A saved trackInfoItem
		// marks a pending fetch and sets restoringTrackInfo, which changes the load age below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingAutoScroll = false;
		// A manager that is already loading or expanding will broadcast its result, so no second
		// request is sent. On a fresh start only the expandable flag and the refresh action are
		// set, and the spinner shows when it is expanding.
		if (!Podcast17075_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17075_track_types, R.array.Podcast17075_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAge = 0L;
				// maxAge is 0 while track info is shown or being restored, and otherwise
				// DAY_IN_MILLIS, which is 86,400,000 ms.
				if (!showingTrackInfo && !restoringTrackInfo) {
					maxAge = DateUtils.DAY_IN_MILLIS;
				}
				loadPlaylist(maxAge);
			}
			else {
				// The non-expandable list is built synchronously from the four resource arrays, so
				// the adapter can be set right away.
				playlist = new PlaylistBuilder(this).setId(DATA_FOLDER).setTracks(this, R.array.Podcast17075_track_files, R.array.Podcast17075_track_titles, R.array.Podcast17075_track_descriptions, R.array.Podcast17075_track_types).setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF).setEpisodeActivity(EPISODE_CLASS_NAME).build();
				updateListAdapter(listView);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17075_track_types, R.array.Podcast17075_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Podcast17075_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ThemeHelper.apply(this);
		
		// Save current rotation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Each item uses the group id that onContextItemSelected dispatches on, and the adapter
		// position as its item id. Playback and cache items need a bound cache service. Track info
		// and the enabled ringtone, notification, alarm and share items are added for any valid
		// index.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Get track selected and its list index
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int menuOffset = adapterInfo.position;
		int listIndex = listOffset + menuOffset;

		if (playlist != null && playlist.isValidIndex(listIndex)) {
			AudioItem audioItem = playlist.getItem(listIndex);
			if (audioItem != null) {
				String name = audioItem.getTitle();
				menu.setHeaderTitle(name);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (audioCacheService != null) {
				boolean isPlaylistPlaying = false;
				if (audioService != null && playlist != null) {
					isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				}
				boolean isPlayingTrack = false;
				if (playlist != null) {
					isPlayingTrack = isPlaylistPlaying && playlist.isCurrentIndex(listIndex);
				}
				// Streaming and download choices appear only for downloadable, remote items whose
				// cache entry isCached does not flag. Every other item takes the play, pause and
				// stop branch below.
				if (audioItem != null && audioItem.isDownloadable() && !audioItem.isAsset() && !audioCacheService.isCached(audioItem.getUri())) {
					// Cache and play track
					if (downloadEnabled) {
						String fromUri = audioItem.getUri();
						boolean enableDownload = false;
						if (audioCacheService != null) {
							CacheState cacheState = audioCacheService.getObject(fromUri);
							enableDownload = cacheState != CacheState.QUEUED
									&& cacheState != CacheState.DOWNLOADING
									&& cacheState != CacheState.DOWNLOADED
									&& cacheState != CacheState.PLAYING;
						}
						if (enableDownload) {
							if (audioCacheService.getObject(audioItem.getUri()) != CacheState.STREAMING) {
								menu.add(11, adapterInfo.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, adapterInfo.position, 0, R.string.audio_context_menu_download);
						}
					}
					
					// Cancel is offered only while the cache reports DOWNLOADING for this uri.
					boolean enableCancel = false;
					String fromUri = audioItem.getUri();
					if (audioCacheService != null) {
						enableCancel = audioCacheService.getObject(fromUri) == CacheState.DOWNLOADING;
					}
					if (enableCancel) {
						menu.add(13, adapterInfo.position, 0, R.string.audio_context_menu_cancel_download);
					}
					
					// Stream is hidden while the uri is streaming, downloading, downloaded or
					// playing.
					boolean enableStream = false;
					fromUri = audioItem.getUri();
					if (audioCacheService != null) {
						CacheState cacheState = audioCacheService.getObject(fromUri);
						enableStream = cacheState != CacheState.STREAMING
								&& cacheState != CacheState.DOWNLOADING
								&& cacheState != CacheState.DOWNLOADED
								&& cacheState != CacheState.PLAYING;
					}
					if (enableStream) {
						menu.add(14, adapterInfo.position, 0, R.string.audio_context_menu_stream);
					}
					// For remote items the service's live state decides: pause while playing; stop
					// while playing or paused; rewind only when its position is above 0. Other
					// rows offer rewind when a stored position above 0 exists.
					if (isPlayingTrack && audioService.isPlaying()) {
						menu.add(16, adapterInfo.position, 0, R.string.audio_context_menu_pause);
					}
					if (isPlayingTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, adapterInfo.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else {
						// Add rewind menu choice if a saved position exists
						if (audioCacheService.getInt(audioItem.getUri()) > 0) {
							menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
				}
				else {
					// For cached or local items the playlist's player state decides. Play is
					// offered unless this is the row currently playing. Pause shows while playing
					// or preparing, and stop unless stopped. Rewind shows when the service
					// position is above 0.
					PlayerState state = playlist.getPlayerState();
					if (!isPlayingTrack || state != PlayerState.Playing) {
						menu.add(15, adapterInfo.position, 0, R.string.audio_context_menu_play);
					}
					if (isPlayingTrack) {
						if (state == PlayerState.Playing || state == PlayerState.Preparing) {
							menu.add(16, adapterInfo.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(17, adapterInfo.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else {
						// Add rewind menu choice if a saved position exists
						if (audioCacheService.getInt(audioItem.getUri()) > 0) {
							menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					
					// Enable delete if item has cached copy
					if (audioItem != null && audioCacheService.isCached(audioItem.getUri())) {
						menu.add(19, adapterInfo.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			
			// Track info is offered for every valid row, including rows with a null item, whose
			// fetch then ends in UnableToGetInfoRunnable2.
			menu.add(6, adapterInfo.position, 0, R.string.track_info_dialog_title);
			if (ringtoneEnabled) {
				menu.add(1, adapterInfo.position, 0, R.string.ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, adapterInfo.position, 0, R.string.notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, adapterInfo.position, 0, R.string.alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs once per id, and showDialog reuses the dialog afterwards. onPrepareDialog refreshes
		// the dialog on every show, so the info view is kept in trackInfoView.
		Dialog dialog = null;
		switch (id) {
			case WARNING_DIALOG:
				dialog = DialogFactory.create(this);
				break;
			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
					.setOnCancelListener(new DialogCancelListener5(this))
					.create();
				break;
			case GETTING_TRACK_INFO_DIALOG:
				// An indeterminate progress dialog. Its cancel listener gets the activity so that
				// backing out can end the running fetch.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener4(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					Intent intent = createShareIntent();
					provider.a(intent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(menuInflater, menu, true);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView parent, View view, int position, long id) {
		// Open the episode screen for the tapped track
		int listPosition = listOffset + position;
		if (listPosition >= 0) {
			Intent intent = new Intent(this, Podcast17075_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", listPosition);
			Podcast17075_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(parent, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.preferences:
				Intent preferencesIntent = new Intent(this, PodcastPreferences.class);
				startActivity(preferencesIntent);
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
					int currentTrackIndex = playlist.getCurrentIndex();
					if (!isPlaylistPlaying || currentTrackIndex == -1) {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, Podcast17075_Episode.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("TRACK_INDEX", currentTrackIndex);
						Podcast17075_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				ShuffleMode mode = ShuffleMode.SHUFFLE;
				break;
			case R.id.shuffle_mode_off:
				mode = ShuffleMode.SEQUENTIAL;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				if (shareIntent != null) startActivity(shareIntent);
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
		}
		
		// Call parent method if menu option callback not handled
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		
		saveListPosition();

		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						// An empty or null title shows the track_has_no_title string instead of a
						// blank line.
						titleText.setText(getString(R.string.track_has_no_title));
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
				}
				else {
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
				}
				else {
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
				}
				else {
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
				}
				else {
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
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the scroll view's message queue, so it runs
							// after this method returns rather than during preparation.
							scrollView.post(new ScrollRunnable6(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) descriptionText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == GETTING_TRACK_INFO_DIALOG) {
			// Picks the fetch by item kind. Live streams use MetadataTask, or empty metadata when
			// hasNewHtml rejects the uri. Assets use MetadataLoadTask on an asset file descriptor,
			// and other items use StreamLoadTask. Each task is stored in trackInfoTask so
			// onDestroy can cancel it.
			if (trackInfoItem != null) {
				final AudioItem audioItem = trackInfoItem;
				if (audioItem.getTrackType().isLiveStream()) {
					if (hasNewHtml(audioItem.getUri())) {
						trackInfoItem = audioItem;
						final ItemLoadListener listener = new ItemLoadListener(this, audioItem);
						MetadataTask metadataTask = new MetadataTask(listener);
						trackInfoTask = metadataTask;
						metadataTask.execute(new String[] { audioItem.getUri() });
					}
					else {
						showTrackInfo(audioItem, StreamMetadata.empty());
					}
				}
				else {
					trackInfoItem = audioItem;
					final TrackInfoLoadListener listener = new TrackInfoLoadListener(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(listener);
						trackInfoTask = loadTask;
						try {
							// The asset path is the item uri, with the playlist id and "/" in
							// front when the id is non-empty. For example, id P and uri a.mp3 give
							// P/a.mp3.
							String fullPath = audioItem.getUri();
							String folder = playlist != null ? playlist.getId() : null;
							if (folder != null && !"".equals(folder)) {
								fullPath = folder + "/" + fullPath;
							}
							AssetFileDescriptor afd = getAssets().openFd(fullPath);
							loadTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable4(this, audioItem));
							}
						}
					}
					else {
						StreamLoadTask streamTask = new StreamLoadTask(listener);
						trackInfoTask = streamTask;
						streamTask.execute(new String[] { audioItem.getUri() });
					}
				}
					
			}
			else {
				// With no pending item, UnableToGetInfoRunnable2 is posted instead of starting a
				// fetch.
				if (uiHandler != null) uiHandler.post(new UnableToGetInfoRunnable2(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaylistPlaying = playlist.matches(audioService.getPlaylist());
				int currentTrackIndex = playlist.getCurrentIndex();
				item.setVisible(isPlaylistPlaying && currentTrackIndex != -1);
			}
			else {
				item.setVisible(false);
			}
		}
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistIsExpandable) {
			ActivityHooks.onRestart();
            PlaylistStatus expanderState = Podcast17075_PlaylistManager.readStatus(this);
			if (expanderState == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (expanderState == PlaylistStatus.SAVED) {
				long maxAge = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAge);
			}
		}
	}
	
	/**
	 * The list's scroll state, carried from onRestoreInstanceState to onResume and then cleared so
	 * it is applied once.
	 */
	private Parcelable listState;
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Save list state in case it can't be restored this early in activity lifecycle
		listState = inState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set true whenever the superclass is asked to retain an instance across a configuration
		// change.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		listState = getListView().onSaveInstanceState();
		savedState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedState.putString("LastBad7Html", lastBadHtml);
		savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedState.putString("TrackInfoTitle", trackInfoTitle);
		savedState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedState.putString("TrackInfoArtist", trackInfoArtist);
		savedState.putString("TrackInfoYear", trackInfoYear);
		savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedState.putString("TrackInfoDescription", trackInfoDescription);
		
		savedState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		savedState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		
		bindAudioService();
		
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			// audioCacheBinding is set before bindService, so a second onStart before the
			// connection arrives does not bind again.
			Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
		}
		
		if (audioCacheReceiver == null) {
			// The filter lists the actions the cache receiver tests. An action handled in
			// onReceive must also be added here, or it never arrives.
			IntentFilter cacheFilter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, cacheFilter);
			}
		}
		if (audioServiceReceiver == null) {
			// These five actions are the ones AudioServiceReceiver tests. It ignores all of them
			// unless the service plays this playlist.
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistIsExpandable) {
			if (!Podcast17075_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		
		// Service stuff
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		// The cast assumes the adapter is the PlaylistAdapter set in updateListAdapter, or null
		// when none was set.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCache(null);
		}
		if (audioCacheBound) {
			unbindService(cacheConnection);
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
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * The latest cache refresh task. startCacheTask and the LOADED broadcast replace it, and
	 * onStop cancels it.
	 */
	CacheRefreshTask5 cacheLoadTask;
	
	/**
	 * A static class that holds the activity explicitly. It is registered only between onStart and
	 * onStop, so it runs only while the activity is started.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast17075 activity;
		
		public AudioCacheServiceReceiver(Podcast17075 value) {
			super();
			activity = value;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Podcast17075 activity = this.activity;
			String action = intent.getAction();
			if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				int trackIndex = -1;
				if (fromUri != null && fromUri.length() > 0) {
					if (activity.playlist != null) {
						trackIndex = activity.playlist.indexOfUri(fromUri);
					}
					if (trackIndex != -1) {
						boolean autoStart = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
						if (autoStart) {
							if (activity.audioService != null) {
								activity.audioService.setPlaylist(activity.playlist);
								activity.audioService.syncPlaylist();
								activity.audioService.setUserInitiated(true);
							}
							Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity, AudioService.class);
							playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
							playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
							activity.startService(playIntent);
							activity.bindAudioService();
						}
					}
				}
			}
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					int listIndex = -1;
					if (activity.playlist != null) {
						listIndex = activity.playlist.indexOfUri(fromUri);
					}
					if (listIndex != -1) {
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
				// Only this screen's cache file triggers a new refresh task and a redraw. Other
				// cache files are ignored.
				if (filename != null && filename.equals(CACHE_FILENAME)) {
					activity.cacheLoadTask = new CacheRefreshTask5(activity);
					if (activity.cacheLoadTask != null) {
						activity.cacheLoadTask.execute();
					}
					
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)) {
				// Nothing to do
			}
			else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (errorMessage != null && errorMessage.length() > 0) {
					Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast17075 activity;
		
		public AudioServiceReceiver(Podcast17075 value) {
			super();
			activity = value;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only react to broadcasts while this playlist is the one being played
			if (!activity.isPlaylistPlaying()) {
				return;
			}
			
			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				int playerTypeCode = intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
				// Progress is applied only while seekBar is set. The time text formats the same
				// value with TimeFormatter.formatMillis.
				if (activity.seekBar != null) {
					int progress = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(progress);
					
					if (activity.currentTimeView == null) {
						activity.currentTimeView = (TextView) activity.findViewById(R.id.time_current);
					}
					if (activity.currentTimeView != null) {
						activity.currentTimeView.setText(TimeFormatter.formatMillis(progress));
					}
				}
			}
			
			else if ("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			
			else if ("com.stream.murotal.alquran.broadcast.TRACK_CHANGED".equals(action)) {
			}
			
			else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
				// Error text replaces the track title through setStatusText, so it is also saved
				// across recreation.
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setStatusText(errorMessage);
				}
			}
		}
	}
	
	/**
	 * LOADED and EXPANDED install the manager's current playlist with repeat OFF and the current
	 * shuffle mode. They then sync the service, refresh the list and rebuild the menu. Only LOADED
	 * saves again, and only EXPANDED hides the spinner. NOT_LOADED falls back to expanding.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast17075 activity;
		
		public PlaylistManagerReceiver(Podcast17075 value) {
			super();
			activity = value;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if ("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Whether the service was playing the previous version of this playlist
				boolean serviceUsesPlaylist = true;
				// By operator precedence, the flag is false with no service, or when the service
				// holds a different playlist. A service holding a null playlist still counts as
				// using this one and receives the new list below.
				if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
					serviceUsesPlaylist = false;
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				// Read before the swap, so the old playlist's shuffle mode carries over to the
				// loaded one.
				ShuffleMode shuffleMode = activity.getPlayOrder();
				Playlist loadedPlaylist = Podcast17075_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.savePlaylist();
					if (serviceUsesPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					activity.invalidateOptionsMenu();
				}
			}
			
			else if ("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load, such as a missing or too old saved file, rebuilds the playlist
				// through expansion.
				activity.expandPlaylist();
			}
			
			else if ("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			
			else if ("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Whether the service was playing the previous version of this playlist
				boolean serviceUsesPlaylist = true;
				if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist)) {
					serviceUsesPlaylist = false;
				}
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getPlayOrder();
				Playlist loadedPlaylist = Podcast17075_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					if (serviceUsesPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					activity.invalidateOptionsMenu();
				}
				activity.hideRefreshProgress();
			}
			
			else if ("com.stream.murotal.alquran.Podcast17075.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must name a PlaylistStatus constant, because valueOf throws
					// IllegalArgumentException on anything else. Only ERROR_EXPANDING hides the
					// spinner.
					PlaylistStatus errorState = PlaylistStatus.valueOf(status);
					switch (errorState) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}
	
	/**
	 * Receives the result broadcasts of the SetRingtoneService that startSetRingtone starts. Its
	 * filter in onStart lists the same two actions.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast17075 activity;
		
		public SetRingtoneReceiver(Podcast17075 value) {
			super();
			activity = value;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			}
			else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}
}
