/*
 * Shows one podcast's track list and drives playback, downloads, ringtones and track info for it.
 * The playlist is either built straight from resource arrays or, when expandable, loaded or
 * expanded by the playlist manager service, whose broadcasts swap it in. The playlist is also
 * handed to other screens and to the manager through the manager's static current-playlist slot.
 * In onStart the activity binds the audio and cache services and registers four receivers that
 * read its package-visible fields; onStop undoes all of this and may save the playlist. Buttons
 * and menus turn into intents to the audio service, calls on the cache service, or dialogs whose
 * track info background tasks fetch.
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

public class Podcast17058 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * When false, the context menu leaves out the download and download-and-play entries.
	 */
	private static boolean showPlaylistMenu = true;
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper for the theme once.
	 */
	int themeId = -1;

	private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
		
	/**
	 * Compared with a live stream's URI in isNewHtml: an equal URI skips the metadata fetch. It is
	 * saved and restored with the instance state.
	 */
	volatile String lastHtml;
	/**
	 * The running track info task; postTrackInfo and resetTrackInfo clear it, and onDestroy
	 * cancels it.
	 */
	TrackInfoTask2 metadataTask;
	/**
	 * The running cache sync task; onStop cancels it.
	 */
	CacheSyncTask cacheLoadTask;
	/**
	 * Item whose track info is being fetched; when it is non-null in the saved state, onCreate
	 * treats track info as wanted.
	 */
	AudioItem trackInfoItem;

	/**
	 * Gate for filling the info dialog in onPrepareDialog and for saving its scroll offset.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's description, kept across recreation.
	 */
	int trackInfoScrollY;
	private View trackInfoView;

	/**
	 * Refreshed from the preferences in each onStart.
	 */
	private PlayMode playbackPreference = PlayMode.STREAM;
	
	private ImageView backgroundImage;
	private TextView titleView;
	/**
	 * Filled by code elsewhere; while null, the audio receiver ignores position updates.
	 */
	SeekBar seekBar;
	TextView currentTimeView;

	/**
	 * A spinner was asked for before the refresh menu item existed; onCreateOptionsMenu starts it
	 * once the item is there.
	 */
	private boolean progressPending;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the refresh item stays in the options menu; set only for expandable lists.
	 */
	private boolean needRefreshAction;

	/**
	 * List scroll state from onRestoreInstanceState, applied in onResume and then cleared.
	 */
	private Parcelable savedListState;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in each onPause.
	 */
	private boolean configurationRetained;

	/**
	 * Last status text, re-shown after recreation.
	 */
	private String statusText;
	/**
	 * One-shot request for bindListAdapter to start playback of track 0; bindListAdapter clears it
	 * after one check.
	 */
	boolean needsListSetup;

	/**
	 * Null until the service connection fills it; every caller checks for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	Playlist playlist;
	KeyValueCache playlistChangeListener;

	/**
	 * One toast reused by setRepeatMode, so quick repeat changes replace its text instead of
	 * queueing more toasts.
	 */
	private Toast toast = null;

	/**
	 * serviceBound and bindingInProgress together keep bindService from being called twice for the
	 * audio service.
	 */
	boolean serviceBound = false;
	private Podcast17058$AudioServiceReceiver audioServiceReceiver;
	private boolean bindingInProgress = false;
	/**
	 * Same pair of flags for the cache service binding made in onStart.
	 */
	boolean audioCacheBound = false;
	private boolean audioCacheBinding;
	private Podcast17058$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17058$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17058$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * True when the playlist comes through the playlist manager; onRestart and onStop only sync
	 * and save such lists.
	 */
	private boolean playlistExpandable;

	/**
	 * Switches for the ringtone, notification, alarm and share context items and the share menu
	 * item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;
	
	/**
	 * Created while the activity is constructed, so its posts run on the main thread; task results
	 * go through it.
	 */
	private final Handler mainHandler = new Handler();

	/**
	 * Added to list positions to get playlist indices; context menu items carry the raw position
	 * and add it back when selected.
	 */
	private int listOffset;
	
	/**
	 * Display rotation read in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * A {@link ServiceConnection} object to handle interface with 
	 * {@link AudioService}.
	 */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);

	/**
	 * A {@link ServiceConnection} object to handle interface with 
	 * {@link AudioCacheService}.
	 */
    private ServiceConnection audioCacheConnection = new PlaylistCacheConnection(this);

	private ProgressTimer timeBlinker = new ProgressTimer(new PlaylistBlinker(this));

	Runnable refreshRunnable = new PlaylistProgressUpdater(this);
    

	/**
	 * Builds a share text such as "Title (Album, Artist, date) URI", leaving out the parts that
	 * are missing, and wraps it in the listening_to string. Without a title only the URI is used,
	 * and without a URI either the inner text stays empty.
	 */
	private String describeTrack(AudioItem info) {
		String text = "";
		if(info != null) {
			String title = info.getTitle();
			if(title != null && title.length() > 0) {
				String album = info.getAlbum();
				String artist = info.getArtist();
				String dateStr = info.getDate();
	
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((dateStr != null) && (dateStr.length() > 0));
	
				if(hasAlbum || hasArtist || hasYear) {
					title += " (";
					if(hasAlbum) {
						title += album;
						if(hasArtist) {
							title += ", " + artist;
						}
						if(hasYear) {
							// The date string is parsed by DateParser and shown as an abbreviated
							// date.
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if(hasArtist) {
						title += artist;
						if(hasYear) {
							title += ", " + DateUtils.formatDateTime(this, DateParser.parse(dateStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if(hasYear) {
						title += DateUtils.formatDateTime(this, DateParser.parse(dateStr).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if(title.length() > 0) {
					text = title + " ";
				}
				text += info.getUri();
			} else {
				String uri = info.getUri();
				if(uri != null && uri.length() > 0) {
					text = info.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid and
	 * the item is not a live stream, showing a toast for the first check that fails. It then hands
	 * the item, the playlist id as its folder, and the sound type to SetRingtoneService.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			if(playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if(item != null) {
					if(!item.getTrackType().isLiveStream()) {
						// A missing telephony manager leaves GSM, so the device then counts as a
						// phone.
						int phoneType = TelephonyManager.PHONE_TYPE_GSM;
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if(telephonyManager != null) {
							phoneType = telephonyManager.getPhoneType();
						}
						boolean isPhone = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
						
						// Notification and alarm sounds are allowed on devices without a phone
						// radio; only call ringtones need one.
						if(isPhone || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist no older than maxAgeMillis; the answer
	 * comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers pass 0 or one day,
	 * 24 x 60 x 60 x 1000 = 86,400,000 ms.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17058.PlaylistManager.action.LOAD", null, this, Podcast17058_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17058_playlist.json");
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * The first call creates the adapter, and later calls point the existing adapter at the
	 * current playlist and cache. It then restores the scroll position saved by savePreferences
	 * and may start track 0 once when needsListSetup is set. A null list view does nothing.
	 */
	void bindListAdapter(ListView lv) {
		if(lv != null) {
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17058));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
					// The adapter only gets a cache while one is bound; onStop sets it back to
					// null.
					if(audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if(prefs != null) {
				int listIndex = prefs.getInt(PREFS_LIST_INDEX, 0);
				int listTop = prefs.getInt(PREFS_LIST_TOP, 0);
				// Restores the first visible row and its pixel offset, both 0 when nothing was
				// saved.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if(needsListSetup && (playlist != null) && (audioService != null)) {
				boolean sameList = playlist.matches(audioService.getPlaylist());
				// Starts track 0 when the service is stopped, or paused on a different list; a
				// paused service on this list is left alone.
				if(audioService.isStopped() || (audioService.isPaused() && !sameList)) {
					playTrack(0);
				}
				needsListSetup = false;
			}
		}
	}

	/**
	 * Clears the pending lookup so that a new one can start, then posts the result to the main
	 * thread, where the dialog can be updated.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		metadataTask = null;
		trackInfoItem = null;

		if(mainHandler != null) {
			mainHandler.post(new PlaylistTrackTask(this, item, metadata));
		}
		
	}

	/** Forgets the track info lookup: no task and no item are pending any more. */
	void resetTrackInfo() {
		metadataTask = null;
		trackInfoItem = null;
	}

	/** A newly filled track info dialog opens scrolled to its top. */
	void updateTrackInfoView() {
		// Called by code elsewhere before the dialog is filled.
		trackInfoScrollY = 0;
	}

	/** Stops the blinking of the elapsed time. */
	void stopTimeBlinker() {
		timeBlinker.stop();
	}

	/** Shows the elapsed time of the player bar. */
	void setCurrentTime(String time) {
		if(currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/** Brings the cache states of this list's tracks up to date with the cache and the player. */
	void updateCacheStatus() {
		cacheLoadTask = new CacheSyncTask(this);
		// The fresh task replaces the field without cancelling the previous one; onStop cancels
		// only the last.
		cacheLoadTask.execute(new Object[0]);
	}

	/**
	 * Fills the track-info fields from the item and optional stream metadata. Artist, album and
	 * year are always cleared, so the dialog hides those rows. StreamMetadata.empty() is treated
	 * like null. With a song title the result is "Item title", two platform line separators, then
	 * the song title.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines joined by the platform separator, with none at the end: online or
			// offline (non-zero status is online), current and unique listeners, peak listeners,
			// maximum listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(newline)
				.append(getString(R.string.metadata_current_listeners,
					metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	
	/**
	 * Applies the mode to the service and the playlist, stores its enum name under REPEAT_MODE,
	 * and shows the message if one is given; the options menu passes null, so those changes stay
	 * silent.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// A named preferences file shared by name, unlike getPreferences, which savePreferences
		// and bindListAdapter use.
		SharedPreferences prefs = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) {

			if(message != null && message.length() > 0) {
				if(toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if(toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * True only while the cache service is bound and a file exists at the path it reports for the
	 * URI.
	 */
	boolean isDownloadedFile(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null value never counts as new, and neither does a repeat of lastHtml.
	 */
	private boolean isNewHtml(String html) {
		return (html != null) && !html.equals(lastHtml);
	}

	/**
	 * Moves the playlist cursor, then, when the row has an item and the service is connected,
	 * hands the list over and sends the play intent with the index and any saved resume position.
	 * Without a service only the cursor moves.
	 */
	private void playTrack(int position) {
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", position);
			if(audioCacheService != null) {
				int cachedPos = audioCacheService.getInt(item.getUri());
				// Only non-negative saved positions are sent as SEEK_TO; for example, 90,000
				// resumes 90 seconds in.
				if(cachedPos >= 0) {
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", cachedPos);
				}
			}
			startService(intent);
	
			// Dropped so that the next setStatusText looks the title view up again.
			titleView = null;
			if(!serviceBound) {
				bindingInProgress = true;
				// Binds with the play intent itself when no binding exists yet.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Keeps the text for onSaveInstanceState and looks the title view up lazily, since onStop and
	 * playTrack drop it.
	 */
	void setStatusText(String status) {
		statusText = status;
		if(titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if(titleView != null) {
			titleView.setText(status);
		}
	}

	/**
	 * Turns a RingtoneManager type into its display name for toasts; any other type throws.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name = "";
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Fills the manager's static slot with an empty playlist that has the fixed id and the current
	 * shuffle mode, then sends an EXPAND request with the resource arrays of files, titles,
	 * descriptions and types, asking for a save afterwards. The spinner stays until the manager's
	 * broadcast reaches the playlist manager receiver. If the builder returns null, the current
	 * list is rebound with a toast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17058.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17058_PlaylistManager.class);

		Playlist builtPlaylist = new PlaylistBuilder(this).
			setId("Podcast17058/podcast_playlist_546688_495624_17058").
			setTrigger(PlaylistTrigger.MANUAL).
			setShuffleMode(getShuffleMode()).
			setRepeatMode(RepeatMode.OFF).
			setEpisodeActivity("com.stream.murotal.alquran.Podcast17058_Episode").
			build();

		if(builtPlaylist != null) {
			Podcast17058_PlaylistManager.setCurrentPlaylist(builtPlaylist);

			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17058_track_files);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17058_track_titles);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17058_track_descriptions);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17058_track_types);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17058_playlist.json");
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Takes the shuffle mode from the playlist first, then from the service, and falls back to
	 * SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		if(shuffleMode == null) {
			if(playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if(audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top, which bindListAdapter
	 * restores, plus the player state name and the cursor index.
	 */
	private void savePreferences() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		int listTop = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt(PREFS_LIST_INDEX, listIndex);
				editor.putInt(PREFS_LIST_TOP, listTop);
				if(playlist != null) {
					editor.putString(PREFS_PLAYER_STATE_NAME, playlist.getPlayerState().name());
					editor.putInt(PREFS_TRACK_INDEX, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is connected and plays a list matching this one.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Share text comes from the active service (its now-playing text, unless empty or the no_track
	 * string, followed by the current URI), otherwise from the playlist's current item. The
	 * fallback is listening_to with the action bar title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if((audioService != null) && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if(item != null) {
				if(nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = describeTrack(item);
		}

		if(nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return share;
	}

	/**
	 * If the refresh menu item does not exist yet, the request is remembered in progressPending
	 * and onCreateOptionsMenu starts the spinner later.
	 */
	private void showProgressAction() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.stream.murotal.alquran.R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears a pending request, so a later menu creation shows no spinner.
	 */
	final void hideProgressAction() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * The SAVE intent carries only the file name, so the playlist travels through the manager's
	 * static slot, which is filled before the request is sent.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17058.PlaylistManager.action.SAVE", null, this, Podcast17058_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17058_playlist.json");

		Podcast17058_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Guarded by both flags, so repeated calls from onStart and the cache receiver bind once; the
	 * START action only binds, without playing.
	 */
	final void bindAudioService() {
		if(!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hooks run before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v != null) {
			int viewId = v.getId();
			
			// Plays the playlist's current index, or 0 without a playlist, after handing the list
			// to the service.
			if(viewId ==  R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if(viewId == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if(viewId == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if(viewId == R.id.prev) {
				// When the service plays this list, the service moves to the previous track;
				// otherwise only the local cursor moves and the rows redraw, without playing.
				boolean playingPlaylist = isPlayingPlaylist();

				if(playingPlaylist) {
					// isPlayingPlaylist being true guarantees that audioService is not null here.
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if(playlist != null) {
						playlist.moveToPrevious();
						
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(viewId == R.id.next) {
				boolean playingPlaylist = isPlayingPlaylist();

				if(playingPlaylist) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if(playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if(viewId == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE on the playlist only; the toast appears
				// even without a playlist.
				ShuffleMode shuffleMode;
				String message;
				if(getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				if(playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} else if(viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; with no playlist the cycle starts from
				// OFF, so ONE_TRACK is chosen.
				RepeatMode nextMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch(nextMode) {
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
		boolean handled = true;
		// The item id is the list position given in onCreateContextMenu, and -1 goes to the
		// default handling.
		int index = item.getItemId();
		if(index != -1) {
			// Turns the list position into a playlist index, as onCreateContextMenu did.
			index += listOffset;
			switch(item.getGroupId()) {
			case ITEM_GROUP_RINGTONE:
				if(ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case ITEM_GROUP_NOTIFICATION:
				if(notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ITEM_GROUP_ALARM:
				if(alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case ITEM_GROUP_SHARE:
				if(shareEnabled) {
					Intent sendIntent = null;
					if(playlist != null) {
						// No index check before getItem here, unlike onCreateContextMenu.
						AudioItem selectedItem = playlist.getItem(index);
						if(selectedItem != null) {
							String nowPlaying = describeTrack(selectedItem);
							if(nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, com.stream.murotal.alquran.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, com.stream.murotal.alquran.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if(sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case ITEM_GROUP_INFO:
				if(playlist != null) {
					AudioItem sourceItem = playlist.getItem(index);
					if(sourceItem != null) {
						sourceItem.getTrackType().isLiveStream();
						trackInfoItem = sourceItem;
						// The progress dialog's onPrepareDialog starts the lookup for
						// trackInfoItem.
						showDialog(Podcast17058.TRACK_INFO_TASK_PROGRESS_DIALOG_2);
					}
				}
				break;
			case ITEM_GROUP_DOWNLOAD_AND_PLAY:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null) {
						// Live streams and items not marked downloadable are never downloaded.
						boolean canDownload = audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream();
						if(canDownload) {
							if(audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
								// Without a bound cache the request goes out as an intent;
								// AUTOPLAY true makes the cache receiver start playback once the
								// file is downloaded or found in the cache.
								Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case ITEM_GROUP_DOWNLOAD:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null) {
						boolean canDownload = audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream();
						if(canDownload) {
							if(audioCacheService != null) {
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case ITEM_GROUP_CANCEL_DOWNLOAD:
				if(playlist != null) {
					if(audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if(audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case ITEM_GROUP_STREAM:
				playTrack(index);
				break;
			case ITEM_GROUP_PLAY:
				playTrack(index);
				break;
			case ITEM_GROUP_PAUSE:
				if(audioService != null) {
					boolean playingPlaylist = false;
					if(playlist != null) {
						playingPlaylist = playlist.matches(audioService.getPlaylist());
					}
					// Acts only on the track the service is playing from this list; other rows are
					// ignored.
					if(playingPlaylist && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case ITEM_GROUP_STOP:
				if(audioService != null) {
					boolean playingPlaylist = false;
					if(playlist != null) {
						playingPlaylist = playlist.matches(audioService.getPlaylist());
					}
					if(playingPlaylist && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case ITEM_GROUP_REWIND:
				if((audioService != null) && (playlist != null)) {
					boolean rewound;
					// The playing track seeks to 0 and its saved position is reset; any other
					// track only has its saved position reset, which needs the cache.
					if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						audioService.seekTo(0);
						if(audioCacheService != null) {
							audioCacheService.putInt(playlist.getUri(index), 0);
						}
						rewound = true;
					} else if(audioCacheService != null) {
						audioCacheService.putInt(playlist.getUri(index), 0);
						rewound = true;
					} else {
						rewound = false;
					}
					if(rewound) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case ITEM_GROUP_DELETE:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if(audioItem != null) {
						if(audioCacheService != null) {
							// Without a bound cache the DELETE request goes out as an intent; the
							// DELETED broadcast then shows a toast for tracks of this list.
							audioCacheService.deleteCache(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the layout, theme, action bar, context menu and background, restores the saved
		// fields, then picks the playlist source: a manager request already running is awaited, an
		// expandable list is loaded through the manager, and any other list is built straight from
		// resources.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		if(themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();

		registerForContextMenu(lv);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17058_background_image);
		}

		View top = findViewById(R.id.background_frosting);
		if(top != null) {
			// Half-transparent dark grey
			top.setBackgroundColor(0x7f333333);
		}

		boolean wantTrackInfo;
       // Restores the track info and status fields; a pending lookup or an open info dialog marks
       // track info as wanted.
       if(savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO, false);
           lastHtml = savedInstanceState.getString(STATE_LAST_BAD7_HTML_PAGE);
           String logMessage = "got mLastBad7Html: " + lastHtml;
           trackInfoItem = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
           wantTrackInfo = (trackInfoItem != null) || showingTrackInfo;
           trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
           trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
           trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
           trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
           trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUT_CAST);
           trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
           trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
           statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
           if(statusText != null) {
        	   setStatusText(statusText);
           }
           progressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
           needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
           playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
       } else {
           wantTrackInfo = false;
       }

		needsListSetup = false;
        // A load or expansion already running, for example across a rotation, is not started
        // again; its broadcast will deliver the list.
        boolean expanding = Podcast17058_PlaylistManager.isLoadingOrExpanding(this);
		if(!expanding) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17058_track_types, R.array.Podcast17058_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
	            // Track info wanted passes 0; otherwise a saved list up to one day old, 86,400,000
	            // ms, is accepted.
	            loadPlaylist((showingTrackInfo || wantTrackInfo) ? 0 : 24L * 60L * 60L * 1000L);
			} else {
				// A list that cannot be expanded is built from the four resource arrays and bound
				// at once.
				playlist = new PlaylistBuilder(this).
					setId("Podcast17058/podcast_playlist_546688_495624_17058").
					setTracks(this, R.array.Podcast17058_track_files, R.array.Podcast17058_track_titles, R.array.Podcast17058_track_descriptions, R.array.Podcast17058_track_types).
					setTrigger(PlaylistTrigger.MANUAL).
					setShuffleMode(getShuffleMode()).
					setRepeatMode(RepeatMode.OFF).
					setEpisodeActivity("com.stream.murotal.alquran.Podcast17058_Episode").
					build();

				bindListAdapter(lv);
			}
		} else {
			// After recreation these flags came from the bundle, so they are only computed on a
			// fresh start.
			if(savedInstanceState == null) {
	            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17058_track_types, R.array.Podcast17058_track_files);
				needRefreshAction = playlistExpandable;
			}
	        // Only an expansion shows the spinner; a plain load does not.
	        if(Podcast17058_PlaylistManager.isExpanding(this)) {
	        	showProgressAction();
	        }
		}

		// Volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout contentView = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, contentView);

		ThemeHelper.apply(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if(display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
 		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu items carry the raw list position, and onContextItemSelected adds listOffset again.
		int index = info.position + listOffset;
 		if((playlist != null) && playlist.isValidIndex(index)) {
 			AudioItem item = playlist.getItem(index);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Without a bound cache only the info, sound and share entries are offered.
			if(audioCacheService != null) {
				// Covers downloadable, not preloaded, uncached items. All other items get the
				// simpler play, pause and stop set below.
				if((item != null) && item.isDownloadable() && !item.getTrackType().isLiveStream()
						&& !audioCacheService.isCached(item.getUri())) {
					if(showPlaylistMenu) {
						CacheState status = audioCacheService.getObject(item.getUri());
						// Download is offered unless the item is queued, downloading, downloaded
						// or playing; download-and-play is also left out while streaming. For
						// example, a STREAMING item gets only Download.
						boolean canDownloadAndPlay = (audioCacheService != null) &&
								status != CacheState.QUEUED &&
								status != CacheState.DOWNLOADING &&
								status != CacheState.DOWNLOADED &&
								status != CacheState.PLAYING;
						if(canDownloadAndPlay) {
							if(audioCacheService.getObject(item.getUri()) != CacheState.STREAMING) {
					 			menu.add(ITEM_GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
							}
				 			menu.add(ITEM_GROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
						}
					}
					
					CacheState status = audioCacheService.getObject(item.getUri());
					if(status == CacheState.DOWNLOADING) {
						menu.add(ITEM_GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
					}
		
					status = audioCacheService.getObject(item.getUri());
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = (audioCacheService != null) &&
						status != CacheState.STREAMING &&
						status != CacheState.DOWNLOADING &&
						status != CacheState.DOWNLOADED &&
						status != CacheState.PLAYING;
					if(canStream) {
						menu.add(ITEM_GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
					}
					
					boolean sharesTracks = (audioService != null) && playlist.matches(audioService.getPlaylist());
					boolean currentIndex = sharesTracks && playlist.isCurrentIndex(index);
					// For the service's current track: pause while playing, stop while playing or
					// paused, and rewind once the position is past 0. Other tracks get rewind when
					// their saved position is above 0.
					if(currentIndex && audioService.isPlaying()) {
						menu.add(ITEM_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
					}
		 			if(currentIndex && (audioService.isPlaying() || audioService.isPaused())) {
			 			menu.add(ITEM_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
			 			if((audioService != null) && (audioService.getPosition() > 0)) {
			 				menu.add(ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
			 			}
		 			} else {
			 			int cachedPos = audioCacheService.getInt(item.getUri());
			 			if(cachedPos > 0) {
				 			menu.add(ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
			 			}
		 			}
				} else {
					boolean sharesTracks = (audioService != null) && playlist.matches(audioService.getPlaylist());
					boolean currentIndex = sharesTracks && playlist.isCurrentIndex(index);
					PlayerState playerState = playlist.getPlayerState();
					// Play is offered unless this is the current track of the service's list and
					// the playlist's state is Playing.
					if(!currentIndex || (playerState != PlayerState.Playing)) {
						menu.add(ITEM_GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}
		 			if(currentIndex) {
		 				// Pause covers a track that is still preparing, and stop covers any state
		 				// but Stopped.
		 				if((playerState == PlayerState.Playing) || (playerState == PlayerState.Preparing)) {
							menu.add(ITEM_GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}
		 				if(playerState != PlayerState.Stopped) {
				 			menu.add(ITEM_GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
		 				}
			 			if((audioService != null) && (audioService.getPosition() > 0)) {
			 				menu.add(ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
			 			}
		 			} else {
			 			int cachedPos = audioCacheService.getInt(item.getUri());
			 			if(cachedPos > 0) {
				 			menu.add(ITEM_GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
			 			}
		 			}
		 			
					// Delete only appears for items the cache holds.
					if((item != null) && audioCacheService.isCached(item.getUri())) {
			 			menu.add(ITEM_GROUP_DELETE, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
 			
			// Info and the enabled sound and share entries follow for every valid index.
			menu.add(ITEM_GROUP_INFO, info.position, 0, R.string.track_info_dialog_title);
			if(ringtoneEnabled) {
				menu.add(ITEM_GROUP_RINGTONE, info.position, 0, R.string.ringtone);
			}
			if(notificationEnabled) {
				menu.add(ITEM_GROUP_NOTIFICATION, info.position, 0, R.string.notification_sound);
			}
			if(alarmEnabled) {
				menu.add(ITEM_GROUP_ALARM, info.position, 0, R.string.alarm_sound);
			}
			if(shareEnabled) {
	 			menu.add(ITEM_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 comes from DialogFactory. The info dialog is inflated once and its view is kept for
		// onPrepareDialog. The progress dialog's cancel goes to CancelTaskListener.
		switch(id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case Podcast17058.TRACK_INFO_DIALOG_2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new DialogClickListener(this)).
				setOnCancelListener(new DialogCancelListener(this)).
				create();
			break;
		case Podcast17058.TRACK_INFO_TASK_PROGRESS_DIALOG_2:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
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
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
		// The share item is set up with the share history file and the current share intent when
		// enabled, and removed otherwise.
		if(shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				ShareActionProvider p = (ShareActionProvider) item.getActionProvider();
				if(p != null) {
					p.a(Podcast17058.PREFS_SHARE_HISTORY);
					p.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		ActionBarHelper.addMenuItems(inflater, menu, true);
		
		// The refresh item exists only for expandable lists; a spinner requested earlier starts
		// now that the item exists.
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
	        if(progressPending) {
	        	showProgressAction();
	        }
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels the track info task and drops the service and background image references;
		// unbinding already happened in onStop.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		AudioService svc = audioService;

		if(metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Opens the episode screen for the playlist index, passing the playlist through the
		// manager's static slot.
		int index = position + listOffset;
		if(index >= 0) {
			// Open the episode activity.
			Intent launchIntent = new Intent(this, Podcast17058_Episode.class);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			launchIntent.putExtra("TRACK_INDEX", index);
			Podcast17058_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, launchIntent));
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch(item.getItemId()) {
		case R.id.stop:
			if(audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first so that the rebind after the expansion can restore
			// it.
			savePreferences();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent share = buildShareIntent();
			startActivity(share);
			handled = true;
			break;
		case R.id.shuffle_mode_on: {
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			break;
		}
		// The repeat items need a playlist; without one they stay unhandled.
		case R.id.repeat_mode_off:
			if(playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if(playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if((playlist != null) && (audioService != null)) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				// Opens the episode screen only when the service plays this list and it has a
				// current track.
				if(playingPlaylist && (trackIndex != -1)) {
					// Open the episode activity.
					Intent launchIntent = new Intent(this, Podcast17058_Episode.class);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					launchIntent.putExtra("TRACK_INDEX", trackIndex);
					Podcast17058_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(launchIntent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
		// Unhandled items go to ActionBarHelper, then to the default handling.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Scroll position and player state are saved on each pause.
		savePreferences();

		configurationRetained = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		// Each section of the info dialog is shown only when its text is non-empty, and the title
		// falls back to the no-title string.
		case Podcast17058.TRACK_INFO_DIALOG_2:
			if(showingTrackInfo && (trackInfoView != null)) {
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if(titleTextView != null) {
					if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if(artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if(artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if(artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if(artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if(artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if(albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if(albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if(albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if(albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if(albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if(trackInfoYear != null && trackInfoYear.length() > 0) {
					if(yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if(yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if(yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if(yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if(yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if(shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if(shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if(shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if(shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if(shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if(shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if(descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if(descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if(descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if(scrollView != null) {
							// Posted so that the saved scroll offset is applied after the dialog
							// has been laid out.
							scrollView.post(new ScrollRunnable3(this, scrollView));
						}
					}
				} else {
					if(descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if(descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if(descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case Podcast17058.TRACK_INFO_TASK_PROGRESS_DIALOG_2:
			// Starts the lookup for trackInfoItem. A live stream whose URI differs from lastHtml
			// gets a network metadata task, and a repeat posts empty metadata at once. Assets are
			// read from the APK under the playlist id folder, and other URIs are read as streams.
			// A null item posts an error toast.
			AudioItem item = trackInfoItem;
			if(item != null) {
				boolean isLiveStream = item.getTrackType().isLiveStream();
				if(isLiveStream) {
					String uri = item.getUri();
					if(isNewHtml(uri)) {
						trackInfoItem = item;
						TrackResultListener resultListener = new TrackResultListener(this, item);
						MetadataTask liveTask = new MetadataTask(resultListener);
						metadataTask = liveTask;
						liveTask.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = item;
					TrackInfoCallback metadataListener = new TrackInfoCallback(this, item);
					if(item.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(metadataListener);
						metadataTask = loadTask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getId() : null;
							String path = uri;
							// For example, folder "Podcast17058/x" and URI "a.mp3" open
							// "Podcast17058/x/a.mp3"; an empty or null id keeps the bare URI.
							if(folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							loadTask.execute(getAssets().openFd(path));
						} catch(IOException e) {
							e.printStackTrace();
							metadataTask = null;
							trackInfoItem = null;
							if(mainHandler != null) {
								mainHandler.post(new TrackInfoUpdater(this, item));
							}
						}
					} else {
						StreamLoadTask streamTask = new StreamLoadTask(metadataListener);
						metadataTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			} else {
				if(mainHandler != null) {
					mainHandler.post(new TrackInfoErrorToast(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoMenuItem = menu.findItem(R.id.goto_current_track);
		if(gotoMenuItem != null) {
			if((playlist != null) && (audioService != null)) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				// The go-to-current-track item is visible only when the service plays this list
				// and the list has a current index.
				gotoMenuItem.setVisible(playingPlaylist && (trackIndex != -1));
			} else {
				gotoMenuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only managed lists sync again: a list the manager reports as EXPANDED is expanded again,
		// and one reported as SAVED is loaded with a one-day maximum age.
		if(playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast17058_PlaylistManager.getStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if(status == PlaylistStatus.SAVED) {
	            loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Held until onResume, which applies it to the list view.
		savedListState = savedInstanceState.getParcelable(STATE_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if(savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST_STATE, savedListState);

		// Saved only while a lookup is pending; its presence on restore marks track info as
		// wanted.
		if(trackInfoItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, trackInfoItem);
        }
		outState.putString(STATE_LAST_BAD7_HTML_PAGE, lastHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the live view only while the dialog is shown; otherwise
		// nothing is stored, and restore falls back to 0.
		if(showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if(view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
       outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
       outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
       outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
       outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
       outState.putString(STATE_TRACK_INFO_SHOUT_CAST, trackInfoShoutcast);
       outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
       outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, progressPending);
       outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
       outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
       outState.putString(STATE_STATUS_TEXT, statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playbackPreference = PodcastPreferences.getDefaultPlayMode(this);
		
		// Binds the audio service without playing; the cache binding below has its own guard pair.
		bindAudioService();
		
		if(!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered once; onStop unregisters it and sets the field
		// to null, so the next onStart registers a fresh one.
		if(audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17058$AudioCacheServiceReceiver(this);
			if(audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}

		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17058$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17058$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.stream.murotal.alquran.Podcast17058.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Podcast17058$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves an expandable list unless the manager is already saving or expanding it.
		if(playlistExpandable && !Podcast17058_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if(serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		// The adapter drops the cache before the cache service is unbound.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if(adapter != null) {
			adapter.setCache((KeyValueCache) null);
		}
		if(audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		if(audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Views are dropped so that they are looked up again after the next start.
		titleView = null;
		seekBar = null;

		hideProgressAction();
		
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * Keys in the activity's own preferences, written by savePreferences and read by
	 * bindListAdapter.
	 */
	private static final String PREFS_LIST_INDEX = "listIndex";
	private static final String PREFS_LIST_TOP = "listTop";
	private static final String PREFS_PLAYER_STATE_NAME = "playerState";
	private static final String PREFS_TRACK_INDEX = "currentTrack";
	/**
	 * Keys in the saved instance state bundle.
	 */
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_LAST_BAD7_HTML_PAGE = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUT_CAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";
	/**
	 * Dialog ids for showDialog; id 0 is handled separately in onCreateDialog.
	 */
	private static final int TRACK_INFO_DIALOG_2 = 2;
	private static final int TRACK_INFO_TASK_PROGRESS_DIALOG_2 = 3;
	private static final String PREFS_SHARE_HISTORY = "share_history.xml";

	// Context menu group ids
	private static final int ITEM_GROUP_RINGTONE = 1;
	private static final int ITEM_GROUP_NOTIFICATION = 2;
	private static final int ITEM_GROUP_ALARM = 3;
	private static final int ITEM_GROUP_SHARE = 4;
	private static final int ITEM_GROUP_INFO = 6;
	private static final int ITEM_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int ITEM_GROUP_DOWNLOAD = 12;
	private static final int ITEM_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int ITEM_GROUP_STREAM = 14;
	private static final int ITEM_GROUP_PLAY = 15;
	private static final int ITEM_GROUP_PAUSE = 16;
	private static final int ITEM_GROUP_STOP = 17;
	private static final int ITEM_GROUP_REWIND = 18;
	private static final int ITEM_GROUP_DELETE = 19;
}
