/*
 * A list screen for one playlist of audio tracks that drives a playback service and a download
 * cache service through intents and bound references. In onCreate the playlist is either built
 * directly from the track resource arrays or, when those arrays make it expandable, requested from
 * Podcast17078_PlaylistManager. The manager's broadcasts reach
 * Podcast17078$PlaylistManagerReceiver, which calls back into updateListAdapter,
 * syncPlaylistWithService and savePlaylist. onStart binds both services and registers four
 * receivers; onStop saves, unbinds and unregisters them, so audioService, audioCacheService and
 * the receivers are usable only in between. A playlist handed to another component goes through
 * the manager's static setCurrentPlaylist before the intent is sent.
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

/**
 * A list-based audio player for the podcast's playlist. The playlist is either
 * built from the track resource arrays or loaded, expanded and saved through
 * Podcast17078_PlaylistManager. Tracks can optionally be downloaded and cached.
 */
public class Podcast17078 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * The field is static, so it applies to every instance; when false, the context menu leaves
	 * out both download entries.
	 */
	static boolean downloadAndPlayEnabled = true;

	private static ActionBarHelper2 _theme = new ActionBarHelper2();

	/**
	 * Created by loadCache and cancelled and cleared in onStop, so a cache load does not run past
	 * the visible screen.
	 */
	Podcast17078CacheCleanupTask cacheLoadTask; 			// loads cache map

	private View trackInfoView; 			// dialog that shows the track
											// metadata

	int trackInfoScrollY; 	// scroll top of track info dialog contents

	/**
	 * These text fields are filled by applyTrackInfo, rendered by onPrepareDialog and saved and
	 * restored with the instance state, so the dialog's contents survive recreation.
	 */
	String trackInfoTitle; 		// track title to show in
								// the track info dialog

	String trackInfoAlbum; 		// album to show in the
								// track info dialog

	String trackInfoArtist; 	// artist to show in the
								// track info dialog

	String trackInfoYear; 		// year to show in the
								// track info dialog

	String trackInfoShoutcast; 	// shoutcast to show in
								// the track info dialog

	String trackInfoDescription; 	// description to show in
									// the track info dialog

	AudioItem trackInfoItem; 		// AudioItem provided to the track
									// info dialog

	TrackInfoTask2 trackInfoTask; 	// loads track metadata

	/**
	 * onPrepareDialog compares this with a live stream's URI; when they are equal, no metadata
	 * request is made and empty metadata is shown. It is saved and restored under the LastBad7Html
	 * key, and it is volatile so that a write from another thread is visible to the main thread.
	 */
	volatile String lastHtml; 		// html scraped from server

	private boolean playlistExpandable; 	// if true, the playlist is loaded
											// and expanded by the playlist
											// manager

	boolean pendingStartup; 		// if true play track when
									// the list adapter is updated

	private boolean retainingInstance;

	/**
	 * Set in onRestoreInstanceState and used once in onResume, which nulls it so that later
	 * resumes keep the current scroll.
	 */
	private Parcelable listState; 			// state of the playlist's scroll
											// position

	private MenuItem refreshMenuItem; 		// item for starting, stopping and
											// showing progress

	private boolean refreshPending; 		// if true, the refresh progress is
											// shown once the menu item exists

	private boolean needsRefreshAction; 	// if true, show refresh
											// action in actionbar

	boolean showingTrackInfo; 	// if true, the track info dialog is
								// visible

	private int playlistOffset; 			// index of the first item in the
											// list

	Playlist playlist; 				// a list of AudioItems

	KeyValueCache cache;

	/**
	 * Moved by Podcast17078$AudioServiceReceiver on position broadcasts; it is cleared in onStop
	 * and only touched when non-null.
	 */
	SeekBar seekBar;

	TextView timeCurrentView; 		// text view of current playing position

	private TextView trackTitleView; 		// text view of current playing track
											// title

	private ImageView backgroundImage;

	/**
	 * Kept apart from the view so that the last status line can be saved and shown again after the
	 * activity is recreated.
	 */
	private String statusText; // text at top of player's panel

	/**
	 * Null until a service connection supplies it, and null again after onDestroy; code here
	 * checks it before calling it, either directly or through isPlayingPlaylist.
	 */
	AudioService audioService;

	private Podcast17078$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Together with audioCacheBinding, this stops onStart from binding the cache service twice;
	 * onStop clears both after unbinding.
	 */
	boolean audioCacheBound; 	// if true, the cache service is bound

	private boolean audioCacheBinding; 	// if true, in the process of binding
										// the cache service

	AudioCacheService audioCacheService; // cache service
										// for accessing
										// local copies of
										// audio tracks

	// receives updates about the status of cached items
	private Podcast17078$AudioCacheServiceReceiver cacheReceiver;

	private Podcast17078$SetRingtoneReceiver ringtoneReceiver;

	private Podcast17078$PlaylistManagerReceiver playlistReceiver;

	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it once per instance.
	 */
	int themeIndex = -1;

	/**
	 * Read again from the preferences on every onStart.
	 */
	private PlayMode playbackMode = PlayMode.STREAM;

	// only the most recent repeat mode message is displayed
	private Toast toast = null;

	/**
	 * serviceBinding is set before each bindService call, and onStop clears it together with
	 * serviceBound after unbinding; bindAudioService binds only when both are false.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;

	// support for setting the current item as a ringtone
	private boolean ringtoneEnabled = true;
	/**
	 * Like ringtoneEnabled, this flag and alarmEnabled decide both whether onCreateContextMenu
	 * adds the entry and whether onContextItemSelected acts on it.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	// support for sharing tracks
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action; shareEnabled governs the per-track
	 * context menu entry instead.
	 */
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created on the thread that constructs the activity, so runnables posted through it by
	 * showTrackInfo and the track info error paths run on the main thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Recorded in onCreate; it stays -1 when no display was returned.
	 */
	private int displayRotation = -1;

	/**
	 * The same instance is passed to bindService in bindAudioService and playTrack and to
	 * unbindService in onStop, because Android unbinds by connection object.
	 */
	private ServiceConnection serviceConnection = new PlaylistServiceConnection7(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);

	private ProgressTimer timeBlinker = new ProgressTimer(
			new PlaylistVisibilityToggle(this));

	Runnable updateRunnable = new PlaylistProgressUpdater3(this);

	/**
	 * Returns the "listening to" text for the specified track. The format is:
	 * {title} ({album}, {artist}, {date}) {uri}
	 * 
	 * @param item
	 * @return
	 */
	private String describeTrack(AudioItem item) {
		// Builds a description from the title plus whichever of album, artist and date are
		// present, followed by the URI. For example, title T with artist R and a date gives "T (R,
		// formatted date)", a space and the URI. A title with no album, artist or date gives just
		// T and the URI. Without a title only the URI is used, and with no item or no URI the
		// description is empty.
		String description;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getDate();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasDate = (date != null && date.length() > 0);
				if (hasAlbum || hasArtist || hasDate) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist) {
							title += ", " + artist;
						}

						// Dates go through DateParser and are formatted as an abbreviated date in
						// the device's locale.
						if (hasDate) {
							title += ", "
									+ DateUtils.formatDateTime(
											this, DateParser.parse(date).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasArtist) {
						title += artist;
						if (hasDate) {
							title += ", "
									+ DateUtils.formatDateTime(
											this, DateParser.parse(date).getTime(),
											DateUtils.FORMAT_SHOW_DATE
													| DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (hasDate) {
						title += DateUtils.formatDateTime(this,
								DateParser.parse(date).getTime(), DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
					}

					title += ")";
				}

				description = (title.length() > 0 ? title + " " : title) + item.getUri();
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}

		// The result is always wrapped in the listening_to string, so an empty description still
		// yields that string with nothing filled in.
		return getString(R.string.listening_to, description);
	}

	/**
	 * Checks run in this order: storage mounted, a playlist, a valid index, a track that is not a
	 * live stream, and, for a phone ringtone, a device with a phone type. The first failure shows
	 * a toast and nothing else happens. Only when all pass is SetRingtoneService started with the
	 * item, the playlist id as the folder and the type; its outcome arrives as broadcasts to
	 * Podcast17078$SetRingtoneReceiver.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		boolean externalStorageAvailable = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		if (externalStorageAvailable) {
			if (this.playlist != null) {
				AudioItem item = (this.playlist.isValidIndex(trackIndex) ? this.playlist
						.getItem(trackIndex) : null);
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						// Starts as true, so a ringtone is still attempted when no
						// TelephonyManager is available; only PHONE_TYPE_NONE blocks it, and only
						// for TYPE_RINGTONE.
						boolean isCellularConnection = true;
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (tm != null) {
							int phoneType = tm.getPhoneType();
							isCellularConnection = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
						}
						if (!isCellularConnection
								&& (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent ringtoneIntent = new Intent(this,
									SetRingtoneService.class);
							ringtoneIntent
									.putExtra(
											"com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM",
											item);
							ringtoneIntent
									.putExtra(
											"com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER",
											this.playlist.getId());
							ringtoneIntent
									.putExtra(
											"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE",
											ringtoneType);
							startService(ringtoneIntent);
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
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param delay
	 *            - maximum age of the saved playlist in milliseconds
	 */
	private void loadPlaylist(long delay) {
		// The reply arrives at the playlist receiver as PLAYLIST_LOADED or as PLAYLIST_NOT_LOADED;
		// in the second case the receiver calls expandPlaylist. onRestart always passes a one-day
		// age.
		Intent loadPlaylistIntent = new Intent(
				"com.stream.murotal.alquran.Podcast17078.PlaylistManager.action.LOAD", null,
				this, Podcast17078_PlaylistManager.class);
		loadPlaylistIntent.putExtra(
				"com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17078_playlist.json");

		loadPlaylistIntent.putExtra(
				"com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", delay);
		startService(loadPlaylistIntent);
	}

	/**
	 * Creates or updates the list adapter, restores the saved scroll position
	 * and starts the first track if playback is pending.
	 */
	void updateListAdapter(ListView listView) {
		// Does nothing for a null list view. The adapter is created once; after that it only
		// receives the new playlist and, when bound, the cache service, so the list keeps one
		// adapter across reloads.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist,
						this.audioCacheService,
						R.layout.podcast_list_row_podcast17078));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
					if (audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}

			// The scroll position comes from the index and pixel offset stored by saveListState;
			// with nothing stored, 0 and 0 put the first row at the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// pendingStartup is cleared after a single attempt. Because && binds tighter than ||,
			// the first track starts when the service is stopped, or when it is paused on a
			// different playlist; a service paused on this playlist, or one that is playing, is
			// left alone.
			if (this.pendingStartup && this.playlist != null
					&& this.audioService != null) {
				boolean usingPlaylist = playlist
						.matches(this.audioService.getPlaylist());
				if (this.audioService.isStopped()
						|| this.audioService.isPaused() && !usingPlaylist) {
					playTrack(0);
				}
				this.pendingStartup = false;
			}
		}
	}

	/**
	 * Clears the pending track info request and posts the loaded metadata for
	 * display.
	 * 
	 * @param item					- item to render in the dialog
	 * @param streamMetadata 		- metadata for the item
	 */
	void showTrackInfo(AudioItem item, StreamMetadata streamMetadata) {
		// Clearing the task and item first marks the request as finished, so onSaveInstanceState
		// stops storing GettingTrackInfo and the next request starts fresh. The display step is
		// posted through handler, so it runs on the main thread even when this is called from a
		// task callback.
		this.trackInfoTask = null;
		this.trackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackLoadedRunnable(this, item, streamMetadata));
		}
	}

	/**
	 * Stores the properties of the specified item and its stream metadata for
	 * the track info dialog.
	 */
	void applyTrackInfo(AudioItem item, StreamMetadata streamMetadata) {
		// Metadata counts only when it is not the shared empty instance, compared by reference.
		// With metadata, the song title is appended after a blank line: item title A and song B
		// give A, two line separators, then B. The stream statistics go into trackInfoShoutcast,
		// where a non-zero status reads as online. Artist, album and year are always cleared, so
		// onPrepareDialog hides those rows. item must not be null.
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (streamMetadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + newline + newline
						+ streamMetadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(streamMetadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							streamMetadata.getCurrentListeners(),
							streamMetadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							streamMetadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							streamMetadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							streamMetadata.getBitrate()))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to the service and the playlist, then stores the enum name under
	 * REPEAT_MODE in a named preferences file, separate from the getPreferences file that holds
	 * the list state. A null or empty message, as the options menu passes, skips the toast.
	 */
	private void setRepeatMode(RepeatMode repeat, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeat);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeat);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.stream.murotal.alquran.SoundBoardActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			if (message != null && message.length() > 0) {
				// The toast is created once and reused, so rapid taps replace its text instead of
				// queueing several toasts.
				if (this.toast == null) {
					this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}

				if (this.toast != null) {
					this.toast.setText(message);
					this.toast.show();
				}
			}
		}
	}

	/**
	 * Returns true if a downloaded copy of the specified track exists.
	 */
	boolean isDownloaded(String uri) {
		// False when the cache service is unbound or the URI is null or empty; otherwise the
		// result depends on whether a file exists at the path the service gives for that URI.
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null html is never new. Any other value that differs from lastHtml counts as new,
	 * including when lastHtml is null.
	 */
	boolean isNewHtml(String html) {
		return (html != null && !html.equals(this.lastHtml));
	}

	/**
	 * Plays the specified track index immediately, regardless of current
	 * playback state.
	 * 
	 * @param trackIndex
	 */
	void playTrack(int trackIndex) {
		// The list adapter must already be set, because the item is read from it at trackIndex.
		// The service gets the playlist before the play intent, so that TRACK_INDEX refers to that
		// list. A stored position for the URI that is zero or more is sent as SEEK_TO, so playback
		// resumes there.
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(trackIndex);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null && this.audioService != null) {
			this.audioService.setPlaylist(playlist);
			this.audioService.syncPlaylist();
			this.audioService.setUserInitiated(true);
			Intent playIntent = new Intent(this.audioService.getPlayAction(),
					null, this, this.audioService.getClass());
			playIntent.putExtra(
					"com.stream.murotal.alquran.extra.TRACK_INDEX",
					trackIndex);

			if (this.audioCacheService != null) {
				int trackPosition = this.audioCacheService
						.getInt(audioItem.getUri());
				if (trackPosition >= 0) {
					playIntent
							.putExtra(
									"com.stream.murotal.alquran.extra.SEEK_TO",
									trackPosition);
				}
			}
			startService(playIntent);

			// Forces setTrackTitle to look the title view up again.
			trackTitleView = null;

			// This binds whenever the service is not yet bound, while bindAudioService also checks
			// serviceBinding.
			if (!this.serviceBound) {
				this.serviceBinding = true;
				bindService(playIntent, this.serviceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Points the audio service at the specified playlist, keeping the current
	 * track when the service was playing a matching playlist.
	 */
	void syncPlaylistWithService(Playlist playlist) {
		// If the service holds a different playlist object that does not match, the service is
		// left untouched, so playback of another playlist is not replaced. For a matching copy,
		// the service's current index is kept when its item is still at that index. Otherwise the
		// current item is searched for in the new playlist, first by identity and then by URI. For
		// example, if the playing track moved from index 3 to 5 in a reload, 5 becomes current.
		// The player state is then copied, and finally the service gets the playlist.
		if (this.audioService != null && playlist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (servicePlaylist != this.playlist) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !this.audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(index))) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the playlist's own current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(playlist);
			this.audioService.syncPlaylist();
		}
	}

	void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted, and the callers here pass only those; any
	 * other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * The placeholder playlist has an id, a shuffle mode and repeat off, but no tracks. It is
	 * handed over with setCurrentPlaylist, and the EXPAND intent names the resource arrays to fill
	 * it from and asks for a save afterwards. Completion arrives as PLAYLIST_EXPANDED or as ERROR
	 * with ERROR_EXPANDING, and both hide the progress shown here. If no playlist could be built,
	 * the list is refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent loadPlaylistIntent = new Intent(
				"com.stream.murotal.alquran.Podcast17078.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Podcast17078_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setId("Podcast17078/podcast_playlist_546688_495624_17078")
				.setTrigger(PlaylistTrigger.MANUAL)
				.setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.stream.murotal.alquran.Podcast17078_Episode").build();
		if (playlist != null) {
			Podcast17078_PlaylistManager.setCurrentPlaylist(playlist);
			loadPlaylistIntent.putExtra(
					"com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
					R.array.Podcast17078_track_files);
			loadPlaylistIntent.putExtra(
					"com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Podcast17078_track_titles);
			loadPlaylistIntent
					.putExtra(
							"com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Podcast17078_track_descriptions);
			loadPlaylistIntent.putExtra(
					"com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Podcast17078_track_types);
			loadPlaylistIntent.putExtra(
					"com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
					"Podcast17078_playlist.json");
			loadPlaylistIntent.putExtra(
					"com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(loadPlaylistIntent);

			// show expanding progress icon
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Prefers the playlist's mode, then the service's, then SEQUENTIAL, so a refresh or reload
	 * keeps the shuffle choice already in effect.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode playOrder = null;
		if (playOrder == null) {
			if (this.playlist != null) {
				playOrder = this.playlist.getShuffleMode();
			} else if (this.audioService != null) {
				playOrder = this.audioService.getShuffleMode();
			} else {
				playOrder = ShuffleMode.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Saves the current scroll position and other state properties in the
	 * user's preferences.
	 */
	private void saveListState() {
		// Stores the first visible position and its pixel offset from the top, so that
		// updateListAdapter can restore the exact scroll; with no child view the offset is 0. When
		// there is a playlist, the player state name and the current track index are stored as
		// well.
		int index = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		int top = (item == null ? 0 : item.getTop());

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * True only when the service holds a playlist matching this one.
	 * Podcast17078$AudioServiceReceiver ignores every broadcast otherwise, and onClick uses this
	 * test to choose between asking the service to skip and moving the local selection.
	 */
	final boolean isPlayingPlaylist() {
		return (this.audioService != null
				&& this.playlist != null && this.playlist
				.matches(this.audioService.getPlaylist()));
	}

	/**
	 * The text comes from the first source that yields something. First is an active service's
	 * now-playing text, unless it equals no_track, followed by the current item's URI. Next is
	 * describeTrack of the playlist's current item, and last is listening_to with the screen
	 * title. onCreateOptionsMenu calls this, so the share action holds the text from when the menu
	 * was built; that is why the playlist receiver invalidates the menu after a reload.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (this.audioService != null && this.audioService.isActive()) {
			String nowPlaying = this.audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem audioItem = this.audioService.getCurrentItem();
			if (audioItem != null) {
				if (message.length() > 0) {
					message += " ";
				}
				message += audioItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			message = describeTrack(this.playlist.getCurrentItem());
		}

		String text = message.length() == 0 ? getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, this.themeIndex)) : message;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	void setCurrentTime(String time) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(time);
		}
	}

	// Progress and Refresh Actions
	private void showRefreshProgress() {
		// When the refresh item does not exist yet, refreshPending records the request so that
		// onCreateOptionsMenu can replay it; the flag is also kept in the saved instance state.
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshPending = false;
		} else {
			this.refreshPending = true;
		}
	}

	/**
	 * Always clears refreshPending, which also drops a request made before the menu existed.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.refreshPending = false;
	}

	void loadCache() {
		// The cache task runs asynchronously and onStop cancels it; the cache receiver calls this
		// when LOADED names this screen's cache file.
		this.cacheLoadTask = new Podcast17078CacheCleanupTask(this);
		if (this.cacheLoadTask != null) {
			this.cacheLoadTask.execute(new Void[0]);
		}
	}

	/**
	 * The intent carries only the file name; the playlist itself goes through the manager's static
	 * current playlist, which is set before the service is started.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent(
				"com.stream.murotal.alquran.Podcast17078.PlaylistManager.action.SAVE",
				null, this, Podcast17078_PlaylistManager.class);
		savePlaylistIntent.putExtra(
				"com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
				"Podcast17078_playlist.json");
		Podcast17078_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * Binds with the START action and the same player type value the autoplay path uses, and only
	 * when the service is neither bound nor binding. It is called from onStart and after an
	 * autoplay download.
	 */
	final void bindAudioService() {
		// Ensure audio service is bound
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent playIntent = new Intent(
					"com.stream.murotal.alquran.audio.action.START", null, this,
					AudioService.class);
			playIntent.putExtra(
					"com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(playIntent, this.serviceConnection,
					Context.BIND_AUTO_CREATE);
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

	@Override
	public void onClick(View view) {
		// Play gives the service this playlist and starts at its current index, or at 0 when there
		// is no playlist; pause and stop go straight to the service. Previous and next go to the
		// service only when it is playing this playlist; otherwise they only move the playlist's
		// selection and redraw the list.
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.syncPlaylist();
					Intent playIntent = new Intent(
							this.audioService.getPlayAction(), null, this,
							this.audioService.getClass());
					playIntent
							.putExtra(
									"com.stream.murotal.alquran.extra.TRACK_INDEX",
									(this.playlist != null ? this.playlist.getCurrentIndex()
											: 0));
					playIntent
							.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE",
									2);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent playIntent = new Intent(
							this.audioService.getPauseAction(), null, this,
							this.audioService.getClass());
					startService(playIntent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent playIntent = new Intent(
							this.audioService.getStopAction(), null, this,
							this.audioService.getClass());
					startService(playIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent playIntent = new Intent(
							this.audioService.getPreviousAction(), null, this,
									this.audioService.getClass());
					startService(playIntent);
				} else {
					if (this.playlist != null) {
						this.playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent playIntent = new Intent(
							this.audioService.getNextAction(), null, this,
							this.audioService.getClass());
					startService(playIntent);
				} else {
					if (this.playlist != null) {
						this.playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The new mode is set only on the playlist, not on the service, and nothing is
				// changed when no playlist is loaded.
				ShuffleMode shuffle;
				String label;
				if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
					shuffle = ShuffleMode.SHUFFLE;
					label = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffle = ShuffleMode.SEQUENTIAL;
					label = getString(R.string.audio_shuffle_is_off);
				}
				if (this.playlist != null) {
					this.playlist.setShuffleMode(shuffle);
				}
				Toast.makeText(this, label, Toast.LENGTH_SHORT).show();
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
				// there is no playlist.
				RepeatMode repeat = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeat) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Called when an item of a playlist entry's context menu is selected.
	 * 
	 * @param item
	 *            context menu item selected
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Each menu item carries the adapter position as its item id and the action as its group
		// id, as set in onCreateContextMenu; adding playlistOffset gives the playlist index. An id
		// of -1 and unknown groups go to the superclass. Handled groups return true even when a
		// check stopped the action.
		Intent shareIntent = null;
		boolean result;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = itemId + this.playlistOffset;
			switch (item.getGroupId()) {
			case 1: // ringtone
				if (this.ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (this.notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (this.alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (this.shareEnabled) {
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(position);
						if (audioItem != null) {
							String message = describeTrack(audioItem);
							String text = message.length() == 0
									? getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, this.themeIndex))
									: message;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Track info records the item and shows progress dialog 3; onPrepareDialog then starts
			// the metadata load for that item.
			case 6: // track info
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						this.trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// With a bound cache service, the download is requested directly. Otherwise a DOWNLOAD
			// intent with AUTOPLAY true is sent, and when the DOWNLOADED broadcast arrives,
			// Podcast17078$AudioCacheServiceReceiver starts playback. Download-only below differs
			// by passing false where this passes true.
			case 11: // download and play
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.requestDownload(audioItem.getUri(), false, true);
							break;
						}
						Intent loadIntent = new Intent(
								"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						loadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
								audioItem.getUri());
						loadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
						startService(loadIntent);
					}
				}
				break;
			case 12: // download only
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.requestDownload(audioItem.getUri(), false, false);
							break;
						}
						Intent loadIntent = new Intent(
								"com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						loadIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
								audioItem.getUri());
						loadIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
						startService(loadIntent);
					}
				}
				break;
			case 13: // cancel download
				if (this.playlist != null && this.audioCacheService != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14: // stream
				playTrack(position);
				break;
			case 15: // play
				playTrack(position);
				break;
			// Pause and stop act only on the track the service is on in this playlist.
			case 16: // pause
				if (this.audioService != null && this.playlist != null
						&& this.playlist.matches(this.audioService.getPlaylist())
						&& this.playlist.isCurrentIndex(position)) {
					this.audioService.syncPlaylist();
					this.audioService.setUserInitiated(true);
					startService(new Intent(this.audioService.getPauseAction(), null, this,
							this.audioService.getClass()));
				}
				break;
			case 17: // stop
				if (this.audioService != null && this.playlist != null
						&& this.playlist.matches(this.audioService.getPlaylist())
						&& this.playlist.isCurrentIndex(position)) {
					this.audioService.syncPlaylist();
					this.audioService.setUserInitiated(true);
					startService(new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass()));
				}
				break;
			// Rewinding the service's current track seeks it to 0. For that track, and for any
			// other track when the cache service is bound, the stored resume position is reset to
			// 0, so playTrack then sends SEEK_TO 0. The list is redrawn only when something was
			// reset.
			case 18: // rewind
				if (this.audioService != null && this.playlist != null) {
					boolean rewound;
					if (this.playlist.matches(this.audioService.getPlaylist())
							&& this.playlist.isCurrentIndex(position)) {
						this.audioService.syncPlaylist();
						this.audioService.setUserInitiated(true);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.putInt(
									this.playlist.getUri(position), 0);
						}
						rewound = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.putInt(
								this.playlist.getUri(position), 0);
						rewound = true;
					} else {
						rewound = false;
					}
					if (rewound) {
						BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Delete goes through the bound cache service when available, otherwise through a
			// DELETE intent; the DELETED broadcast then shows a notice if the track is in this
			// playlist.
			case 19: // delete
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(position);
					if (audioItem != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCache(audioItem.getUri());
							break;
						}
						Intent deleteIntent = new Intent(
								"com.stream.murotal.alquran.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
								audioItem.getUri());
						startService(deleteIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					_theme.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader.loadImage(this.backgroundImage, getResources(),
					R.drawable.podcast17078_background_image);
		}
		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			view.setBackgroundColor(0x7F333333);
		}

		// True when a track info request or dialog was active before recreation, which makes the
		// load below use a maximum age of 0 instead of one day.
		boolean isNewPlaylist;

		// Restores the fields written by onSaveInstanceState, using the same keys.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			this.lastHtml = savedInstanceState.getString("LastBad7Html");
			String logText = "got mLastBad7Html: " + this.lastHtml;

			this.trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			isNewPlaylist = this.trackInfoItem != null ? true : this.showingTrackInfo;

			// text in the track info dialog
			this.trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.refreshPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needsRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			isNewPlaylist = false;
		}

		this.pendingStartup = false;

		// When the manager is still loading or expanding, no new request is made. A fresh instance
		// only recomputes the expandable and refresh flags, and the progress indicator is shown if
		// expansion is running.
		if (!Podcast17078_PlaylistManager
				.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Podcast17078_track_types,
					R.array.Podcast17078_track_files);
			// An expandable playlist is loaded asynchronously, and the playlist receiver fills the
			// list later; otherwise the playlist is built at once from the four resource arrays
			// and shown immediately.
			if (this.playlistExpandable) {
				this.needsRefreshAction = true;
				// With neither flag set, the maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms,
				// one day.
				long delay = (!this.showingTrackInfo && !isNewPlaylist ? (24L * 60L * 60L * 1000L)
						: 0L);
				loadPlaylist(delay);
			} else {
				// no need to load the playlist, build it from the resources
				this.playlist = new PlaylistBuilder(this)
						.setId("Podcast17078/podcast_playlist_546688_495624_17078")
						.setTracks(this, R.array.Podcast17078_track_files,
								R.array.Podcast17078_track_titles,
								R.array.Podcast17078_track_descriptions,
								R.array.Podcast17078_track_types)
						.setTrigger(PlaylistTrigger.MANUAL)
						.setShuffleMode(getPlayOrder()).setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivity("com.stream.murotal.alquran.Podcast17078_Episode").build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) { // new instance of the activity,
												// but existing playlist
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Podcast17078_track_types,
						R.array.Podcast17078_track_files);
				this.needsRefreshAction = this.playlistExpandable;
			}
			if (Podcast17078_PlaylistManager
					.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout ll = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, ll);
		ThemeHelper.apply(this);

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	/**
	 * Builds the context menu for a playlist entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// position is the playlist index, but every item is added with info.position as its id, so
		// that onContextItemSelected can add playlistOffset back. Nothing is added for an invalid
		// index.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = this.playlistOffset + info.position;
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Play, download and delete entries need the cache service; without it, only the track
			// info entry and the flag-gated ringtone, notification, alarm and share entries
			// appear.
			if (audioCacheService != null) {
				// Items that can still be downloaded get download and stream entries chosen by
				// cache state; cached, asset and non-downloadable items get play, pause, stop and
				// delete entries in the else branch.
				if (item != null && item.isDownloadable() && !item.isAsset()
						&& !audioCacheService.isCached(item.getUri())) {
					if (downloadAndPlayEnabled) {
						String trackUri = item.getUri();
						CacheState status;
						// show download options unless already queued,
						// downloading, downloaded or playing
						boolean canDownload = audioCacheService != null
								&& (status = audioCacheService.getObject(trackUri)) != CacheState.QUEUED
								&& status != CacheState.DOWNLOADING
								&& status != CacheState.DOWNLOADED
								&& status != CacheState.PLAYING;

						// Downloading is offered unless the item is queued, downloading,
						// downloaded or playing; download-and-play is also left out while it
						// streams.
						if (canDownload) {
							if (audioCacheService.getObject(item.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, 0,
									R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, 0,
								R.string.audio_context_menu_download);
						}
					}

					String audioUri = item.getUri();
					boolean downloading = (audioCacheService != null && audioCacheService
							.getObject(audioUri) == CacheState.DOWNLOADING);
					if (downloading) {
						menu.add(13, info.position, 0,
							R.string.audio_context_menu_cancel_download);
					}

					String streamUri = item.getUri();
					CacheState streamStatus;
					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean canStream = audioCacheService != null
							&& (streamStatus = audioCacheService.getObject(streamUri)) != CacheState.STREAMING
							&& streamStatus != CacheState.DOWNLOADING
							&& streamStatus != CacheState.DOWNLOADED
							&& streamStatus != CacheState.PLAYING;
					if (canStream) {
						menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
					}

					boolean playingPlaylistItem = this.audioService != null && this.playlist.matches(
						this.audioService.getPlaylist());
					boolean playingTrackItem = playingPlaylistItem && this.playlist.isCurrentIndex(position);

					if (playingTrackItem && this.audioService.isPlaying()) {
						menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
					}
					// For the service's current track, rewind depends on the live playback
					// position; for other tracks, it depends on a stored resume position greater
					// than 0.
					if (playingTrackItem && (this.audioService.isPlaying() || this.audioService.isPaused())) {
						menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						if (this.audioService != null && this.audioService.getPosition() > 0) {
							menu.add(18, info.position, 0,
								R.string.audio_context_menu_rewind);
						}
					} else if (this.audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(18, info.position, 0,
							R.string.audio_context_menu_rewind);
					}
				} else {
					boolean playingPlaylistItem = this.audioService != null && this.playlist.matches(
							this.audioService.getPlaylist());
					boolean playingTrackItem = playingPlaylistItem && this.playlist.isCurrentIndex(position);

					// Here the state comes from the playlist, which syncPlaylistWithService
					// updates from the service. Play is shown unless this is the current track and
					// it is Playing; pause is shown for Playing or Preparing, and stop for any
					// state except Stopped.
					PlayerState state = this.playlist.getPlayerState();
					if (!playingTrackItem || state != PlayerState.Playing) {
						menu.add(15, info.position, 0, R.string.audio_context_menu_play);
					}
					if (playingTrackItem) {
						if (state == PlayerState.Playing
								|| state == PlayerState.Preparing) {
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlayerState.Stopped) {
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
						}
						if ((this.audioService != null && this.audioService.getPosition() > 0)) {
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					} else if (this.audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
					}

					if (item != null && audioCacheService.isCached(item.getUri())) {
						menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
					}
				}
			}
			// Track info is offered for every valid index.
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

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 comes from DialogFactory, 2 is the track info dialog, and 3 is the
		// progress dialog shown while metadata loads. Managed dialogs are created once and
		// refilled in onPrepareDialog each time they are shown.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2: // track info
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView so that onPrepareDialog and
			// onSaveInstanceState can reach its text fields and scroll view.
			this.trackInfoView = factory
					.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new InfoOkListener(this))
					.setOnCancelListener(new InfoCancelListener(this))
					.create();

			break;
		case 3: // getting track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share action gets a fresh intent from createShareIntent each time the menu is built.
		// The refresh item is kept only when needsRefreshAction is set, and a refresh requested
		// earlier is shown now. Otherwise refreshMenuItem is nulled, so the progress methods do
		// not touch a removed item.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider share = (ShareActionProvider) item
						.getActionProvider();

				if (share != null) {
					share.a("share_history.xml");
					share.a(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		if (this.needsRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running track info task, drops the service and item references, and clears
		// the background image's drawables so the destroyed view no longer holds the loaded
		// picture.
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		this.trackInfoItem = null;
		this.audioService = null;

		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Opens the episode screen for the tapped track; the index travels in the intent and the
		// playlist in the manager's static current playlist. FLAG_ACTIVITY_CLEAR_TOP reuses an
		// episode screen already on the task stack instead of stacking another.
		int trackIndex = this.playlistOffset + position;
		if (trackIndex >= 0) {
			Intent trackIntent = new Intent(this, Podcast17078_Episode.class);
			trackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			trackIntent.putExtra("TRACK_INDEX", trackIndex);
			Podcast17078_PlaylistManager.setCurrentPlaylist(this.playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, trackIntent));
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Handles selection of options menu items, forwarding unhandled items to
	 * ActionBarHelper.
	 * 
	 * @param item
	 *            - the selected menu item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; the two shuffle items and unknown ids fall through to
		// ActionBarHelper and then to the superclass. Repeat items return true only when there is
		// a playlist, while goto_current_track always returns true, even after only showing a
		// toast.
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent playIntent = new Intent(this.audioService.getStopAction(),
						null, this, this.audioService.getClass());
				startService(playIntent);
			}
			result = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so that updateListAdapter can restore it when
			// the expanded playlist arrives.
			saveListState();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			ShuffleMode turnOn = ShuffleMode.SHUFFLE;
			result = false;
			break;
		case R.id.shuffle_mode_off:
			ShuffleMode turnOff = ShuffleMode.SEQUENTIAL;
			result = false;
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			// This is the same test that onPrepareOptionsMenu uses for the item's visibility: the
			// service must be on this playlist, and there must be a current index.
			if (this.playlist != null && this.audioService != null) {
				boolean isPlayingPlaylist = this.playlist.matches(this.audioService.getPlaylist());
				int trackIndex = this.playlist.getCurrentIndex();

				if (!isPlayingPlaylist || trackIndex == -1) {
					Toast.makeText(this, R.string.no_current_track,
							Toast.LENGTH_LONG).show();
				} else {
					Intent trackIntent = new Intent(this, Podcast17078_Episode.class);
					trackIntent.addFlags
						(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					trackIntent.putExtra(
						"TRACK_INDEX",
						trackIndex);
					Podcast17078_PlaylistManager.setCurrentPlaylist
						(playlist);
					startActivity(trackIntent);
				}
			} else {
					Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				}

			result = true;
			break;
		default:
			result = false;
			break;
		}

		return result || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Saving on every pause puts the last scroll position in the preferences before the
		// activity can be stopped; onRetainNonConfigurationInstance sets retainingInstance again.
		ActivityHooks.onPause(this);
		super.onPause();

		saveListState();
		this.retainingInstance = false;
	}

	/**
	 * Prepares the track info dialogs before they are shown.
	 * 
	 * @param id
	 *            - id of the dialog
	 * @param dialog
	 *            - the Dialog itself
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 is filled only while showingTrackInfo is set and its view exists. Each section
		// after the title is hidden along with its heading and divider when its text is null or
		// empty, and is shown otherwise; an empty title falls back to track_has_no_title. Dialog 3
		// starts the metadata load for trackInfoItem.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleView = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (this.trackInfoTitle == null
							|| this.trackInfoTitle.length() == 0) {
						titleView.setText(getString(R.string.track_has_no_title));
					} else {
						titleView.setText(this.trackInfoTitle);
					}
				}

				View artistHeadView = this.trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = this.trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				if (this.trackInfoArtist == null
						|| this.trackInfoArtist.length() == 0) {
					if (artistHeadView != null) {
						artistHeadView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				} else {
					if (artistHeadView != null) {
						artistHeadView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(this.trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}

				View albumHeadView = this.trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = this.trackInfoView
						.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				if (this.trackInfoAlbum == null
						|| this.trackInfoAlbum.length() == 0) {
					if (albumHeadView != null) {
						albumHeadView.setVisibility(View.GONE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}

					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				} else {
					if (albumHeadView != null) {
						albumHeadView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(this.trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}

				View yearHeadView = this.trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = this.trackInfoView
						.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				if (this.trackInfoYear == null
						|| this.trackInfoYear.length() == 0) {
					if (yearHeadView != null) {
						yearHeadView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				} else {
					if (yearHeadView != null) {
						yearHeadView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(this.trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}

				View shoutcastHeadView = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = this.trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast == null
						|| this.trackInfoShoutcast.length() == 0) {
					if (shoutcastHeadView != null) {
						shoutcastHeadView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				} else {
					if (shoutcastHeadView != null) {
						shoutcastHeadView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(this.trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}

				View descriptionHeadView = this.trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = this.trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if (this.trackInfoDescription == null
						|| this.trackInfoDescription.length() == 0) {
					if (descriptionHeadView != null) {
						descriptionHeadView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeadView != null) {
						descriptionHeadView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(this.trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// The scroll runnable is posted to the scroll view rather than run
						// directly, so it runs after the view has taken in the new text.
						ScrollView scrollView = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Podcast17078ScrollRunnable(this,
									scrollView));
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = this.trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A live stream is queried for stream metadata only when its URI differs from
					// lastHtml; otherwise empty metadata goes straight to showTrackInfo.
					if (isNewHtml(item.getUri())) {
						this.trackInfoItem = item;
						PlaylistTrackLoadListener trackLoadListener
								= new PlaylistTrackLoadListener(this, item);
						MetadataTask streamMetadataTask = new MetadataTask(
								trackLoadListener);
						this.trackInfoTask = streamMetadataTask;
						streamMetadataTask.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					this.trackInfoItem = item;
					AudioFileCallback audioMetadataNotifier = new AudioFileCallback(
							this, item);
					if (item.isAsset()) {
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(
								audioMetadataNotifier);
						this.trackInfoTask = metadataLoadTask;

						try {
							// Assets sit in a folder named by the playlist id: id a/b and name
							// c.mp3 open a/b/c.mp3, and without an id the name is used alone. A
							// failed open clears the request state and posts
							// DownloadErrorRunnable.
							String name = item.getUri();
							String playlistFolder = playlist != null ? playlist.getId() : null;
							String path = playlistFolder != null
									&& !"".equals(playlistFolder) ? playlistFolder + "/" + name : name;
							metadataLoadTask.execute(
									new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException ioe) {
							ioe.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new DownloadErrorRunnable(this,
										item));
							}
						}
					} else {
						StreamLoadTask streamLoadTask = new StreamLoadTask(
								audioMetadataNotifier);
						this.trackInfoTask = streamLoadTask;
						streamLoadTask.execute(new String[] { item.getUri() });
					}
				}
			} else { // can't show track info without an item
				if (handler != null) {
					handler.post(new Podcast17078InfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Shows goto_current_track only while the service plays this playlist and the playlist has
		// a current index; this runs before each showing of the menu.
		boolean result = false;
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
				if (playlist != null && audioService != null) {
					boolean isPlayingPlaylist = this.playlist.matches(this.audioService.getPlaylist());
					int trackIndex = this.playlist.getCurrentIndex();
					item.setVisible(isPlayingPlaylist && trackIndex != -1);
				}
				else {
					item.setVisible(false);
				}
			}

		return result || super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		// For an expandable playlist, the manager's last status decides what to redo. After
		// EXPANDED, the playlist is expanded again from resources; after SAVED, it is loaded with
		// a one-day maximum age; other statuses do nothing.
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Podcast17078_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// listState is applied once and then cleared, so only the resume right after a restore
		// uses it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list position, the track info dialog state and the refresh
	 * state of the activity.
	 */
	@Override
	public void onSaveInstanceState(Bundle b) {
		// Writes every key that onCreate and onRestoreInstanceState read back. The scroll offset
		// of the track info text is captured only while that dialog is showing; otherwise the last
		// stored value is saved again.
		super.onSaveInstanceState(b);

		this.listState = getListView().onSaveInstanceState();
		b.putParcelable("listState", this.listState);

		// GettingTrackInfo is stored only while a metadata request is outstanding; on restore,
		// onCreate treats its presence as a reason to load the playlist with a maximum age of 0.
		if (this.trackInfoItem != null) {
			b.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}

		b.putString("LastBad7Html", this.lastHtml);

		// save the track info dialog state between calls
		b.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				b.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		b.putString("TrackInfoTitle", this.trackInfoTitle);
		b.putString("TrackInfoAlbum", this.trackInfoAlbum);
		b.putString("TrackInfoArtist", this.trackInfoArtist);
		b.putString("TrackInfoYear", this.trackInfoYear);
		b.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		b.putString("TrackInfoDescription", this.trackInfoDescription);

		b.putBoolean("StartProgressWhenActionReady", this.refreshPending);
		b.putBoolean("NeedRefreshAction", this.needsRefreshAction);
		b.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		b.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		// Binds the audio and cache services and registers the four receivers. Each step is
		// guarded by its flag or null field, and onStop clears those same fields, so every onStart
		// after an onStop binds and registers once again.
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), this.themeIndex);
		this.playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		bindAudioService();

		if (!this.audioCacheBound && !this.audioCacheBinding) {
			this.audioCacheBinding = true;
			Intent cacheIntent = new Intent(
					"com.stream.murotal.alquran.AudioCache.action.START", null, this,
					AudioCacheService.class);
			bindService(cacheIntent, this.cacheConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Each filter lists every action that its receiver's onReceive checks, and
		// CATEGORY_DEFAULT is added to it.
		if (this.cacheReceiver == null) {
			IntentFilter cacheReceiverFilter = new IntentFilter(
					"com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			cacheReceiverFilter
					.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			cacheReceiverFilter
					.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheReceiverFilter
					.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			cacheReceiverFilter
					.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			cacheReceiverFilter
					.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			cacheReceiverFilter
					.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			cacheReceiverFilter
					.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheReceiver = new Podcast17078$AudioCacheServiceReceiver(this);
			if (this.cacheReceiver != null) {
				registerReceiver(this.cacheReceiver, cacheReceiverFilter);
			}
		}

		if (this.audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			audioServiceFilter
					.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter
					.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			audioServiceFilter
					.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			audioServiceFilter
					.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			audioServiceFilter
					.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new Podcast17078$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver,
						audioServiceFilter);
			}
		}

		if (this.ringtoneReceiver == null) {
			IntentFilter ringtoneServiceFilter = new IntentFilter(
					"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			ringtoneServiceFilter
					.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			ringtoneServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.ringtoneReceiver = new Podcast17078$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver,
						ringtoneServiceFilter);
			}
		}

		if (this.playlistReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter(
					"com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter
					.addAction("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter
					.addAction("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter
					.addAction("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter
					.addAction("com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter
					.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistReceiver = new Podcast17078$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				registerReceiver(this.playlistReceiver,
						playlistManagerFilter);
			}
		}

	}

	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding, then
		// cancels the cache load, unbinds both services and unregisters the receivers.
		super.onStop();

		if (this.playlistExpandable && !Podcast17078_PlaylistManager
				.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (this.cacheLoadTask != null) {
			this.cacheLoadTask.cancel(true);
			this.cacheLoadTask = null;
		}

		if (this.serviceBound) {
			unbindService(this.serviceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}

		// The adapter's cache reference is cleared before the cache service is unbound, so the
		// adapter holds no reference to the service afterwards.
		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCache(null);
		}

		if (this.audioCacheBound) {
			unbindService(this.cacheConnection);
			this.audioCacheBound = false;
			this.audioCacheBinding = false;
		}

		if (this.cacheReceiver != null) {
			unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		// Cached view references are dropped; setTrackTitle and setCurrentTime look their views up
		// again, and the audio receiver skips seekBar updates while it is null.
		this.trackTitleView = null;
		this.seekBar = null;

		// if progress is currently running treat this as a completion event
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}
}
