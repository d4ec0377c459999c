/*
 * Shows one podcast's tracks as a list and drives playback, caching, ringtone setting and
 * track-info lookups for them. When the podcast is not expandable, the playlist is built straight
 * from resource arrays. Otherwise Podcast17059_PlaylistManager is asked by intent to load, expand
 * or save it and answers by broadcast, after which the receivers install the list and hand it to
 * the bound AudioService. onStart binds AudioService and AudioCacheService and registers four
 * receivers, and onStop saves, unbinds and unregisters them, so the service fields start null and
 * are checked before use. Context-menu entries encode the action as the menu group id and the list
 * position as the item id.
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

public class Podcast17059
		extends
			SherlockListActivity
		implements
			View.OnClickListener {
	/**
	 * Stays -1 until onCreate resolves the theme; the value is passed to the action bar helpers
	 * and title lookups.
	 */
	int themeIndex = -1;
	/**
	 * Shared by all instances; supplies the action bar icon in onCreate.
	 */
	private static ActionBarHelper2 styleResolver = new ActionBarHelper2();
	/**
	 * When false, the context menu leaves out the download entries.
	 */
	private static boolean allowCacheDownload = true;
	private PlayMode playerType = PlayMode.STREAM;
	/**
	 * Created on first use by setRepeatMode, so each new message replaces the text of one shared
	 * toast.
	 */
	private Toast toast = null;
	/**
	 * Whether audioServiceConnection is bound; onStop unbinds only when this is true.
	 */
	boolean serviceBound = false;
	/**
	 * Set when a bind is requested, so startAudioService does not issue a second bindService
	 * before the first completes; onStop clears it.
	 */
	private boolean bindPending = false;
	/**
	 * Bound audio service, null at first and again after onDestroy; callers check it for null
	 * first.
	 */
	AudioService audioService;
	private int lastRotation = -1;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private Podcast17059$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Set when the cache bind is requested; together with cacheServiceBound it keeps onStart from
	 * binding twice, and onStop clears both.
	 */
	private boolean cacheServiceBinding;
	boolean cacheServiceBound;
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection2(this);
	private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17059Blinker(this));
	Runnable updateRunnable = new RefreshRunnable(this);
	AudioCacheService audioCacheService;
	private Podcast17059$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17059$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17059$PlaylistManagerReceiver playlistReceiver;
	private ImageView backgroundImage;
	/**
	 * Playlist shown in the list; null until built or loaded, and replaced by the playlist
	 * receiver after the manager loads or expands one.
	 */
	Playlist playlist;
	/**
	 * Feature switches read when building and handling the context and options menus; all start
	 * true.
	 */
	private boolean allowRingtone = true;
	private boolean allowNotification = true;
	private boolean allowAlarm = true;
	private boolean allowShare = true;
	private boolean allowShareAction = true;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	KeyValueCache playlistListener;
	private String statusText;
	private boolean retainingConfig;
	/**
	 * Added to list positions to turn them into playlist indexes in the menu and click handlers.
	 */
	private int listOffset;
	/**
	 * When set, refreshListAdapter starts track 0 if the service is idle; onCreate clears it.
	 */
	boolean autoSeekPending;
	/**
	 * Whether the manager builds the playlist; it decides loading in onCreate, reloading in
	 * onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu shows the
	 * spinner once the item is found.
	 */
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;
	boolean blinkVisible = false;
	/**
	 * Background lookup for the track-info dialog; onDestroy cancels it and a posted result or
	 * error clears it.
	 */
	TrackInfoTask2 pendingTask;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Compared with a live stream's URI by hasNewHtml; kept across recreation under the
	 * LastBad7Html key.
	 */
	volatile String lastHtml;
	TextView currentTimeView;
	/**
	 * Track-info dialog state; these fields are saved in onSaveInstanceState and restored in
	 * onCreate so the dialog survives recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private TextView titleView;
	/**
	 * The audio receiver moves it to each reported position; onStop drops the reference.
	 */
	SeekBar seekBar;
	/**
	 * Running cache status task; onStop cancels it.
	 */
	EpisodeStatusTask cacheLoadTask;

	/**
	 * Builds share text for one item: the title, then the non-empty album, artist and formatted
	 * date in parentheses separated by commas, then a space and the URI, all wrapped in the
	 * listening_to string. For example, title T, album A, artist R and no year give "T (A, R)
	 * uri". Without a title only the URI is used, and a null item leaves the text inside
	 * listening_to empty.
	 */
	private String describeItem(final AudioItem item) {
		String description = "";
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					title += " ("; //$NON-NLS-1$
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist; //$NON-NLS-1$
						}
						if (hasYear) {
							// The year string is parsed by DateParser and shown as an abbreviated
							// date in the device's date format.
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasYear) {
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasYear) {
						title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")"; //$NON-NLS-1$
				}
				description = title;
				if (description.length() > 0) {
					description += " "; //$NON-NLS-1$
				}
				description += item.getUri();
			} else {
				String name = item.getUri();
				if ((name != null) && (name.length() > 0)) {
					description = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the track is not a live stream, and shows a toast for the first check that fails. When all
	 * pass, it starts SetRingtoneService with the item, the playlist id as folder and the ringtone
	 * type.
	 */
	private void setAsRingtone(final int index, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG)
								.show();
					} else {
						// Defaults to true when there is no TelephonyManager. PHONE_TYPE_NONE
						// means the device has no telephony radio, and then only ringtones are
						// refused, not notification or alarm sounds.
						boolean onTelephoneNetwork = true;
						TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (mgr != null) {
							onTelephoneNetwork = (mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						}
						if (!onTelephoneNetwork && (type == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item); //$NON-NLS-1$
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId()); //$NON-NLS-1$
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type); //$NON-NLS-1$
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the manager service to load the saved playlist file, passing the maximum age in
	 * milliseconds; the result arrives later as LOADED or NOT_LOADED through playlistReceiver.
	 */
	private void loadPlaylist(long expireAge) {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17059.PlaylistManager.action.LOAD", null, this, Podcast17059_PlaylistManager.class); //$NON-NLS-1$
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17059_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", expireAge); //$NON-NLS-1$
		startService(intent);
	}

	/**
	 * Creates the adapter on first use; otherwise points it at the current playlist and, when
	 * bound, at the cache service. It then scrolls back to the row and pixel offset that
	 * savePosition stored, and settles a pending auto-start.
	 */
	void refreshListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17059));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				// scroll to the list position it was at
				int index = state.getInt("listIndex", 0); //$NON-NLS-1$
				int top = state.getInt("listTop", 0); //$NON-NLS-1$
				getListView().setSelectionFromTop(index, top);
			}
			if (autoSeekPending && (playlist != null) && (audioService != null)) {
				boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
				// Starts track 0 only when the service is stopped, or is paused on another
				// playlist; a paused track of this playlist is left for the user to resume. The
				// flag is cleared either way.
				if (audioService.isStopped() || (audioService.isPaused() && !playlistIsPlaying)) {
					playTrack(0);
				}
				autoSeekPending = false;
			}

		}
	}

	/***************************************************************************
	 * Fills the track info fields from the given item and its stream metadata.
	 **************************************************************************/
	void setTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// Compared by identity with the shared empty instance, which postTrackInfo receives when
		// no fresh lookup was needed.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
			if (metadata.getSongTitle().length() > 0) {
				// The stream's current song goes two line breaks below the item's title, for
				// example "Episode", a blank line, then "Song".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from a non-zero status, then current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = ""; //$NON-NLS-1$
		}
		// This path gives no artist, album or year, so onPrepareDialog hides those sections of the
		// dialog.
		trackInfoArtist = ""; //$NON-NLS-1$
		trackInfoAlbum = ""; //$NON-NLS-1$
		trackInfoYear = ""; //$NON-NLS-1$
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Marks the lookup as finished by clearing the pending task and item, then posts the result to
	 * the main thread in a TrackInfoRunnable.
	 */
	void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		pendingTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackInfoRunnable(this, item, metadata));
		}
	}

	/** Forgets the track info lookup: no task and no item are pending any more. */
	void resetTrackInfo() {
		pendingTask = null;
		trackInfoItem = null;
	}

	/** A newly filled track info dialog opens scrolled to its top. */
	void updateTrackInfoView() {
		trackInfoScrollY = 0;
	}

	/** Stops the blinking of the elapsed time. */
	void stopTimeBlinker() {
		timeBlinker.stop();
	}

	/**
	 * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in the
	 * SoundBoardActivity preference file with a synchronous commit, and shows the message unless
	 * it is null or empty.
	 */
	private void setRepeatMode(final RepeatMode newMode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE); //$NON-NLS-1$
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name()); //$NON-NLS-1$
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			if ((message != null) && (message.length() > 0)) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT); //$NON-NLS-1$
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/***************************************************************************
	 * Returns true if the file cached for the given URI exists.
	 **************************************************************************/
	boolean isCachedFileAvailable(final String uri) {
		// False without a bound cache service or with a null or empty URI; otherwise it checks
		// whether the file exists at the service's path for that URI.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * True when the URI is non-null and differs from lastHtml; a null URI gives false, which makes
	 * onPrepareDialog post empty metadata.
	 */
	boolean hasNewHtml(final String mediaUrl) {
		return (mediaUrl != null) && !mediaUrl.equals(lastHtml);
	}

	/***************************************************************************
	 * Starts playback of the track at the given index in the list adapter.
	 *
	 * @param index the index of the track in the list adapter
	 **************************************************************************/
	void playTrack(final int index) {
		// The index is made current before the playlist is handed to the service, so the service
		// sees it as the current track.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Requires a list adapter; the item is taken from the adapter at the same index, so
		// adapter and playlist positions must agree.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index); //$NON-NLS-1$
			if (audioCacheService != null) {
				// A non-negative value stored under the item's URI is passed as SEEK_TO; the
				// rewind entry (group 18) stores 0 there.
				int seekPos = audioCacheService.getInt(item.getUri());
				if (seekPos >= 0) {
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekPos); //$NON-NLS-1$
				}
			}
			startService(intent);
			// Cleared so that setStatusText looks up the title view again.
			titleView = null;
			// Binds only when no binding exists; setting bindPending keeps startAudioService from
			// binding again in the meantime.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Keeps the text in statusText so it survives recreation, and shows it in the track title
	 * view, which is looked up on first use and cached.
	 */
	void setStatusText(final String value) {
		statusText = value;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(value);
		}
	}

	/**
	 * Maps the three RingtoneManager type constants to label strings; any other value throws
	 * IllegalArgumentException, so callers pass only the types that the context menu uses.
	 */
	private String getTypeLabel(final int type) {
		String typeLabel;
		switch (type) {
			case 1 /* RingtoneManager.TYPE_RINGTONE */: {
				typeLabel = getString(R.string.ringtone);
				break;
			}
			case 2 /* RingtoneManager.TYPE_NOTIFICATION */: {
				typeLabel = getString(R.string.notification_sound);
				break;
			}
			case 4 /* RingtoneManager.TYPE_ALARM */: {
				typeLabel = getString(R.string.alarm_sound);
				break;
			}
			default:
				throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
		}

		return typeLabel;
	}

	/**
	 * Builds a playlist with this podcast's id, the manual trigger, the current shuffle order and
	 * repeat off, but no tracks set, and publishes it through setCurrentPlaylist. It then asks the
	 * manager to fill it from the track resource arrays and save it to the JSON file. The result
	 * comes back through playlistReceiver, which clears the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17059.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17059_PlaylistManager.class); //$NON-NLS-1$
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newList = builder.setId("Podcast17059/podcast_playlist_546688_495624_17059").setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF) //$NON-NLS-1$
				.setEpisodeActivity("com.stream.murotal.alquran.Podcast17059_Episode") //$NON-NLS-1$
				.build();
		if (newList != null) {
			Podcast17059_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17059_track_files); //$NON-NLS-1$
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17059_track_titles); //$NON-NLS-1$
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17059_track_descriptions); //$NON-NLS-1$
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17059_track_types); //$NON-NLS-1$
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17059_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true); //$NON-NLS-1$
			startService(intent);
			showRefreshProgress();
		} else {
			// When the builder returns null, no request is sent and no spinner starts; the list is
			// rebuilt from the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// rebuild the list
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Shuffle order taken from the playlist, else from the service, else SEQUENTIAL.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode shuffle = null;
		if (shuffle == null) {
			if (playlist != null) {
				shuffle = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffle = audioService.getShuffleMode();
			} else {
				shuffle = ShuffleMode.SEQUENTIAL;
			}
		}

		return shuffle;
	}

	/**
	 * Stores the first visible row and its top pixel offset (0 when there are no rows) for
	 * refreshListAdapter. It also stores the playlist's player state name and current index, in
	 * this activity's private preferences with a synchronous commit.
	 */
	private void savePosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", listIndex); //$NON-NLS-1$
				ed.putInt("listTop", listTop); //$NON-NLS-1$
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name()); //$NON-NLS-1$
					ed.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
				}
				ed.commit();
			}
		}
	}

	/**
	 * True when a service is bound and holds a playlist matching this screen's; the player state
	 * is not checked.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Prefers the service's now-playing text plus the current item's URI while the service is
	 * active. Otherwise it describes the playlist's current item, and as a last choice uses the
	 * podcast title.
	 */
	private Intent createShareIntent() {
		String description = ""; //$NON-NLS-1$
		if ((audioService != null) && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			// A now-playing text equal to the no_track string counts as none.
			if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (description.length() > 0) {
					description += " "; //$NON-NLS-1$
				}
				description += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			description = describeItem(playlist.getCurrentItem());
		}
		// Falls back to the podcast title from ActionBarHelper when nothing else produced text.
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain"); //$NON-NLS-1$
		share.putExtra(Intent.EXTRA_TEXT, description);

		return share;
	}

	/***************************************************************************
	 * Sets the current playback time text.
	 **************************************************************************/
	void setCurrentTimeText(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * When the menu item exists, the spinner is shown now and the deferred flag is cleared. Before
	 * the menu exists, the request is recorded in refreshInProgress, which onCreateOptionsMenu
	 * acts on and onSaveInstanceState keeps.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears both the visible spinner and any deferred spinner request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/***************************************************************************
	 * Starts a new task that checks the cache status of the episodes.
	 **************************************************************************/
	void startCacheStatusTask() {
		cacheLoadTask = new EpisodeStatusTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute();
		}
	}

	/***************************************************************************
	 * Hands the given playlist to the audio service, keeping the track that the service is currently on.
	 **************************************************************************/
	void syncServicePlaylist(final Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this screen's playlist object, the index needs no
				// reconciling and only the state copy below runs.
				if (servicePlaylist != playlist) {
					// A different, non-matching playlist belongs to other content, so the service
					// is left as it is.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// The service playlist's index is used unless it is -1 or points at an item
					// other than the one the service is playing. Then the playing item is looked
					// up in the new list, first by identity and then by URI. For example, if the
					// service plays URI u at its index 3 and the new list has u at index 5, the
					// new list's current index becomes 5.
					if ((trackIndex == -1) || !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(trackIndex))) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index that was not found (-1) leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the service's player state, so its rows show the live state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Publishes this screen's playlist through setCurrentPlaylist before sending the SAVE intent,
	 * which carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17059.PlaylistManager.action.SAVE", null, this, Podcast17059_PlaylistManager.class); //$NON-NLS-1$
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17059_playlist.json"); //$NON-NLS-1$ //$NON-NLS-2$
		Podcast17059_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds with the START action; nothing happens while a binding is active or pending.
	 */
	final void startAudioService() {
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class); //$NON-NLS-1$
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2); //$NON-NLS-1$
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and the shuffle and repeat indicators.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int viewId = v.getId();
			// Play hands the playlist to the service and plays from its current index, or from 0
			// when there is no playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0); //$NON-NLS-1$
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2); //$NON-NLS-1$
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				// While the service plays this playlist, previous and next are sent to the
				// service; otherwise only the list's current index moves and the rows are redrawn.
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE on the playlist only, then toasts the new
				// state.
				ShuffleMode shuffle = getPlayOrder() == ShuffleMode.SEQUENTIAL ? ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
				String message = shuffle == ShuffleMode.SHUFFLE ? getString(R.string.audio_shuffle_is_on) : getString(R.string.audio_shuffle_is_off);
				if (playlist != null) {
					playlist.setShuffleMode(shuffle);
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF; without a
				// playlist the cycle starts from OFF.
				switch (repeatMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * The item id is the list position stored by onCreateContextMenu and the group id selects the
	 * action; adding listOffset turns the position into a playlist index. Known groups return true
	 * whether or not their action could run, while unknown groups and id -1 go to the base class.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean result = false;
		int trackPosition = item.getItemId();
		if (trackPosition != -1) {
			trackPosition += listOffset;
			switch (item.getGroupId()) {
				case 1: {
					if (allowRingtone) {
						setAsRingtone(trackPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (allowNotification) {
						setAsRingtone(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (allowAlarm) {
						setAsRingtone(trackPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				// Shares one track's description; a missing playlist or item gives an error toast
				// instead.
				case 4: {
					if (allowShare) {
						Intent share = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackPosition);
							if (audioItem != null) {
								String description = describeItem(audioItem);
								if (description.length() == 0) {
									description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
								}
								share = new Intent(Intent.ACTION_SEND);
								share.setType("text/plain"); //$NON-NLS-1$
								share.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (share != null) {
							startActivity(share);
						}
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackPosition);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							trackInfoItem = audioItem;
							// Opens the progress dialog (id 3), whose onPrepareDialog starts the
							// lookup for trackInfoItem.
							showDialog(3);
						}
					}
					break;
				}
				// Download and play, only for downloadable items that are not live streams. It
				// uses the bound cache service directly, or without a binding starts
				// AudioCacheService with a DOWNLOAD intent whose AUTOPLAY extra is true.
				case 11: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackPosition);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
								downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
								downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true); //$NON-NLS-1$
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				// Like group 11, but passes false where group 11 passes true, both to
				// requestDownload and as AUTOPLAY.
				case 12: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackPosition);
						if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
								downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
								downloadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false); //$NON-NLS-1$
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				// Cancel needs a bound cache service; this entry has no intent fallback.
				case 13: {
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem audioItem = playlist.getItem(trackPosition);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				// Stream (14) and play (15) both start the track through playTrack.
				case 14: {
					playTrack(trackPosition);
					break;
				}
				case 15: {
					playTrack(trackPosition);
					break;
				}
				// Pause, and stop (17), act only when this row is the current track of the
				// playlist the service holds.
				case 16: {
					if (audioService != null) {
						boolean playlistIsPlaying = playlist != null ? playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition) : false;
						if (playlistIsPlaying) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				case 17: {
					if (audioService != null) {
						boolean playlistIsPlaying = playlist != null ? playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition) : false;
						if (playlistIsPlaying) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				}
				// Rewind: a track that is current in the service seeks to 0. In both branches the
				// position stored under the URI is set to 0, so playTrack later passes SEEK_TO 0,
				// and the rows are redrawn only if something changed.
				case 18: {
					if ((audioService != null) && (playlist != null)) {
						boolean changed = false;
						boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition);
						if (playlistIsPlaying) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getUri(trackPosition), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUri(trackPosition), 0);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Delete uses the bound cache service or, without a binding, a DELETE intent;
				// audioCacheReceiver shows the toast on a DELETED broadcast.
				case 19: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackPosition);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								Intent downloadIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class); //$NON-NLS-1$
								downloadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri()); //$NON-NLS-1$
								startService(downloadIntent);
							}
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Sets up the view and action bar and restores dialog and refresh state, then obtains the
	 * playlist. Expandable podcasts ask the manager to load the saved list unless a load or
	 * expansion is already running; other podcasts build the list from the resource arrays
	 * straight away.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		boolean showTrackInfo = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Resolved only once for each instance.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, styleResolver.getIcon(this, "list")); //$NON-NLS-1$
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17059_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}
		// Restores what onSaveInstanceState stored under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
			lastHtml = savedInstanceState.getString("LastBad7Html"); //$NON-NLS-1$
			String message = "got mLastBad7Html: " + lastHtml; //$NON-NLS-1$
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
			// A track-info lookup that was still running also counts as showing track info.
			showTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
			trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$
			statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
			if (statusText != null) {
				setStatusText(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		}

		autoSeekPending = false;
		// A load or expansion that is already running, for example across a rotation, is left to
		// finish; only the refresh spinner is restored for it.
		if (!Podcast17059_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17059_track_types, R.array.Podcast17059_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 ms; the age drops to 0 when track info is
				// showing or being fetched.
				long expireAfter = showingTrackInfo ? 0 : 24 * 60 * 60 * 1000; // reload the playlist once it is older than a day
				if (showTrackInfo) {
					expireAfter = 0;
				}
				loadPlaylist(expireAfter);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setId("Podcast17059/podcast_playlist_546688_495624_17059").setTracks(this, R.array.Podcast17059_track_files, //$NON-NLS-1$
						R.array.Podcast17059_track_titles, R.array.Podcast17059_track_descriptions, R.array.Podcast17059_track_types).setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivity("com.stream.murotal.alquran.Podcast17059_Episode") //$NON-NLS-1$
						.build();
				refreshListAdapter(listView);
			}
		} else {
			// After recreation these flags came from the bundle; on a first start they are
			// computed here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17059_track_types, R.array.Podcast17059_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Podcast17059_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the menu for one track, and only for valid indexes. Each entry stores the list
	 * position as its id and the action as its group, which onContextItemSelected decodes. Cache
	 * and playback entries appear only when the cache service is bound; track info, ringtone,
	 * notification, alarm and share entries follow them.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position;
		index += listOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				// Downloadable, non-asset tracks that are not cached get download, cancel, stream
				// and playback entries; cached, asset or non-downloadable tracks get play, pause,
				// stop, rewind and delete entries.
				if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.isAsset() && !audioCacheService.isCached(audioItem.getUri())) {
					if (allowCacheDownload) {
						String fromUri = audioItem.getUri();
						CacheState cacheState = (audioCacheService != null) ? audioCacheService.getObject(fromUri) : null;
						// Download entries are hidden while the track is queued, downloading,
						// downloaded or playing; download-and-play is also hidden while it is
						// streaming.
						boolean showDownloadOptions = (audioCacheService != null) && (cacheState != CacheState.QUEUED) && (cacheState != CacheState.DOWNLOADING)
								&& (cacheState != CacheState.DOWNLOADED) && (cacheState != CacheState.PLAYING);
						if (showDownloadOptions) {
							cacheState = audioCacheService.getObject(audioItem.getUri());
							if (cacheState != CacheState.STREAMING) {
								menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					String fromUri = audioItem.getUri();
					boolean downloading = (audioCacheService != null) ? audioCacheService.getObject(fromUri) == CacheState.DOWNLOADING : false;
					if (downloading) {
						menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
					fromUri = audioItem.getUri();
					CacheState cacheState = (audioCacheService != null) ? audioCacheService.getObject(fromUri) : null;
					boolean showStreamOption = (audioCacheService != null) && (cacheState != CacheState.STREAMING) && (cacheState != CacheState.DOWNLOADING)
							&& (cacheState != CacheState.DOWNLOADED) && (cacheState != CacheState.PLAYING);
					if (showStreamOption) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}
					// True only when this row is the current track of the playlist the service
					// holds.
					boolean playlistIsPlaying = (audioService != null) ? (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) : false;
					if (playlistIsPlaying && audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					if (playlistIsPlaying && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(audioItem.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					boolean playlistIsPlaying = (audioService != null) ? (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) : false;
					PlayerState state = playlist.getPlayerState();
					// Play is offered unless this row is already playing in the service.
					if (!playlistIsPlaying || (state != PlayerState.Playing)) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (playlistIsPlaying) {
						// Pause is offered while playing or preparing; stop in any state except
						// Stopped.
						if ((state == PlayerState.Playing) || (state == PlayerState.Preparing)) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if ((audioService != null) && (audioService.getPosition() > 0)) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else {
						if (audioCacheService.getInt(audioItem.getUri()) > 0) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					if (audioItem != null) {
						if (audioCacheService.isCached(audioItem.getUri())) {
							menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
						}
					}
				}
			}
			menu.add(6, info.position, 0, R.string.track_info_dialog_title);
			if (allowRingtone) {
				menu.add(1, info.position, 0, R.string.ringtone);
			}
			if (allowNotification) {
				menu.add(2, info.position, 0, R.string.notification_sound);
			}
			if (allowAlarm) {
				menu.add(3, info.position, 0, R.string.alarm_sound);
			}
			if (allowShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 comes from DialogFactory. Id 2 is the track-info dialog, whose content view is kept in
	 * trackInfoView for onPrepareDialog. Id 3 is the indeterminate progress dialog shown while
	 * info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 0: {
				dialog = DialogFactory.create(this);
				break;
			}
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new EpisodeOkListener(this)).setOnCancelListener(new EpisodeCancelListener(this)).create();
				break;
			}
			case 3: {
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new EpisodeDialogCancelListener(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		if (allowShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The share intent is built when the menu is created, so its text reflects
				// playback at that moment.
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml"); //$NON-NLS-1$
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu, true);
		// The refresh item exists only when needRefreshAction is set; a spinner request made
		// before the menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/**
	 * Cancels a running track-info lookup with cancel(true) and drops the references to the
	 * service and to the background image and its drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped track, passing the playlist through
	 * setCurrentPlaylist and the index as TRACK_INDEX; CLEAR_TOP removes activities above an
	 * existing episode screen.
	 */
	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		int trackPosition = position + listOffset;
		if (trackPosition >= 0) {
			Intent viewIntent = new Intent(this, Podcast17059_Episode.class);
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			viewIntent.putExtra("TRACK_INDEX", trackPosition); //$NON-NLS-1$
			Podcast17059_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, viewIntent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean consumed = false;
		ShuffleMode shuffle;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				consumed = true;
				break;
			}
			case R.id.preferences: {
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				consumed = true;
				break;
			}
			case R.id.refresh: {
				// Stores the scroll position first so that the rebuilt list can return to it.
				savePosition();
				expandPlaylist();
				consumed = true;
				break;
			}
			case R.id.share: {
				startActivity(createShareIntent());
				consumed = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				shuffle = ShuffleMode.SHUFFLE;
				break;
			}
			case R.id.shuffle_mode_off: {
				shuffle = ShuffleMode.SEQUENTIAL;
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			}
			// Opens the episode screen only when the service holds this playlist and it has a
			// current track; otherwise it shows a toast.
			case R.id.goto_current_track: {
				if ((playlist != null) && (audioService != null)) {
					boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
					int trackIndex = playlist.getCurrentIndex();
					if (playlistIsPlaying && (trackIndex != -1)) {
						Intent playerIntent = new Intent(this, Podcast17059_Episode.class);
						playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						playerIntent.putExtra("TRACK_INDEX", trackIndex); //$NON-NLS-1$
						Podcast17059_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(playerIntent);
					} else {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				consumed = true;
				break;
			}
			default:
				break;
		}
		// Items not handled above, including the two shuffle items, go to ActionBarHelper first
		// and then to the base class.
		if (!consumed) {
			if (ActionBarHelper.handleMenuItem(this, item)) {
				consumed = true;
			} else {
				consumed = super.onOptionsItemSelected(item);
			}
		}

		return consumed;
	}

	/**
	 * Saves the scroll position and player state each time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For id 2 fills the track-info dialog from the trackInfo fields; for id 3 starts the
	 * background lookup that supplies them.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Runs only when showingTrackInfo is set and the view created in onCreateDialog
			// exists.
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView listView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (listView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						listView.setText(trackInfoTitle);
					} else {
						listView.setText(getString(R.string.track_has_no_title));
					}
				}

				View divider;
				TextView label;
				// Each section's heading, line and text are shown only when its text is non-empty,
				// and set to GONE otherwise.
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				divider = trackInfoView.findViewById(R.id.artist_line);
				label = (TextView) trackInfoView.findViewById(R.id.artist_text);
				boolean displayIf = (trackInfoArtist != null) && (trackInfoArtist.length() > 0);
				if (displayIf) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}

					if (label != null) {
						label.setText(trackInfoArtist);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}

					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				label = (TextView) trackInfoView.findViewById(R.id.album_text);
				displayIf = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);
				if (displayIf) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}

					if (label != null) {
						label.setText(trackInfoAlbum);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}

					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				label = (TextView) trackInfoView.findViewById(R.id.year_text);
				displayIf = (trackInfoYear != null) && (trackInfoYear.length() > 0);
				if (displayIf) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}

					if (label != null) {
						label.setText(trackInfoYear);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}

					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				label = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				displayIf = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);
				if (displayIf) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}

					if (label != null) {
						label.setText(trackInfoShoutcast);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}

					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				TextView area = (TextView) trackInfoView.findViewById(R.id.description_text);
				displayIf = (trackInfoDescription != null) && (trackInfoDescription.length() > 0);
				if (displayIf) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}

					if (area != null) {
						area.setText(trackInfoDescription);
						area.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// The scroll runnable is posted to the scroll view, so it runs on a
							// later pass of the main loop, after the new text is set.
							scroller.post(new EpisodeScrollRunnable(this, scroller));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}

					if (area != null) {
						area.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// The item picked in the context menu (group 6), or the one restored from saved state.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					// Live streams fetch server metadata unless the URI equals lastHtml; in that
					// case empty metadata is posted.
					boolean hasNewHtml = hasNewHtml(audioItem.getUri());
					if (hasNewHtml) {
						trackInfoItem = audioItem;
						MetadataCallback resultListener = new MetadataCallback(this, audioItem);
						MetadataTask metadataTask = new MetadataTask(resultListener);
						pendingTask = metadataTask;
						metadataTask.execute(new String[] {audioItem.getUri()});
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;
					TrackResultCallback trackResultCallback = new TrackResultCallback(this, audioItem);
					// Bundled assets are read through an AssetFileDescriptor; other tracks are
					// read by URI.
					if (audioItem.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(trackResultCallback);
						pendingTask = loadTask;
						try {
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getId() : null;
							// Asset paths are relative to the playlist folder; for example, folder
							// "audio" and file "a.mp3" open "audio/a.mp3". An empty folder, or no
							// playlist yet, leaves the name unchanged.
							if ((folder != null) && !"".equals(folder)) { //$NON-NLS-1$
								filename = folder + "/" + filename; //$NON-NLS-1$
							}

							AssetFileDescriptor assetFile = getAssets().openFd(filename);
							loadTask.execute(new AssetFileDescriptor[] {assetFile});
						} catch (IOException e) {
							// Opening failed, so the lookup is marked finished and an error
							// runnable is posted to the main thread.
							e.printStackTrace();

							pendingTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new IoErrorRunnable(this, audioItem));
							}
						}
					} else {
						StreamLoadTask streamTask = new StreamLoadTask(trackResultCallback);
						pendingTask = streamTask;
						streamTask.execute(new String[] {audioItem.getUri()});
					}
				}
			} else {
				// With no item to look up, NoItemRunnable is posted instead.
				if (handler != null) {
					handler.post(new NoItemRunnable(this));
				}
			}
		}
	}

	/**
	 * Shows the current-track item only when the service holds this playlist and it has a current
	 * index, the same check that onOptionsItemSelected applies.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if ((playlist != null) && (audioService != null)) {
				boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				item.setVisible(playlistIsPlaying && (trackIndex != -1));
			} else {
				item.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable podcasts, repeats the manager's last stored step: EXPANDED expands again and
	 * SAVED reloads with a one-day maximum age; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast17059_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long expireAge = 24 * 60 * 60 * 1000; // reload the playlist once it is older than a day
				loadPlaylist(expireAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle inState) {
		super.onRestoreInstanceState(inState);
		listState = inState.getParcelable("listState"); //$NON-NLS-1$
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once; clearing it keeps a later resume from jumping back to this position.
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause clears the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the list scroll state, the track-info fields and dialog scroll offset, and the
	 * refresh and status flags under the keys that onCreate reads.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		View scrollView;
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState); //$NON-NLS-1$
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem); //$NON-NLS-1$
		}
		outState.putString("LastBad7Html", lastHtml); //$NON-NLS-1$
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$
		// The dialog's scroll offset is captured only while it is showing and its view exists.
		if (showingTrackInfo && (trackInfoView != null)) {
			scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
		outState.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
		outState.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
		outState.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
		outState.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress); //$NON-NLS-1$
		outState.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$
		outState.putString("StatusText", statusText); //$NON-NLS-1$
	}

	/**
	 * Binds the audio and cache services and registers the four receivers; each step is guarded so
	 * that a repeated onStart without onStop does not bind or register twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		// Both flags false means no cache binding exists or is pending.
		if (!cacheServiceBound && !cacheServiceBinding) {
			cacheServiceBinding = true;
			Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class); //$NON-NLS-1$
			bindService(cacheIntent, audioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17059$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17059$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17059$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_LOADED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_SAVED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); //$NON-NLS-1$
			filter.addAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.ERROR"); //$NON-NLS-1$
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast17059$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, and cancels the cache status task. It also unbinds both services and unregisters
	 * the receivers, nulling them so the next onStart registers fresh ones, then clears the cached
	 * views and the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Podcast17059_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
		}
		// The adapter drops its cache reference before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCache((KeyValueCache) null);
		}
		if (cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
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
		titleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
