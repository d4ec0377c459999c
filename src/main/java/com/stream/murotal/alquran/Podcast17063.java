/*
 * Shows one fixed podcast playlist as a list screen and drives its playback through a bound player
 * service and a bound download-cache service. The playlist is either built straight from resource
 * arrays or, when expandable, loaded from or expanded into a JSON file by a manager service whose
 * broadcasts return through the receiver classes registered in onStart. Services and receivers are
 * bound in onStart and released in onStop, and the fields audioService, audioCacheService and
 * playlist are shared with those receivers and connection objects. A long press on a row builds a
 * context menu whose group ids select download, playback, track info, ringtone and share actions.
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

public class Podcast17063 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Gates the download entries of the context menu; being static, it is shared by every instance
	 * of the screen.
	 */
	private static boolean downloadsEnabled = true;
	private static ActionBarHelper2 titleHelper = new ActionBarHelper2();

	/**
	 * 86,400,000 ms, passed as the maximum age of the saved playlist file when loading it.
	 */
	private static final long ONE_DAY = 1000 * 60 * 60 * 24;

	/**
	 * Group ids of the context menu: onCreateContextMenu adds items under them and
	 * onContextItemSelected switches on them; groups 1, 2, 3 and 6 are used as literals.
	 */
	private static final int DOWNLOAD_AUDIO = 11;
	private static final int CACHE_AUDIO = 12;
	private static final int CANCEL_TASK = 13;
	private static final int STREAM_AUDIO = 14;
	private static final int PLAY_AUDIO = 15;
	private static final int PAUSE_AUDIO = 16;
	private static final int STOP_AUDIO = 17;
	private static final int REWIND_AUDIO = 18;
	private static final int DELETE_CACHED_AUDIO = 19;
	private static final int SHARE_STREAM = 4;

	/**
	 * Ids passed to showDialog; onCreateDialog also handles id 0.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;

	/**
	 * Reloads cache state after a LOADED broadcast; onStop cancels it.
	 */
	PlaylistCacheTask cacheLoadTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info text, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; when it is restored in onCreate, the playlist file is
	 * requested with max age 0 instead of ONE_DAY.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask2 trackInfoTask;
	/**
	 * Saved and restored under the bundle key used in onSaveInstanceState; isNewTrackHtml compares
	 * a live-stream URI against it.
	 */
	volatile String lastTrackHtml;
	/**
	 * True when the resource arrays describe a list that must be expanded; then refresh is offered
	 * and onStop saves the list to file.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When true, bindListAdapter may start track 0 and then clears it.
	 */
	boolean playlistSyncPending;
	private boolean retainingInstance;

	private Parcelable listState;

	private MenuItem refreshMenuItem;
	/**
	 * Remembers a requested spinner while the refresh menu item does not exist yet;
	 * onCreateOptionsMenu shows it later.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it only for expandable lists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indices; with its default of 0 the two
	 * are equal.
	 */
	private int listOffset;
	Playlist playlist;
	KeyValueCache adapterListener;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Last text passed to showTrackTitle, saved with the instance state and shown again in
	 * onCreate.
	 */
	private String statusText;

	AudioService audioService;
	private Podcast17063$AudioServiceReceiver audioReceiver;
	/**
	 * audioCacheBinding blocks a second bind while one is requested; onStop clears both flags once
	 * bound.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	AudioCacheService audioCacheService;
	private Podcast17063$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast17063$SetRingtoneReceiver ringtoneReceiver;
	private Podcast17063$PlaylistManagerReceiver playlistManagerReceiver;

	int themeResId = -1;
	private PlayMode playerType = PlayMode.STREAM;
	private Toast toast = null;

	/**
	 * bindPending blocks repeat binds of the player; onStop clears both flags once bound.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	private boolean showShareAction = false;

	boolean blinkVisible = false;
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	private ServiceConnection serviceConnection = new PlaylistPlayerConnection(this);
	private ServiceConnection audioCacheConnection = new PlaylistCacheConnection2(this);
	private ProgressTimer timeBlinker = new ProgressTimer(new PlaylistBlinkRunnable2(this));
	Runnable refreshRunnable = new PlaylistProgressRunnable(this);

	/**
	 * Static so the receivers can format the seek position for the time label.
	 */
	static String formatTime(int i) {
		return TimeFormatter.formatMillis(i);
	}

	/**
	 * Builds the "listening to" text for one item. With a title, whichever of artist, year and
	 * date are non-empty go in brackets in that order, and the URI follows after a space: title T,
	 * no artist, year 1999, no date and URI u give "T (1999) u". Without a title only the URI is
	 * used, and an empty URI leaves the inserted text empty.
	 */
	private String describeItem(AudioItem audioitem) {
		String name = "";
		String artist = "";
		String year = "";
		String description = "";
		String info = "";

		if (audioitem != null) {
			String item = audioitem.getTitle();

			if (item != null && item.length() > 0) {
				artist = audioitem.getArtist();
				year = audioitem.getYear();
				description = audioitem.getDate();

				boolean flag = false;
				boolean flag1 = false;
				boolean flag2 = false;

				if (artist != null && artist.length() > 0) {
					flag = true;
				}
				if (year != null && year.length() > 0) {
					flag1 = true;
				}
				if (description != null && description.length() > 0) {
					flag2 = true;
				}
				if (flag || flag1 || flag2) {
					info = item + " (";
					if (flag) {
						info = info + artist;
						if (flag1) {
							info = info + ", " + year;
						}
						if (flag2) {
							// The stored date string is parsed and then reformatted by DateUtils
							// with the device's date rules.
							info = info + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(description).getTime(), 0x80010);
						}
					} else
					if (flag1) {
						info = info + year;
						if (flag2) {
							info = info + ", " + DateUtils.formatDateTime(this,
									DateParser.parse(description).getTime(), 0x80010);
						}
					} else
					if (flag2) {
						info = info + DateUtils.formatDateTime(this,
								DateParser.parse(description).getTime(), 0x80010);
					}
					info = info + ")";
				} else {
					info = item;
				}

				if (info.length() > 0) {
					info = info + " ";
				}
				info = info + audioitem.getUri();
			} else {
				name = audioitem.getUri();
				if (name != null && name.length() > 0) {
					info = audioitem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, info);
	}

	/**
	 * Asks SetRingtoneService to use track i as a sound of type j; its reply reaches
	 * SetRingtoneReceiver. It needs mounted external storage, a playlist and a valid index, and
	 * refuses live streams; each refusal shows a toast, most of them naming the sound type.
	 */
	private void setRingtoneFor(int i, int j) {
		boolean flag = "mounted".equals(Environment.getExternalStorageState());

		if (flag) {
			AudioItem audioitem = null;

			if (playlist != null) {
				if (playlist.isValidIndex(i)) {
					audioitem = playlist.getItem(i);
				}
				if (audioitem != null) {
					if (audioitem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(j)), Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonymanager =
								(TelephonyManager) getSystemService("phone");
						// flag is reused: it is false only when a TelephonyManager exists and
						// reports phone type 0; in that case a request of type 1 gets the Wi-Fi
						// message instead of the service call.
						flag = telephonymanager == null || telephonymanager.getPhoneType() != 0;

						if (!flag && j == 1) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", audioitem);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", j);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(j)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the manager service to read the JSON playlist; the answer arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED. l is sent as MAX_AGE_MILLISECS, and callers pass 0 or ONE_DAY.
	 */
	private void loadPlaylistFromFile(long l) {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17063.PlaylistManager.action.LOAD", null, this, Podcast17063_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17063_playlist.json");
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps in the current playlist and
	 * cache, so callers can rebind after the playlist is replaced. It then restores the scroll
	 * position saved by saveListState: listIndex 4 and listTop -12 put row 4 twelve pixels above
	 * the top edge.
	 */
	void bindListAdapter(ListView listview) {
		if (listview != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17063));
			} else
			{
				PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();

				if (playlistadapter != null) {
					playlistadapter.setPlaylist(playlist);
					// Skipped while the cache service is unbound; onStop detaches the cache from
					// the adapter itself.
					if (audioCacheService != null) {
						playlistadapter.setCache(audioCacheService);
					}
				}
			}
			SharedPreferences sharedpreferences = getPreferences(0);

			if (sharedpreferences != null) {
				int i = sharedpreferences.getInt("listIndex", 0);
				int j = sharedpreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(i, j);
			}

			// Starts track 0 when the player is stopped, or paused on a different list; a paused
			// copy of this list is left alone. The flag is then cleared so this runs once.
			if (playlistSyncPending && playlist != null && audioService != null) {
				boolean flag1 = playlist.matches(audioService.getPlaylist());

				if (audioService.isStopped() || (audioService.isPaused() && !flag1)) {
					playTrack(0);
				}
				playlistSyncPending = false;
			}
		}
	}

	/**
	 * Clears the pending-fetch state first, so onSaveInstanceState stores no pending item and
	 * onDestroy has no task to cancel, then shows the dialog through a runnable posted to the
	 * handler.
	 */
	void showTrackInfo(AudioItem audioitem, StreamMetadata streammetadata) {
		trackInfoTask = null;
		pendingTrackItem = null;

		if (handler != null) {
			handler.post(new ShowInfoDialogRunnable(this, audioitem, streammetadata));
		}
	}

	/**
	 * Fills the trackInfo fields that onPrepareDialog shows. With real stream metadata the current
	 * song goes two line breaks below the title, and the stream section lists status, listeners,
	 * peak, maximum and bitrate, one per line; otherwise that section is empty and gets hidden.
	 * Artist, album and year are blanked, so after this method those sections are hidden.
	 */
	void applyTrackInfo(AudioItem audioitem, StreamMetadata streammetadata) {
		// Compared by reference against the shared empty instance.
		if (streammetadata != null && streammetadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (streammetadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioitem.getTitle() + separator + separator + streammetadata.getSongTitle();
			} else {
				trackInfoTitle = audioitem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streammetadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(streammetadata.getCurrentListeners()),
							Integer.valueOf(streammetadata.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(streammetadata.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(streammetadata.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(streammetadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = audioitem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioitem.getDescription();
	}

	/**
	 * Sets one repeat mode on the player and the playlist and stores its name under REPEAT_MODE in
	 * a private preferences file. A single Toast is reused, so rapid taps replace its text instead
	 * of queueing several; a null or empty message, as the options menu passes, shows nothing.
	 */
	private void applyRepeatMode(RepeatMode repeatmode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatmode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatmode);
		}

		SharedPreferences sharedpreferences =
				getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", Context.MODE_PRIVATE);

		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatmode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {

			if (message != null && message.length() > 0) {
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

	/**
	 * True only while the cache service is bound and a file exists at its key path for the URI.
	 */
	boolean hasCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getKeyPath(uri)).exists();
	}

	/**
	 * True for a non-null value that differs from lastTrackHtml; null never counts as new.
	 */
	private boolean isNewTrackHtml(String html) {
		boolean flag = false;

		if (html != null && !html.equals(lastTrackHtml)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Starts item trackindex of this list on the player. Nothing is sent when the adapter has no
	 * item there or the player is unbound.
	 */
	private void playTrack(int trackindex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackindex);
		}

		AudioItem audioitem = (AudioItem) getListAdapter().getItem(trackindex);

		if (audioitem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();

			audioService.setUserInitiated(true);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackindex);
			// Resume position stored by the cache service for the URI: 0 or more is sent as
			// SEEK_TO, while -1, also used when no cache service is bound, sends none.
			int i = -1;

			if (audioCacheService != null) {
				i = audioCacheService.getInt(audioitem.getUri());
			}
			if (i >= 0) {
				intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", i);
			}
			startService(intent);
			// Dropped so showTrackTitle looks the view up again.
			trackTitleView = null;
			// Binds with the same intent when not yet bound; bindPending stops startAudioService
			// from binding again.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, serviceConnection, 1);
			}
		}
	}

	/**
	 * Hands the freshly loaded playlist to the audio service, carrying over the
	 * current track and player state when it is the list already being played.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When the player holds this very Playlist object, only the state copy below is
				// needed; the index is carried over only between separate copies.
				if (current != playlist) {
					// A player running some other list keeps it: the method returns without
					// handing over newPlaylist.
					if (!current.matches(newPlaylist)) {
						return;
					}
					int i = current.getCurrentIndex();
					// The stored index is used only if it still points at the item the player
					// plays; otherwise that item is looked up in newPlaylist, first as the same
					// item, then by URI. Example: stored index -1 while the player plays X, which
					// sits at 5 in the new list, gives index 5.
					if (i == -1 || !audioService.getCurrentItem().isSameAs(current.getItem(i))) {
						AudioItem audioitem = audioService.getCurrentItem();
						if (audioitem != null) {
							i = newPlaylist.indexOf(audioitem);
							if (i == -1) {
								i = newPlaylist.indexOfUri(audioitem.getUri());
							}
						} else {
							i = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(i)) {
						newPlaylist.setCurrentIndex(i);
					}
				}
				// Copies the player state; onCreateContextMenu later reads it through
				// playlist.getPlayerState.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Maps a RingtoneManager sound type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int i) {
		String s = null;

		switch (i) {
			case RingtoneManager.TYPE_ALARM:
				s = getString(R.string.alarm_sound);
				break;

			case RingtoneManager.TYPE_RINGTONE:
				s = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				s = getString(R.string.notification_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + i);

		}
		return s;
	}

	/**
	 * Starts expansion: a playlist holding only id, trigger, shuffle order, repeat off and episode
	 * screen is published as the manager's current playlist, and the EXPAND intent carries the
	 * four resource array ids, the file name and a save-after-expanding flag.
	 * PlaylistManagerReceiver hides the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.stream.murotal.alquran.Podcast17063.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17063_PlaylistManager.class);
		Playlist playlist1 = (new PlaylistBuilder(this))
				.setId("Podcast17063/podcast_playlist_546688_495624_17063").setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(currentPlaybackOrder()).setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.stream.murotal.alquran.Podcast17063_Episode").build();

		if (playlist1 != null) {
			// Must come before startService, since the intent itself carries no playlist.
			Podcast17063_PlaylistManager.setCurrentPlaylist(playlist1);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17063_track_files);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17063_track_titles);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17063_track_descriptions);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17063_track_types);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17063_playlist.json");
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder yields nothing, the list is bound to the playlist the activity
			// already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());

		}
	}

	/**
	 * Shuffle order from the activity's playlist, else from the player, else SEQUENTIAL, so a
	 * newly built list keeps the order in use.
	 */
	final ShuffleMode currentPlaybackOrder() {
		ShuffleMode shufflemode = null;

		if (shufflemode == null) {
			if (playlist != null) {
				shufflemode = playlist.getShuffleMode();
			} else
			if (audioService != null) {
				shufflemode = audioService.getShuffleMode();
			} else {
				shufflemode = ShuffleMode.SEQUENTIAL;
			}
		}

		return shufflemode;
	}

	/**
	 * The view lookup is cached; playTrack and onStop drop it so it is found again.
	 */
	void showTrackTitle(String s) {
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
	}

	/**
	 * Stores the scroll position and, when a playlist exists, its player state name and current
	 * index in the activity's private preferences; bindListAdapter reads the scroll values back.
	 */
	private void saveListState() {
		int pos = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// Pixel offset of the first visible row, 0 for an empty list.
		int i = view != null ? view.getTop() : 0;

		SharedPreferences sharedpreferences = getPreferences(0);
		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", pos);
				editor.putInt("listTop", i);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True when the player is bound and its playlist matches this activity's; the receivers and
	 * the prev and next buttons use it to decide whether commands go to the player.
	 */
	final boolean isPlayingThisList() {
		boolean flag = true;
		if (audioService == null || playlist == null || !playlist.matches(audioService.getPlaylist())) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Text to share: while the player is active, the now-playing text (unless empty or the
	 * no-track placeholder) followed by the current item's URI; otherwise the description of this
	 * list's current item; if both give nothing, the screen title. It is sent as plain text with
	 * ACTION_SEND.
	 */
	private Intent buildShareIntent() {
		String info = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				info = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioitem = audioService.getCurrentItem();
			if (audioitem != null) {
				if (info.length() > 0) {
					info = info + " ";
				}
				info = info + audioitem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				AudioItem audioItem = playlist.getCurrentItem();
				info = describeItem(audioItem);
			}
		}

		if (info.length() == 0) {
			info = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeResId));
		}

		Intent intent = new Intent("android.intent.action.SEND");

		intent.setType("text/plain");

		intent.putExtra("android.intent.extra.TEXT", info);

		return intent;
	}

	/**
	 * Cached lookup like showTrackTitle.
	 */
	void setCurrentTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
	}

	/**
	 * With the menu item present the spinner shows at once; otherwise refreshInProgress records
	 * the request for onCreateOptionsMenu.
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
	 * Also clears a pending request, so a rebuilt menu does not show the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);

		}
		refreshInProgress = false;
	}

	/**
	 * A new task each time, because an AsyncTask can execute only once.
	 */
	void startCacheLoadTask() {
		cacheLoadTask = new PlaylistCacheTask(this);
		if (cacheLoadTask != null) {
			cacheLoadTask.execute(new Void[0]);
		}
	}

	/**
	 * The intent carries only the file name, so this list is published as the manager's current
	 * playlist right before it.
	 */
	final void savePlaylistToFile() {
		Intent intent = new Intent
				("com.stream.murotal.alquran.Podcast17063.PlaylistManager.action.SAVE", null,
						this, Podcast17063_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17063_playlist.json");
		Podcast17063_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds without an earlier startService; bindPending keeps repeated onStart calls from binding
	 * twice.
	 */
	final void startAudioService() {
		if (!serviceBound && !bindPending) {

			bindPending = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, serviceConnection, 1);
		}
	}

	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Transport and mode buttons of the screen.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int i = view.getId();
			int j = -1;
			if (i == R.id.play) {
				// Hands this list to the player and starts its current index, or 0 when there is
				// no playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent
							(audioService.getPlayAction(), null, this, audioService.getClass());
					if (playlist != null) {
						j = playlist.getCurrentIndex();
					} else {
						j = 0;
					}
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", j);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else
			if (i == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else
			if (i == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else
			if (i == R.id.prev) {
				// When the player runs this list it moves; otherwise only the list's cursor moves
				// and the rows redraw, without starting playback.
				if (isPlayingThisList()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else
				if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
					if (baseadapter != null) {
						baseadapter.notifyDataSetChanged();
					}
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

				}
			} else
			if (i == R.id.next) {
				if (isPlayingThisList()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else
				if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();

					if (baseadapter1 != null) {
						baseadapter1.notifyDataSetChanged();
					}
				} else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else
			if (i == R.id.indicator_shuffle_box) {
				ShuffleMode shufflemode;
				String label;
				// Toggles between SEQUENTIAL and SHUFFLE; only the activity's playlist receives
				// the new order here.
				if (currentPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
					shufflemode = ShuffleMode.SHUFFLE;
					label = getString(R.string.audio_shuffle_is_on);
				} else {
					shufflemode = ShuffleMode.SEQUENTIAL;
					label = getString(R.string.audio_shuffle_is_off);
				}
				if (playlist != null) {
					playlist.setShuffleMode(shufflemode);
				}
				Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
			} else
			if (i == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; no playlist counts as OFF, so
				// the first tap turns on single-track repeat.
				RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatmode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Dispatches context-menu choices by group id. The item id holds the adapter position set in
	 * onCreateContextMenu, and adding listOffset gives the playlist index; each handled group
	 * returns true and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuitem) {
		boolean flag;
		Intent intent = null;

		int itemId = menuitem.getItemId();
		if (itemId != -1) {
			int index = itemId + listOffset;
			switch (menuitem.getGroupId()) {

				case 1:
					if (ringtoneEnabled) {
						setRingtoneFor(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (notificationEnabled) {
						setRingtoneFor(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (alarmEnabled) {
						setRingtoneFor(index, RingtoneManager.TYPE_ALARM);
					}
					break;

				// Shares this row's description rather than the track the player is on.
				case SHARE_STREAM:
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);

							if (audioItem != null) {

								String s = describeItem(audioItem);
								if (s.length() == 0) {
									s = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeResId));
								}
								intent = new Intent("android.intent.action.SEND");

								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT", s);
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
					break;

				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null) {

							AudioItem.TrackType audiodatasource = audioItem.getTrackType();
							audiodatasource.isLiveStream();
							// The fetch itself starts in onPrepareDialog for
							// GETTING_TRACK_INFO_DIALOG, which reads pendingTrackItem.
							pendingTrackItem = audioItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					break;

				case DOWNLOAD_AUDIO:
					if (playlist != null) {
						AudioItem audioitem = playlist.getItem(index);

						// Live streams and non-downloadable items are ignored without a message.
						if (audioitem != null && audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// With the cache service bound this is a direct call; otherwise
								// the request goes as an intent with AUTOPLAY true, which makes
								// AudioCacheServiceReceiver start the track once DOWNLOADED or
								// ALREADY_IN_CACHE arrives.
								audioCacheService.requestDownload(audioitem.getUri(), false, true);
							} else {
								Intent intent1 = new Intent
										("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(), AudioCacheService.class);
								intent1.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioitem.getUri());
								intent1.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
								startService(intent1);
							}
						}
					}
					break;

				case CACHE_AUDIO:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);

						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// Download only: the fallback intent carries AUTOPLAY false, so
								// the finished download starts no playback.
								audioCacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent2 = new Intent
										("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(), AudioCacheService.class);
								intent2.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
								intent2.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
								startService(intent2);
							}
						}
					}
					break;

				case CANCEL_TASK:
					// Cancelling needs the bound service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioitem = playlist.getItem(index);

						if (audioitem != null) {
							String s4 = audioitem.getUri();
							audioCacheService.cancelDownload(s4);
						}
					}
					break;

				case STREAM_AUDIO:
					playTrack(index);
					break;

				case PLAY_AUDIO:
					playTrack(index);
					break;

				case PAUSE_AUDIO:
					// Pause and stop act only on the current row of the list the player is
					// running.
					if (audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent2);
					}
					break;

				case STOP_AUDIO:
					if (audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent2);
					}
					break;

				case REWIND_AUDIO:
					if (audioService != null && playlist != null) {
						boolean changed;

						// Current row of the playing list: the player seeks to 0 and the stored
						// resume position is reset. Any other row: only the stored position is
						// reset to 0, so the next playTrack sends SEEK_TO 0.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.syncPlaylist();
							audioService.setUserInitiated(true);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								String s5 = playlist.getUri(index);
								audioCacheService.putInt(s5, 0);
							}
							changed = true;
						} else
						if (audioCacheService != null) {
							String s6 = playlist.getUri(index);
							audioCacheService.putInt(s6, 0);
							changed = true;
						} else {
							changed = false;
						}

						// Redraws only after something changed; nothing changes when the row is
						// not current and the cache service is unbound.
						if (changed) {
							BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
							if (baseadapter != null) {
								baseadapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case DELETE_CACHED_AUDIO:
					if (playlist != null) {
						AudioItem audioitem = playlist.getItem(index);
						if (audioitem != null) {

							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioitem.getUri());
							} else {
								Intent intent1 = new Intent
										("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
												getApplicationContext(), AudioCacheService.class);
								intent1.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioitem.getUri());
								startService(intent1);
							}
						}
					}
					break;

				default:
					return super.onContextItemSelected(menuitem);
			}
			flag = true;
		} else {
			flag = super.onContextItemSelected(menuitem);
		}

		return flag;
	}

	/**
	 * Sets up the screen, restores saved dialog and refresh state, then obtains the playlist in
	 * one of the ways below.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		boolean flag = false;
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);

		if (themeResId == -1) {
			themeResId = ActionBarHelper.getThemeId((Context) this);
		}

		ActionBar actionbar = getSupportActionBar();

		if (actionbar != null) {
			ActionBarHelper.setupActionBar(actionbar, false,
					titleHelper.getIcon(this, "list"));

			ActionBarHelper.applyTheme(this, actionbar, themeResId);
		}

		ListView listview = getListView();

		registerForContextMenu(listview);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17063_background_image);
		}
		View view = findViewById(R.id.background_frosting);

		if (view != null) {
			view.setBackgroundColor(0x7f333333);
		}
		// Restores the state written by onSaveInstanceState; flag marks a track-info fetch that
		// was in progress.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastTrackHtml = bundle.getString("LastBad7Html");

			String s = "got mLastBad7Html: " + lastTrackHtml;
			pendingTrackItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				flag = true;
			}
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

			statusText = bundle.getString("StatusText");
			if (statusText != null) {

				showTrackTitle(statusText);
			}
			refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		playlistSyncPending = false;

		// A running load or expand will broadcast its own result, so no new request is made;
		// otherwise the playlist is built or requested here.
		if (!Podcast17063_PlaylistManager.isLoadingOrExpanding(this)) {

			// A non-expandable list is built in memory from the resource arrays and bound at once.
			if (!(playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17063_track_types, R.array.Podcast17063_track_files))) {
				playlist = (new PlaylistBuilder(this)).setId("Podcast17063/podcast_playlist_546688_495624_17063")
						.setTracks(this, R.array.Podcast17063_track_files, R.array.Podcast17063_track_titles,
								R.array.Podcast17063_track_descriptions,
								R.array.Podcast17063_track_types)
						.setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(currentPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF).setEpisodeActivity("com.stream.murotal.alquran.Podcast17063_Episode").build();
				bindListAdapter(listview);
			} else

			{
				needRefreshAction = true;
				long l = 0L;

				// A restored dialog or pending fetch requests the file with max age 0; a normal
				// start accepts max age ONE_DAY (86,400,000 ms).
				if (!showingTrackInfo && !flag) {
					l = ONE_DAY;
				}
				loadPlaylistFromFile(l);
			}

		} else {
			// On a fresh start the expandable flag was not restored, so it is computed here to
			// decide whether refresh is offered.
			if (bundle == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17063_track_types, R.array.Podcast17063_track_files);

				needRefreshAction = playlistIsExpandable;
			}

			if (Podcast17063_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(3);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds a row's menu from cache and player state, each item id being the adapter position.
	 * With the cache service bound, a downloadable, non-live, uncached row gets download, cancel
	 * and stream entries by download status plus playback entries; any other row gets play, pause,
	 * stop, rewind and delete by player state. Track info, the enabled sound types and share
	 * follow for each valid row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
		boolean flag = true;
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
		int i = adaptercontextmenuinfo.position;
		int j = listOffset + i;
		if (playlist != null && playlist.isValidIndex(j)) {
			AudioItem audioitem = playlist.getItem(j);
			if (audioitem != null) {
				contextmenu.setHeaderTitle(audioitem.getTitle());
			} else {
				contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				if (audioitem != null && audioitem.isDownloadable() && !audioitem.getTrackType().isLiveStream()
						&& !audioCacheService.isCached(audioitem.getUri())) {
					if (downloadsEnabled) {
						String s1 = audioitem.getUri();
						CacheState status;
						boolean flag1;
						// Download entries appear only when the item is not queued, downloading,
						// downloaded or playing; download-and-play is also withheld while it
						// streams.
						if (audioCacheService != null && (status = audioCacheService.getObject(s1)) != CacheState.QUEUED
								&& status != CacheState.DOWNLOADING && status != CacheState.DOWNLOADED
								&& status != CacheState.PLAYING) {
							flag1 = true;
						} else {
							flag1 = false;
						}
						if (flag1) {
							if (audioCacheService.getObject(audioitem.getUri()) != CacheState.STREAMING) {
								contextmenu.add(DOWNLOAD_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_download_and_play);
							}
							contextmenu.add(CACHE_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_download);
						}
					}

					String s2 = audioitem.getUri();
					boolean flag5;
					if (audioCacheService != null && audioCacheService.getObject(s2) == CacheState.DOWNLOADING) {
						flag5 = true;
					} else {
						flag5 = false;
					}
					if (flag5) {
						contextmenu.add(CANCEL_TASK, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_cancel_download);
					}
					String s3 = audioitem.getUri();
					CacheState status1;
					boolean flag4;
					// Stream appears only when the item is not streaming, downloading, downloaded
					// or playing.
					if (audioCacheService != null && (status1 = audioCacheService.getObject(s3)) != CacheState.STREAMING
							&& status1 != CacheState.DOWNLOADING && status1 != CacheState.DOWNLOADED
							&& status1 != CacheState.PLAYING) {
						flag4 = true;
					} else {
						flag4 = false;
					}
					if (flag4) {
						contextmenu.add(STREAM_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_stream);
					}
					// flag stays true only for the current row of the list the player runs; then
					// the player decides pause, stop and rewind, otherwise rewind depends on the
					// stored resume position.
					if (!(audioService != null && playlist.matches(audioService.getPlaylist())) || !playlist.isCurrentIndex(j)) {
						flag = false;
					}
					if (flag && audioService.isPlaying()) {
						contextmenu.add(PAUSE_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_pause);
					}
					if (flag && (audioService.isPlaying() || audioService.isPaused())) {
						contextmenu.add(STOP_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							contextmenu.add(REWIND_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else
					if (audioCacheService.getInt(audioitem.getUri()) > 0) {
						contextmenu.add(REWIND_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					if (!(audioService != null && playlist.matches(audioService.getPlaylist())) || !playlist.isCurrentIndex(j)) {
						flag = false;
					}
					// Play is offered unless this row is the current one of the playing list and
					// its state is Playing.
					PlayerState playerstate = playlist.getPlayerState();
					if (!flag || playerstate != PlayerState.Playing) {
						contextmenu.add(PLAY_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_play);
					}
					if (flag) {
						if (playerstate == PlayerState.Playing || playerstate == PlayerState.Preparing) {
							contextmenu.add(PAUSE_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_pause);
						}
						if (playerstate != PlayerState.Stopped) {
							contextmenu.add(STOP_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							contextmenu.add(REWIND_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_rewind);
						}
					} else
					if (audioCacheService.getInt(audioitem.getUri()) > 0) {
						contextmenu.add(REWIND_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_rewind);
					}
					// Delete appears only for rows whose file is in the cache.
					if (audioitem != null && audioCacheService.isCached(audioitem.getUri())) {
						contextmenu.add(DELETE_CACHED_AUDIO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Group 6 opens track info through onContextItemSelected.
			contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.track_info_dialog_title);
			if (ringtoneEnabled) {
				contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.ringtone);
			}
			if (notificationEnabled) {
				contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.notification_sound);
			}
			if (alarmEnabled) {
				contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.alarm_sound);
			}
			if (shareEnabled) {
				contextmenu.add(SHARE_STREAM, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id; onPrepareDialog fills their content each time they
	 * are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int i) {
		Dialog dialog = null;
		switch (i) {
			default:
				dialog = super.onCreateDialog(i);
				break;

			case 0:
				dialog = DialogFactory.create(this);
				break;

			case TRACK_INFO_DIALOG:
				// Kept in a field for onPrepareDialog and for saving the scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = (new AlertDialog.Builder(this))
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new PlaylistDismissListener(this))
						.setOnCancelListener(new PlaylistCancelListener(this))
						.create();
				break;

			case GETTING_TRACK_INFO_DIALOG:
				ProgressDialog progressdialog = new ProgressDialog(this);
				dialog = progressdialog;
				progressdialog.setMessage(getString(R.string.getting_track_info));
				progressdialog.setIndeterminate(true);
				progressdialog.setOnCancelListener(new PlaylistCancelTaskListener(this));
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (showShareAction) {
			MenuItem menuitem = menu.findItem(R.id.share);
			if (menuitem != null) {
				ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem.getActionProvider();
				if (shareactionprovider != null) {
					shareactionprovider.a("share_history.xml");
					shareactionprovider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(menuinflater, menu, true);

		// Refresh exists only when needRefreshAction is set; a spinner requested before the menu
		// existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService obj = audioService;
		// cancel(true) stops the fetch so its result does not reach this finished activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		// Drawables are cleared so the view no longer references the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped track; the playlist is published through the
	 * manager's static slot because the intent carries only the index.
	 */
	@Override
	protected void onListItemClick(ListView listview, View view, int i, long l) {
		int j = i + listOffset;

		if (j >= 0) {
			Intent intent = new Intent(this, Podcast17063_Episode.class);
			intent.addFlags(0x4000000);
			intent.putExtra("TRACK_INDEX", j);

			Podcast17063_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(listview, view, i, l);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean flag = false;
		boolean result = false;

		switch (menuitem.getItemId()) {

			case R.id.stop:
				if (audioService != null) {
					Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					startService(intent1);
				}
				flag = true;
				break;

			case R.id.preferences:
				Intent intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				flag = true;
				break;

			// The list position is saved first, so bindListAdapter restores it after the expanded
			// list arrives.
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				flag = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				flag = true;
				break;

			case R.id.shuffle_mode_on:
				ShuffleMode shufflemode1 = ShuffleMode.SHUFFLE;
				break;

			case R.id.shuffle_mode_off:
				ShuffleMode shufflemode = ShuffleMode.SEQUENTIAL;
				break;

			// Repeat choices from the menu apply without a toast, and only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					flag = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					flag = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					flag = true;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null && audioService != null) {
					boolean flag2 = playlist.matches(audioService.getPlaylist());
					int i = playlist.getCurrentIndex();

					if (flag2 && i != -1) {
						Intent intent2 = new Intent(this, Podcast17063_Episode.class);

						intent2.addFlags(0x4000000);
						intent2.putExtra("TRACK_INDEX", i);
						Podcast17063_PlaylistManager.setCurrentPlaylist(playlist);
						startActivity(intent2);
					} else {

						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				flag = true;
				break;

			default:
				flag = false;
				break;
		}

		// Items not handled here go to the action bar helper, then to the superclass.
		if (flag || ActionBarHelper.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem)) {
			result = true;
		}
		return result;
	}

	/**
	 * Saves scroll position and playback index on each pause, so a later bindListAdapter can
	 * restore the position.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int j, Dialog dialog) {
		super.onPrepareDialog(j, dialog);

		if (j == TRACK_INFO_DIALOG) {
			// Each section shows its heading, divider and text only when its value is non-empty;
			// otherwise all three are GONE.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titletext = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titletext != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titletext.setText(trackInfoTitle);
					} else
					{
						titletext.setText(getString(R.string.track_has_no_title));
					}
				}

				View view = trackInfoView.findViewById(R.id.artist_heading);
				View view2 = trackInfoView.findViewById(R.id.artist_line);
				TextView textview = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoArtist);
						textview.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.album_heading);
				view2 = trackInfoView.findViewById(R.id.album_line);
				textview = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoAlbum);
						textview.setVisibility(View.VISIBLE);
					}
				} else {

					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.year_heading);
				view2 = trackInfoView.findViewById(R.id.year_line);
				textview = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoYear);
						textview.setVisibility(View.VISIBLE);
					}
				} else {

					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				view2 = trackInfoView.findViewById(R.id.shoutcast_line);
				textview = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoShoutcast);
						textview.setVisibility(View.VISIBLE);
					}
				} else {

					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.description_heading);
				view2 = trackInfoView.findViewById(R.id.description_line);
				textview = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textview != null) {
						textview.setText(trackInfoDescription);
						textview.setVisibility(View.VISIBLE);
						ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							scrollview.post(new ScrollToRunnable(this, scrollview));
						}
					}
				}
				else
				{
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textview != null) {
						textview.setVisibility(View.GONE);
					}
				}
			}
		} else
		if (j == GETTING_TRACK_INFO_DIALOG) {
			// Picks a loader for the pending item: live streams query stream metadata, assets are
			// read from the app's assets, other items are read by URI, and each reports back
			// through a callback object.
			AudioItem audioitem = pendingTrackItem;
			if (audioitem != null) {
				AudioItem.TrackType audiodatasource = audioitem.getTrackType();
				if (audiodatasource.isLiveStream()) {
					String s = audioitem.getUri();
					// A stream URI equal to lastTrackHtml skips the query and shows the dialog
					// with empty metadata.
					if (isNewTrackHtml(s)) {
						pendingTrackItem = audioitem;
						PlaylistCacheCallback playlistcallback = new PlaylistCacheCallback(this, audioitem);
						MetadataTask metadatatask = new MetadataTask(playlistcallback);
						trackInfoTask = metadatatask;
						metadatatask.execute(new String[]{
								s
						});
					} else
					{
						showTrackInfo(audioitem, StreamMetadata.empty());
					}
				}
				else
				{
					pendingTrackItem = audioitem;
					PlaylistInfoCallback callback = new PlaylistInfoCallback(this, audioitem);
					if (audioitem.isAsset()) {
						MetadataLoadTask metadataloadtask = new MetadataLoadTask(callback);
						trackInfoTask = metadataloadtask;
						try {
							String s1 = audioitem.getUri();
							String s2 = playlist != null ? playlist.getId() : null;
							// Asset paths use the playlist id as a folder: id P and URI x.mp3 give
							// P/x.mp3.
							if (s2 != null && !"".equals(s2)) {
								s1 = s2 + "/" + s1;

							}
							AssetFileDescriptor assetfiledescriptor = getAssets().openFd(s1);
							metadataloadtask.execute(new AssetFileDescriptor[]{
									assetfiledescriptor
							});
							// Returning here skips the fallback below, which runs only when the
							// asset could not be opened.
							return;

						} catch (IOException ioexception) {
							ioexception.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;

						}
						// After a failed open the pending state is already cleared and a runnable
						// for the item is posted instead.
						if (handler != null) {
							handler.post(new PlaylistInfoRunnable(this, audioitem));
						}
					} else
					{
						StreamLoadTask streamloadtask = new StreamLoadTask(callback);

						trackInfoTask = streamloadtask;
						streamloadtask.execute(new String[]{
								audioitem.getUri()
						});
					}
				}
			} else
			if (handler != null) {
				// With no pending item an error toast runnable is posted.
				handler.post(new TrackInfoErrorToast2(this));
			}
		}
	}

	/**
	 * Jump-to-current-track is visible only when the player runs this list and the list has a
	 * current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean flag = false;
		MenuItem menuitem = menu.findItem(R.id.goto_current_track);

		if (menuitem != null) {
			if (playlist != null && audioService != null) {
				boolean flag1 = playlist.matches(audioService.getPlaylist());
				int i = playlist.getCurrentIndex();
				if (flag1 && i != -1) {
					flag = true;
				}
				menuitem.setVisible(flag);
			} else
			{
				menuitem.setVisible(false);

			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * An expandable list is refreshed by the status the manager recorded: EXPANDED starts a new
	 * expansion and SAVED reloads the file with max age ONE_DAY; any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistIsExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus playliststatus = Podcast17063_PlaylistManager.readStatus(this);
			if (playliststatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else
			if (playliststatus == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);

		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The saved list state is applied once, on resume, then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here and reset in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Each key written here is read back in onCreate, except listState, which
	 * onRestoreInstanceState reads; renaming one side breaks restoring.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		ListView listview = getListView();
		listState = listview.onSaveInstanceState();
		bundle.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingTrackItem);

		}
		bundle.putString("LastBad7Html", lastTrackHtml);

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				// The offset is refreshed only while the info dialog shows; otherwise the key is
				// not written and onCreate falls back to 0.
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);

			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);

		bundle.putString("TrackInfoAlbum", trackInfoAlbum);

		bundle.putString("TrackInfoArtist", trackInfoArtist);

		bundle.putString("TrackInfoYear", trackInfoYear);

		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);

		bundle.putString("TrackInfoDescription", trackInfoDescription);

		bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);

		bundle.putBoolean("NeedRefreshAction", needRefreshAction);

		bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds both services and registers the four receivers, each only if not already done; onStop
	 * undoes each step, so the two must stay in step.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeResId);
		// Read on each start, so a changed preference applies when the screen returns.
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		startAudioService();
		if (!audioCacheBound && !audioCacheBinding) {

			audioCacheBinding = true;
			bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, 1);
		}

		if (audioCacheReceiver == null) {
			IntentFilter intentfilter2 = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			intentfilter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");

			intentfilter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");

			intentfilter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			intentfilter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");

			intentfilter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			intentfilter2.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");

			// A broadcast matches only if each of its categories is in the filter, so broadcasts
			// with no category still match.
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			audioCacheReceiver = new Podcast17063$AudioCacheServiceReceiver(this);

			if (audioCacheReceiver != null)
			{
				registerReceiver(audioCacheReceiver, intentfilter2);
			}
		}

		if (audioReceiver == null) {
			IntentFilter intentfilter1 = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			intentfilter1.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter1.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");

			intentfilter1.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			intentfilter1.addAction("com.stream.murotal.alquran.broadcast.ERROR");

			intentfilter1.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Podcast17063$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, intentfilter1);

			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentfilter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			intentfilter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			intentfilter.addCategory("android.intent.category.DEFAULT");

			ringtoneReceiver = new Podcast17063$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentfilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentfilter3 = new IntentFilter("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_LOADED");

			intentfilter3.addAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

			intentfilter3.addAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter3.addAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			intentfilter3.addAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.ERROR");
			intentfilter3.addCategory("android.intent.category.DEFAULT");

			playlistManagerReceiver = new Podcast17063$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentfilter3);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable list unless the manager is already saving or expanding it.
		if (playlistIsExpandable && !Podcast17063_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistToFile();
		}

		// The cache load task is cancelled before the cache service is unbound below.
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindPending = false;
		}
		PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();

		// The adapter drops its cache reference before the cache service is unbound.
		if (playlistadapter != null) {
			playlistadapter.setCache(null);
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}

		// Receivers are unregistered and nulled, so the null checks in onStart register them
		// again.
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped and any spinner request cleared; they are looked up or
		// requested again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService obj = audioService;
	}

}
