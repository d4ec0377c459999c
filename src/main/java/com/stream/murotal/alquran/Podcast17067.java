/*
 * Shows one podcast playlist as a list and drives playback, caching, sharing and ringtone actions
 * for its tracks. onCreate either builds the playlist directly from resource arrays or asks the
 * playlist manager service to load or expand it, and the receivers then apply the result. onStart
 * binds the playback and cache services and registers four receivers; onStop saves, cancels,
 * unbinds and unregisters, so the service fields are only usable between the two. Context menu
 * groups map to commands on one track, and track info is fetched behind numbered dialogs whose
 * state survives recreation through the saved bundle.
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
import android.widget.ListAdapter;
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

public class Podcast17067 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Static, so it applies to every instance; while true, the context menu offers download
	 * entries for uncached downloadable items.
	 */
	private static boolean downloadEnabled = true;

	/**
	 * -1 means not resolved yet; onCreate fills it once, and it is then used for the action bar
	 * theme and the share fallback title.
	 */
	int theme = -1;

	/**
	 * Overwritten from the play mode preference in every onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;

	private View trackInfoView;
	private Toast toast = null;

	/**
	 * Null until the service connection delivers the service, and set null again in onDestroy, so
	 * callers check it before use.
	 */
	AudioService audioService;
	/**
	 * serviceBound and bindingInProgress together keep startAudioService and playTrack from
	 * binding twice; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;

	private Podcast17067$PlaylistManagerReceiver playlistReceiver;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationSoundMenuEnabled = true;
	private boolean alarmSoundMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	boolean blinkVisible = false;

	private static ActionBarHelper2 actionBarHelper2 = new ActionBarHelper2();

	/**
	 * Created with the activity, so posted runnables run on the thread that created it.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;

	/**
	 * The showingTrackInfo and trackInfo text fields below hold the track info dialog's state;
	 * they are saved in onSaveInstanceState and read back in onCreate, so the dialog can be
	 * rebuilt after recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, saved from its scroll view while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	/**
	 * Item whose info is being fetched; non-null means a fetch is pending, which onCreate uses
	 * when choosing the maximum age of the playlist load.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask2 trackInfoTask;
	/**
	 * Compared against by hasNewHtml; volatile, so a write from any thread is seen by the reads on
	 * the UI thread.
	 */
	volatile String lastBadHtml;

	/**
	 * When true, bindListAdapter starts track 0 if the service is stopped, or paused on another
	 * playlist, and then clears the flag.
	 */
	boolean needsPlaybackSync;

	/**
	 * The playlist shown in the list; may be null until it is built in onCreate or delivered by
	 * the playlist manager receiver.
	 */
	Playlist playlist;
	/**
	 * Added to list positions to get playlist indices; nothing in this class changes it from 0, so
	 * positions and indices coincide.
	 */
	private int playlistOffset = 0;
	/**
	 * Whether the track arrays go through the playlist manager instead of a direct build; it also
	 * decides whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	private Podcast17067$AudioServiceReceiver audioServiceReceiver;
	private Podcast17067$AudioCacheServiceReceiver audioCacheReceiver;
	AudioCacheService audioCacheService;
	boolean audioCacheBound = false;
	private boolean audioCacheBinding = false;
	KeyValueCache adapterListener;
	/**
	 * Task that refreshes the cache states of the rows; cancelled and cleared in onStop.
	 */
	CacheCheckTask cacheLoadTask;
	private Podcast17067$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable listState;

	/**
	 * The refresh action item, or null before the options menu exists or when it has none; a
	 * spinner request made while it is null is remembered in startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; set only for expandable playlists.
	 */
	private boolean needRefreshAction;

	SeekBar progressBar;
	TextView currentTimeView;

	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Last status message, kept so it can be saved and shown again after recreation.
	 */
	private String statusText;
	private boolean retainingInstance;

	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(
			this);
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection4(
			this);

	private ProgressTimer timeBlinker = new ProgressTimer(
			new VisibilityToggleRunnable(this));

	Runnable updateRunnable = new ProgressUpdateRunnable(this);
	
	/**
	 * Builds the listening-to text for an item as title, then album, artist and date in
	 * parentheses, then the URI; null or empty parts are left out. For example title T with album
	 * A and no artist or year gives "T (A) uri". An item without a title falls back to its URI
	 * alone, and a null item yields the listening-to text around an empty string. The year string
	 * is parsed by DateParser and formatted as an abbreviated date.
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String yearStr = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (yearStr != null && yearStr.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					title = title + " (";
					if (hasAlbum) {
						title = title + album;
						if (hasArtist)
							title = title + ", " + artist;
						if (hasYear)
							title = title
									+ ", "
									+ DateUtils.formatDateTime(this, DateParser.parse(yearStr).getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					} else if (hasArtist) {
						title = title + artist;
						if (hasYear)
							title = title
									+ ", "
									+ DateUtils.formatDateTime(this, DateParser.parse(yearStr).getTime(),
											DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					} else if (hasYear) {
						// With only a year there is no leading comma inside the parentheses.
						title = title
								+ DateUtils.formatDateTime(this, DateParser.parse(yearStr).getTime(),
										DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					title = title + ")";
				}
				// The title is non-empty in this branch, so this always adds the space before the
				// URI.
				if (title.length() > 0)
					title = title + " ";
				title = title + item.getUri();
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
		}
		String text = getString(R.string.listening_to, title);
		return text;
	}

	/**
	 * Asks SetRingtoneService to use a track as ringtone, notification or alarm sound, after
	 * checking that external storage is mounted, a playlist exists, the index is valid and the
	 * track is not a live stream. Each failed check shows a toast instead. The item and the
	 * playlist id go to the service as extras, and its result broadcasts reach
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int trackNumber, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(trackNumber))
					item = playlist.getItem(trackNumber);
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean isOnCell = true; // default to true so that
													// notifications and
													// alarms will always be
													// set
						TelephonyManager telephonyManager = (TelephonyManager) this
								.getSystemService(Context.TELEPHONY_SERVICE);
						// A phone type of NONE means no cellular radio, and only then is the plain
						// ringtone type refused.
						if (telephonyManager != null
								&& telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							isOnCell = false;
						}
						if (!isOnCell && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER",
									playlist.getId());
							intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager service to load the stored JSON playlist, passing cacheDuration as
	 * its maximum age in milliseconds. onCreate passes 0 while a track info fetch or dialog is
	 * pending and 86400000 (24 hours) otherwise; onRestart passes 86400000. The playlist manager
	 * receiver handles the loaded and not-loaded answers.
	 */
	private void loadPlaylist(long cacheDuration) {
		Intent intent = new Intent(
				"com.stream.murotal.alquran.Podcast17067.PlaylistManager.action.LOAD", null, this,
				Podcast17067_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
				"Podcast17067_playlist.json");
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS",
				cacheDuration);
		startService(intent);
	}

	/**
	 * Creates the list adapter on the first call and afterwards only hands the existing one the
	 * current playlist and cache, then restores the saved scroll position from preferences. If a
	 * playback sync was requested and the service is stopped, or paused on another playlist, it
	 * starts track 0. Does nothing for a null list view.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						audioCacheService, R.layout.podcast_list_row_podcast17067);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
					// The cache may not be bound yet; the adapter then keeps whatever cache it
					// had, which onStop sets to null.
					if (audioCacheService != null)
						adapter.setCache(audioCacheService);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int savedIndex = preferences.getInt("listIndex", 0);
				int savedTop = preferences.getInt("listTop", 0);
				// Saved by saveListState as the first visible index and the pixel offset of its
				// top; both default to 0, the start of the list.
				getListView().setSelectionFromTop(savedIndex, savedTop);
			}
			if (needsPlaybackSync && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.matches(audioService
						.getPlaylist());
				// Playback is started only when it would not interrupt this playlist: the service
				// is stopped, or paused on another playlist.
				if (audioService.isStopped() || (audioService.isPaused()
						&& !isCurrentPlaylist)) {
					playTrack(0);
				}
				// Cleared so later rebinds do not start playback again.
				needsPlaybackSync = false;
			}
		}
	}

	/**
	 * Clears the pending fetch and posts a runnable carrying the item and metadata to the
	 * activity's handler, which runs it on the thread that created the activity.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new SecondTrackInfoRunnable(this, item, metadata));
		}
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

	/** The PLAYER_TYPE this screen's PLAY intents carry. */
	final int getPlayerType() {
		return 2;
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

	/** Starts the task that brings the cache states of the list's tracks up to date. */
	void startCacheTask() {
		cacheLoadTask = new CacheCheckTask(this);
		cacheLoadTask.execute();
	}

	/**
	 * Fills the track info fields for the dialog. With metadata other than StreamMetadata.empty(),
	 * a non-empty song title is appended after a blank line and the shoutcast text lists online
	 * state, listener counts and bitrate on separate lines; otherwise the shoutcast text is empty,
	 * so onPrepareDialog hides that section. Artist, album and year are always emptied, which
	 * hides those sections too. item must not be null.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The empty metadata is recognised by reference comparison with StreamMetadata.empty().
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status counts as online, zero as offline.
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
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies a repeat mode to the service and the playlist, stores its name under REPEAT_MODE in
	 * a shared preferences file, and shows message in a reused toast when it is non-empty. The
	 * options menu passes null, so no toast appears; the repeat button passes its text.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences preferences = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			// One toast is kept and reused, so quick presses replace its text instead of stacking
			// new toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache's file for
	 * that URI exists on disk.
	 */
	boolean isCachedFileAvailable(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * True for non-null html that differs from lastBadHtml; onPrepareDialog passes a live stream's
	 * URI here, and a URI equal to lastBadHtml is shown with empty metadata instead of being
	 * fetched again.
	 */
	boolean hasNewHtml(String html){
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * Starts track index in the playback service. The playlist's current index is set, the service
	 * gets this playlist, and a play intent carries the index plus a resume position stored in the
	 * cache. If the service is not bound yet, the same intent is used to bind it. No intent is
	 * sent when audioService is null or the adapter returns no item.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem item = (AudioItem) adapter.getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);
			if (audioCacheService != null) {
				// The cache keeps a resume position per URI; only values of 0 or more are sent as
				// SEEK_TO.
				int seekPosition = audioCacheService.getInt(item.getUri());
				if (seekPosition >= 0) {
					intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO",
							seekPosition);
				}
			}
			startService(intent);
			// Forgets the cached title view, so setStatusText looks it up again.
			trackTitleView = null;
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	// Keeps the service on its current track when the new playlist contains it.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service already holds this activity's own playlist object, its index is
				// kept and only the repeat mode is copied below.
				if (currentPlaylist != playlist) {
					// A playlist with different tracks leaves the service untouched.
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = currentPlaylist.getCurrentIndex();
					// If the service's index is unset or no longer points at its current item,
					// that item is looked up in the new playlist, first as the same item and then
					// by URI; it stays -1 when absent, and an invalid index is not applied.
					if (index == -1
							|| !audioService.getCurrentItem().isSameAs(currentPlaylist.getItem(index))) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's repeat mode overrides the new playlist's own setting.
				newPlaylist.setRepeatMode(audioService.getRepeatMode());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Stores the text so it can be saved, and shows it in the track title view, which is looked up
	 * on demand and cached until playTrack or onStop clears it.
	 */
	void setStatusText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	/**
	 * Localized name of a RingtoneManager type for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String result;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	/**
	 * Builds a playlist with this screen's id, shuffle mode and repeat OFF but no setTracks call,
	 * publishes it as the manager's current playlist, and asks the manager service to fill it from
	 * the track resource arrays and save it afterwards, showing the refresh spinner meanwhile. The
	 * playlist receiver hides the spinner on PLAYLIST_EXPANDED or an expanding error. If the
	 * builder returns null, a toast is shown and the old playlist is bound again.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.stream.murotal.alquran.Podcast17067.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast17067_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setId("Podcast17067/podcast_playlist_546688_495624_17067")
				.setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.stream.murotal.alquran.Podcast17067_Episode")
				.build();
		if (newPlaylist != null) {
			Podcast17067_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast17067_track_files);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast17067_track_titles);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Podcast17067_track_descriptions);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast17067_track_types);
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
					"Podcast17067_playlist.json");
			intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Shuffle mode from the playlist if there is one, else from the playback service, else
	 * SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the list's first visible index and the top offset of its first child (0 when there
	 * are no children) in the activity's private preferences, plus the playlist's player state
	 * name and current index when a playlist exists. bindListAdapter reads the position back.
	 */
	private void saveListState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when audioService is set and its playlist matches this one; it gates the audio service
	 * receiver and the previous and next buttons.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Builds a plain-text share intent. While the service is active, the text is the listening-to
	 * phrase around the now-playing text, unless that is empty or the no-track string, followed by
	 * the current item's URI. Otherwise the playlist's current item is described. If the text is
	 * still empty, the screen title is shared instead.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, theme))
				: text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Puts an indeterminate progress view on the refresh item, or, when the options menu has not
	 * created the item yet, sets startProgressWhenReady so onCreateOptionsMenu applies it later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears the pending request, so a later menu creation does not start the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Publishes the current playlist to the manager's static slot, then asks the manager service
	 * to write it to the JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.stream.murotal.alquran.Podcast17067.PlaylistManager.action.SAVE", null, this,
				Podcast17067_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
				"Podcast17067_playlist.json");
		Podcast17067_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Binds the playback service with a START intent unless it is bound or a bind is under way;
	 * bindingInProgress is set first, so calls made before the connection answers do nothing.
	 */
	final void startAudioService() {
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport and mode buttons. Play, pause and stop go to the service. Previous and
	 * next go to the service only while it holds this playlist; otherwise they move the playlist's
	 * own current index and refresh the rows. The shuffle box toggles SEQUENTIAL and SHUFFLE on
	 * the playlist, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS through setRepeatMode.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist before the play intent so its TRACK_INDEX
					// refers to it; index 0 is sent when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				String toastText;
				ShuffleMode shuffleMode = getShuffleMode();
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					toastText = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					toastText = getString(R.string.audio_shuffle_is_off);
				}
				if (playlist != null) {
					playlist.setShuffleMode(shuffleMode);
				}
				Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
			} else if (id == R.id.indicator_repeat_box) {
				// Without a playlist the cycle starts from OFF, so a press selects ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				String toastText;
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					toastText = getString(R.string.repeating_current_song);
					setRepeatMode(repeatMode, toastText);
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					toastText = getString(R.string.repeating_all_songs);
					setRepeatMode(repeatMode, toastText);
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					toastText = getString(R.string.repeat_is_off);
					setRepeatMode(repeatMode, toastText);
					break;
				default:
					break;
				}
				
			}
		}
	}

	/**
	 * Runs the context menu command chosen for a track. The item id is the list position, shifted
	 * by playlistOffset to a playlist index, and the group id picks the command: 1 to 3 set
	 * ringtone types, 4 shares, 6 opens track info, 11 and 12 download with and without autoplay,
	 * 13 cancels a download, 14 and 15 play, 16 to 18 pause, stop and rewind, and 19 deletes the
	 * cached file. Unknown groups and an id of -1 go to the superclass; handled groups return
	 * true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int trackNumber = itemId + playlistOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneMenuEnabled) {
					setRingtone(trackNumber, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundMenuEnabled) {
					setRingtone(trackNumber, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundMenuEnabled) {
					setRingtone(trackNumber, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackNumber);
						if (audioItem != null) {
							String text = describeItem(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, theme));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackNumber);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						this.trackInfoItem = audioItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the fetch for
						// trackInfoItem when it is shown.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackNumber);
					// Live streams and items that are not downloadable get no download.
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							// With the cache bound the request goes straight to it; otherwise a
							// DOWNLOAD intent with AUTOPLAY true starts the cache service, and the
							// cache receiver plays the track once DOWNLOADED or ALREADY_IN_CACHE
							// arrives.
							audioCacheService.requestDownload(item2.getUri(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackNumber);
					if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							audioCacheService.requestDownload(item2.getUri(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item2 = playlist.getItem(trackNumber);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2
								.getUri());
					}
				}
				break;
			// Groups 14 (stream) and 15 (play) both start the track through playTrack.
			case 14:
				playTrack(trackNumber);
				break;
			case 15:
				playTrack(trackNumber);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					boolean isCurrentAlbum = playlist
							.matches(audioService.getPlaylist());
					// Pause applies only to the service's current track of this same playlist;
					// other rows are ignored.
					if (isCurrentAlbum
							&& playlist.isCurrentIndex(trackNumber)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrentAlbum = playlist
							.matches(audioService.getPlaylist());
					if (isCurrentAlbum
							&& playlist.isCurrentIndex(trackNumber)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean isCurrentAlbum = playlist
							.matches(audioService.getPlaylist());
					boolean listUpdated = false;
					// On the current track the service also seeks to 0; otherwise only the stored
					// resume position is reset, so the next playTrack starts from the beginning.
					if (isCurrentAlbum
							&& playlist.isCurrentIndex(trackNumber)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							String cacheKey = playlist.getUri(trackNumber);
							audioCacheService.putInt(cacheKey, 0);
						}
						listUpdated = true;
					} else if (audioCacheService != null) {
						String cacheKey = playlist.getUri(trackNumber);
						audioCacheService.putInt(cacheKey, 0);
						listUpdated = true;
					}
					if (listUpdated) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null)
							listAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(trackNumber);
					if (item2 != null) {
						if (audioCacheService != null) {
							// With the cache bound the file is deleted directly; otherwise a
							// DELETE intent starts the cache service, and the cache receiver shows
							// a toast on the DELETED broadcast.
							audioCacheService.deleteCache(item2.getUri());
						} else {
							Intent intent = new Intent(
									"com.stream.murotal.alquran.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				return result;
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Sets up the views and then gets a playlist one of two ways. Expandable track arrays are
	 * loaded from the stored JSON through the playlist manager service, and the playlist receiver
	 * applies the answer; fixed arrays are built into a playlist here and bound at once. If the
	 * manager is already loading or expanding, no new request is made, and the spinner is restored
	 * while expanding. Saved track info and status fields are read from the bundle first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		// theme keeps -1 until resolved, so it is looked up only once per instance.
		if (theme == -1) {
			theme = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					actionBarHelper2.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, theme);
		}
		ListView listView = getListView();
		// Long presses on rows then open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.podcast17067_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7f333333);

		boolean isExpanding = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState
					.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBadHtml;
			this.trackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending fetch or an open track info dialog makes the load below use a maximum age
			// of 0 instead of 86400000.
			isExpanding = trackInfoItem != null ? true : showingTrackInfo;
			this.trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setStatusText(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsPlaybackSync = false;
		// Checked first so a request already running in the manager service is not sent again.
		if (!Podcast17067_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(
					this, R.array.Podcast17067_track_types,
					R.array.Podcast17067_track_files);
			if (playlistExpandable) {
				// Keeps the refresh item in the options menu for expandable playlists.
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !isExpanding ? 86400000L : 0L);
			} else {
				// Fixed arrays become the playlist here with repeat OFF and the current shuffle
				// mode, with no round trip through the manager service.
				playlist = new PlaylistBuilder(this).setId("Podcast17067/podcast_playlist_546688_495624_17067")
						.setTracks(
								this,
								R.array.Podcast17067_track_files,
								R.array.Podcast17067_track_titles,
								R.array.Podcast17067_track_descriptions,
								R.array.Podcast17067_track_types)
						.setTrigger(PlaylistTrigger.MANUAL)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivity(
								"com.stream.murotal.alquran.Podcast17067_Episode")
						.build();
				bindListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this, R.array.Podcast17067_track_types,
						R.array.Podcast17067_track_files);
				// Only a fresh start recomputes expandability; after recreation the saved values
				// are kept.
				needRefreshAction = playlistExpandable;
			}
			if (Podcast17067_PlaylistManager
					.isExpanding(this)) {
				// An expansion that is still running gets its spinner shown again.
				showRefreshProgress();
			}
		}

		// The volume keys then control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, contentLayout);

		ThemeHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the context menu for the long-pressed row, using the row position as item id and the
	 * command as group id for onContextItemSelected. Playback entries need the cache service:
	 * uncached downloadable items get download, cancel and stream entries according to their cache
	 * state, other items get play, pause, stop and delete according to the player state, and both
	 * get rewind when the track has a position. Info and the enabled ringtone and share entries
	 * are added for any valid row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		boolean isPlaying = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (playlist != null) {
			// Rows outside the playlist get no entries at all.
			if (playlist.isValidIndex(info.position + playlistOffset)) {
				AudioItem item = playlist.getItem(info.position
						+ playlistOffset);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (audioCacheService != null) {
					// This branch covers downloadable, non-local, uncached items. The other
					// branch covers local, non-downloadable or cached items and drives play,
					// pause and stop from the playlist's player state.
					if (item != null && item.isDownloadable()
							&& !item.isAsset()
							&& !audioCacheService.isCached(item.getUri())) {
						
						if (downloadEnabled) {
							CacheState cacheState = audioCacheService
									.getObject(item.getUri());
							if (cacheState != CacheState.QUEUED
									&& cacheState != CacheState.DOWNLOADING
									&& cacheState != CacheState.DOWNLOADED
									&& cacheState != CacheState.PLAYING) {
								// A streaming item can still be downloaded, but download-and-play
								// is not offered.
								if (audioCacheService.getObject(item.getUri()) != CacheState.STREAMING) {
									menu.add(
											11,
											info.position,
											0,
											R.string.audio_context_menu_download_and_play);
								}
								menu.add(12, info.position, 0,
										R.string.audio_context_menu_download);
							}
						}
				
						if (audioCacheService.getObject(item.getUri()) == CacheState.DOWNLOADING) {
							menu.add(13, info.position, 0,
									R.string.audio_context_menu_cancel_download);
						}

						CacheState streamState = audioCacheService
								.getObject(item.getUri());
						if (streamState != CacheState.STREAMING
								&& streamState != CacheState.DOWNLOADING
								&& streamState != CacheState.DOWNLOADED
								&& streamState != CacheState.PLAYING) {
							menu.add(14, info.position, 0,
									R.string.audio_context_menu_stream);
						}
						// Here playing means this row is the current track of this playlist in the
						// service, whatever state the service is in.
						isPlaying = audioService != null
								&& playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(info.position
										+ playlistOffset);
						if (isPlaying && audioService.isPlaying()) {
							menu.add(16, info.position, 0,
									R.string.audio_context_menu_pause);
						}
						if (isPlaying
								&& (audioService.isPlaying() || audioService.isPaused())) {
							menu.add(17, info.position, 0,
									R.string.audio_context_menu_stop);
							if (audioService != null
									&& audioService.getPosition() > 0) {
								menu.add(18, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						} else {
							int seekPosition = audioCacheService
									.getInt(item.getUri());
							// A stored resume position above 0 lets rewind reset it even when the
							// row is not the current track.
							if (seekPosition > 0) {
								menu.add(18, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						}
					} else {
						isPlaying = audioService != null
								&& playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(info.position
										+ playlistOffset);
						PlayerState playerState = playlist.getPlayerState();
						// Play is hidden only for the current row while the playlist's player
						// state is Playing.
						if (!isPlaying || playerState != PlayerState.Playing) {
							menu.add(15, info.position, 0,
									R.string.audio_context_menu_play);
						}
						if (isPlaying) {
							if (playerState == PlayerState.Playing
									|| playerState == PlayerState.Preparing) {
								menu.add(16, info.position, 0,
										R.string.audio_context_menu_pause);
							}
							if (playerState != PlayerState.Stopped) {
								menu.add(17, info.position, 0,
										R.string.audio_context_menu_stop);
							}
							if (audioService != null
									&& audioService.getPosition() > 0) {
								menu.add(18, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						} else {
							int seekPosition = audioCacheService
									.getInt(item.getUri());
							if (seekPosition > 0) {
								menu.add(18, info.position, 0,
										R.string.audio_context_menu_rewind);
							}
						}
						// Delete is offered only for cached entries.
						if (item != null
								&& audioCacheService.isCached(item.getUri())) {
							menu.add(19, info.position, 0,
									R.string.audio_context_menu_delete);
						}
					}
				}
				// Track info is offered for every valid row, whether or not the cache service is
				// bound.
				menu.add(6, info.position, 0, R.string.track_info_dialog_title);
				if (ringtoneMenuEnabled) {
					menu.add(1, info.position, 0, R.string.ringtone);
				}
				if (notificationSoundMenuEnabled) {
					menu.add(2, info.position, 0, R.string.notification_sound);
				}
				if (alarmSoundMenuEnabled) {
					menu.add(3, info.position, 0, R.string.alarm_sound);
				}
				if (shareMenuEnabled) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Creates the dialogs by id: 0 from DialogFactory, 3 an indeterminate progress dialog shown
	 * while track info is fetched, and 2 the track info dialog built on the audio_track_info
	 * layout. The inflated view is kept in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 3:
			// progress shown while track info is fetched
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new CancelTaskListener2(this));
			break;
		case 2:
			// track info dialog
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			trackInfoView = layoutInflater
					.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Inflates the options menu, removes the share item unless the share action is enabled, and
	 * keeps the refresh item only when needRefreshAction is set. A spinner request made before the
	 * menu existed is applied here through startProgressWhenReady.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info fetch, drops the service reference and clears the background
	 * image's drawables, so the destroyed view no longer holds the image.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		this.trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Opens the episode screen for the tapped track. The playlist is handed over through the
	 * manager's static slot and the intent carries only the index; FLAG_ACTIVITY_CLEAR_TOP reuses
	 * an episode screen already on the back stack instead of stacking another one.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int realPosition = position + playlistOffset;
		if (realPosition >= 0) {
			Intent intent = new Intent(this, Podcast17067_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", realPosition);
			
			Podcast17067_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this,
					new StartActivityRunnable(Podcast17067.this, intent));
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles stop, preferences, refresh, share, the repeat modes and the jump to the current
	 * track; an item not handled here goes to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so bindListAdapter returns to it when the
			// expanded playlist is bound.
			saveListState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on: {
			ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
			break;
		}
		case R.id.repeat_mode_off: {
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		}
		
		
		case R.id.goto_current_track:
			// The jump needs the service to hold this playlist with a current index; otherwise a
			// toast says there is no current track.
			if (playlist != null && audioService != null
					&& playlist.matches(audioService.getPlaylist())) {
				int current = playlist.getCurrentIndex();
				if (current != -1) {
					Intent intent = new Intent(this, Podcast17067_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", current);
					
					Podcast17067_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		}
		if (!result) {
			// The assignment inside the condition records whether ActionBarHelper handled the
			// item.
			if (result = ActionBarHelper.handleMenuItem(this, item)) {
				;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	/**
	 * Saves the list position each time the screen leaves the foreground, so bindListAdapter can
	 * restore it later.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListState();
		retainingInstance = false;
	}

	/**
	 * Fills the dialogs before each showing. In the track info dialog each section, with its
	 * heading and line, is shown only when its text is non-empty and is hidden otherwise. For the
	 * progress dialog it starts the fetch that fits trackInfoItem: stream metadata for a live
	 * stream, an asset file descriptor for a local asset, or a remote stream load. Results come
	 * back through the listeners, and a missing item or a failed asset open posts a runnable
	 * instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null)
						artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null)
						albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null)
						albumLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null)
						yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null)
						yearLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null)
						shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null)
						shoutcastLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Posted to the scroll view's queue rather than run now, while the new
						// text is not laid out yet.
						if (scrollView != null)
							scrollView.post(new ScrollToRunnable2(this, scrollView));
						
					}
				} else {
					if (descriptionHeadingView != null)
						descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null)
						descriptionLineView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
			}
		} else if (id == 3) {
			if (trackInfoItem != null) {
				AudioItem audioItem = this.trackInfoItem;
				if (audioItem.getTrackType().isLiveStream()) {
					if (hasNewHtml(audioItem.getUri())) {
						this.trackInfoItem = audioItem; 
						ItemErrorListener itemErrorListener = new ItemErrorListener(Podcast17067.this, audioItem);
						MetadataTask trackTask = new MetadataTask(itemErrorListener);
						trackInfoTask = trackTask;
						String url = audioItem.getUri();
						trackTask.execute(url);
					} else {
						showTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					this.trackInfoItem = audioItem;
					PlaylistLoadedListener playlistLoadListener = new PlaylistLoadedListener(Podcast17067.this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask trackTask = new MetadataLoadTask(playlistLoadListener);
						trackInfoTask = trackTask;
						try {
							String subPath = audioItem.getUri();
							// An asset path is the playlist id as folder plus the item URI, e.g.
							// id P and URI a.mp3 give P/a.mp3; a null or empty id uses the URI
							// alone.
							String folder = playlist != null ? playlist.getId() : null;
							String path;
							if (folder == null || "".equals(folder)) {
								path = subPath;
							} else {
								path = folder + "/" + subPath;
							}
							AssetFileDescriptor afd = getAssets().openFd(path);
							trackTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// The pending fetch is cleared before posting, so nothing waits on a
							// task that never ran.
							trackInfoTask = null;
							this.trackInfoItem = null;
							Handler responseHandler = handler;
							if (responseHandler != null) {
								responseHandler.post(new ItemLoadedRunnable(Podcast17067.this,
										audioItem));
							}
						}
					} else {
						StreamLoadTask trackTask = new StreamLoadTask(playlistLoadListener);
						trackInfoTask = trackTask;
						String url = audioItem.getUri();
						trackTask.execute(url);
					}
				}
			} else {
				Handler responseHandler = handler;
				if (responseHandler != null) {
					responseHandler.post(new LoadErrorRunnable(Podcast17067.this));
				}
			}
		}
	}

	/**
	 * Shows the go-to-current-track item only when the service holds this playlist and the
	 * playlist has a current index.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem gotoItem = menu.findItem(R.id.goto_current_track);
		if (gotoItem != null) {
			if (playlist != null
					&& (audioService != null && playlist.matches(audioService.getPlaylist()))) {
				int current = playlist.getCurrentIndex();
				if (current != -1) {
					gotoItem.setVisible(true);
				} else {
					gotoItem.setVisible(false);
				}
			} else {
				gotoItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, acts on the manager's stored status when the screen returns:
	 * EXPANDED expands again and SAVED reloads the stored file with a maximum age of 86400000;
	 * other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast17067_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	/**
	 * Keeps the saved list state for onResume to apply.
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
			// Applied once and then cleared, so later resumes keep the current scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state and every track info, refresh and status field that onCreate reads
	 * back; the dialog's scroll offset is read from its view only while the dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		// Only a pending fetch is stored; onCreate then reads null, which counts as no fetch.
		if (trackInfoItem != null)
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		state.putString("LastBad7Html", lastBadHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Reads the play mode preference, binds the playback and cache services unless they are bound
	 * or binding, and registers the four receivers. A receiver field is null exactly when that
	 * receiver is not registered, so repeated onStart and onStop calls never register twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), theme);
		playerType = PodcastPreferences.getDefaultPlayMode(this);

		startAudioService();
		// The flags prevent a second bind while the first connection has not answered yet.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent audioCacheIntent = new Intent(
					"com.stream.murotal.alquran.AudioCache.action.START", null, this,
					AudioCacheService.class);
			bindService(audioCacheIntent, audioCacheServiceConnection,
					BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast17067$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, filter);
		}

		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast17067$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast17067$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast17067$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache check task, unbinds both services, detaches the cache from the
	 * adapter, unregisters all receivers and drops cached views. The spinner is hidden so a stale
	 * one does not return with the next menu.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable
				&& !Podcast17067_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheLoadTask != null) {
			cacheLoadTask.cancel(true);
			cacheLoadTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		// The adapter stops using the cache before the cache service is unbound.
		if (adapter != null)
			adapter.setCache((KeyValueCache) null);
		if (audioCacheBound) {
			unbindService(audioCacheServiceConnection);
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
		// Cached views are dropped; setStatusText looks the title view up again when next needed.
		trackTitleView = null;
		progressBar = null;

		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
