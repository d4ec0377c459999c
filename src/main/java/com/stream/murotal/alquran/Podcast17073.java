/*
 * Lists the episodes of one podcast playlist and drives playback, downloads, ringtone setting,
 * sharing and a track info dialog from it. The playlist is built from resource arrays, or, when it
 * is expandable, requested from Podcast17073_PlaylistManager, with both sides passing it through
 * that class's static current-playlist slot. The manager's broadcasts then install it, sync it
 * into the audio service and rebind the adapter. onStart binds the audio and cache services and
 * registers four receivers that reach into this activity's fields, and onStop undoes both. Context
 * menu entries carry the list position as item id and the action as group id.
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

/**
 * Shows the episodes of the podcast playlist and lets the user play,
 * download, share and inspect them.
 */
public class Podcast17073 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Receives the broadcasts of the playlist manager service.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * Back reference used to read and replace the activity's package-private fields, such as
		 * playlist and audioService, and to call its helpers directly.
		 */
		final Podcast17073 activity;

		public PlaylistManagerReceiver(Podcast17073 podcast) {
			super();
			activity = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// A saved playlist was read by the manager service; the result is fetched from the
			// manager's static current-playlist slot rather than from the intent.
			if ("com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean playlistChanged;
				if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
					playlistChanged = true;
				} else {
					playlistChanged = false;
				}

				// Repeat is forced to OFF on each load, while shuffle is carried over;
				// currentShuffleMode still reads the old playlist here because the field is
				// replaced only afterwards.
				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode shuffleMode = activity.currentShuffleMode();
				// A null result leaves the activity untouched, including its options menu.
				final Playlist loadedPlaylist = Podcast17073_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					// Order matters: the service first gets the new instance with its current
					// track kept, then the list is rebound to it, then the manager is asked to
					// save it, which puts it back into the static slot.
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());
					activity.savePlaylist();

					// When the service had no playlist or the same one, it is handed this instance
					// again and told to sync.
					if (playlistChanged) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					// Rebuilding the menu lets onPrepareOptionsMenu recompute whether "goto
					// current track" applies to the new playlist.
					activity.invalidateOptionsMenu();
				}
			} else if ("com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable saved playlist, an expansion from the resource arrays is
				// requested instead; its outcome comes back to this receiver as PLAYLIST_EXPANDED
				// or ERROR.
				activity.expandPlaylist();
			} else if ("com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as for a loaded playlist, except that no save is requested here,
				// because expandPlaylist already asks the manager to save after expanding.
				boolean playlistChanged;
				if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist))) {
					playlistChanged = true;
				} else {
					playlistChanged = false;
				}

				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode shuffleMode = activity.currentShuffleMode();
				final Playlist expandedPlaylist = Podcast17073_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.updateListAdapter(activity.getListView());

					if (playlistChanged) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
					}
					activity.invalidateOptionsMenu();
				}
				// The spinner is hidden even when the manager supplied no playlist, so the refresh
				// action is usable again.
				activity.hideRefreshProgress();
			} else if (!"com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status arrives as an enum constant name; valueOf throws
				// IllegalArgumentException for a name PlaylistStatus does not define. Only
				// ERROR_EXPANDING changes anything, by stopping the spinner. PLAYLIST_SAVED is
				// received but leads to no action.
				final String sts = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
				if (sts != null) {
					final PlaylistStatus status = PlaylistStatus.valueOf(sts);
					switch (status) {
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
	 * Receives the broadcasts of the ringtone service; they need no handling here.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast17073 activity;

		public SetRingtoneReceiver(Podcast17073 podcast) {
			super();
			activity = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Receives the broadcasts of the audio cache service.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast17073 activity;

		public AudioCacheServiceReceiver(Podcast17073 podcast) {
			super();
			activity = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A cache state changed, so the rows are redrawn to show their new download state.
			if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter storedAdapter = (BaseAdapter) activity.getListAdapter();
				if (storedAdapter != null) {
					storedAdapter.notifyDataSetChanged();
				}
			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// A file finished downloading or was already cached. Playback starts only if its
				// URI belongs to this playlist and the broadcast carries AUTOPLAY true, as the
				// "download and play" menu entry requests when it has to start the cache service
				// by intent.
				final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					int pos = -1;
					if (activity.playlist != null) {
						pos = activity.playlist.indexOfUri(url);
					}
					boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
					if (pos != -1 && autoplay) {
						if (activity.audioService != null) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.syncPlaylist();
							activity.audioService.setUserInitiated(true);
						}
						// Plays the found track; player type 2 is the same value used by every
						// other play and bind intent in this activity.
						Intent startIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, activity, AudioService.class);
						startIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", pos);
						startIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

						activity.startService(startIntent);
						// Binds the audio service as well, unless a bind is already done or
						// pending.
						activity.startAudioService();
					}
				}
			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action)) {
				final String url = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
				// The toast appears only for a file whose URI is part of this playlist; deletions
				// for other playlists pass silently.
				if (url != null && url.length() > 0 && activity.playlist != null && activity.playlist.indexOfUri(url) != -1) {
					Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			} else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action)) {
				final String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
				// The cache index file for this podcast has been read, so the per-track cache
				// states are recomputed in a CacheStateTask and the rows are redrawn.
				if (filename != null && filename.equals("Podcast17073_cache.dat")) {
					activity.startCacheStateTask();
					BaseAdapter storedAdapter = (BaseAdapter) activity.getListAdapter();
					if (storedAdapter != null) {
						storedAdapter.notifyDataSetChanged();
					}
				}
			} else if (!"com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action)
					&& "com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action)) {
				// Cache errors with a non-empty message are toasted; CANCELLED is received but
				// ignored.
				final String error = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (error != null && error.length() > 0) {
					Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Receives the broadcasts of the audio service.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast17073 activity;

		public AudioServiceReceiver(Podcast17073 podcast) {
			super();
			activity = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Only broadcasts about this playlist are of interest
			if (activity.isCurrentPlaylistPlaying() == false) {
				return;
			}

			// Past the guard above, both audioService and playlist are non-null, so the branches
			// below may use them freely.
			if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(action)) {
				intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
				intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);

				// The extras are read but only the redraw matters: each row shows its own play
				// state from the playlist.
				final BaseAdapter storedAdapter = (BaseAdapter) activity.getListAdapter();
				if (storedAdapter != null) {
					storedAdapter.notifyDataSetChanged();
				}
			} else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is cleared in onStop, so position updates are dropped while it is null.
				// The position is passed to TimeFormatter.formatMillis, so it is treated as
				// milliseconds.
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(TimeFormatter.formatMillis(pos));
				}
			} else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(action)) {
				// The message replaces the track title text and is also kept in statusText, so
				// onSaveInstanceState carries it across recreation.
				final String error = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.showStatusText(error);
				}
			}
		}
	}

	/**
	 * Group ids of the context menu entries. Every entry uses the list position as its item id,
	 * and onContextItemSelected switches on the group id to choose the action.
	 */
	private static final int PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_RINGTONE = 1;
	private static final int PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_NOTIFICATION = 2;
	private static final int PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_ALARM = 3;
	private static final int PLAYLIST_CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int TRACK_CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int TRACK_CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int TRACK_CONTEXT_MENU_GROUP_DOWNLOAD_IN_BACKGROUND = 12;
	private static final int TRACK_CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int TRACK_CONTEXT_MENU_GROUP_STREAM = 14;
	private static final int TRACK_CONTEXT_MENU_GROUP_PLAY = 15;
	private static final int TRACK_CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int TRACK_CONTEXT_MENU_GROUP_STOP = 17;
	private static final int TRACK_CONTEXT_MENU_GROUP_REWIND = 18;
	private static final int TRACK_CONTEXT_MENU_GROUP_DELETE = 19;

	/**
	 * Ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_CACHE_PROGRESS = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_INFO_PROGRESS = 3;

	/**
	 * Static, so it is shared by all instances; it gates the two download entries of the context
	 * menu.
	 */
	static boolean downloadEnabled = true;
	/**
	 * Created once in the static initialiser; it only supplies the action bar's list icon here.
	 */
	private static ActionBarHelper2 listHelper = null;
	/**
	 * The playlist shown in the list. It is null until built in onCreate or delivered by a manager
	 * broadcast, and it is replaced wholesale on each load or expansion.
	 */
	Playlist playlist;
	/**
	 * Starts at -1 so onCreate fills it from ActionBarHelper.getThemeId; it is then passed to the
	 * theme and title helpers.
	 */
	int playingIndex = -1;
	/**
	 * Refreshed from the preferences on every onStart.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
	private View trackInfoView;
	/**
	 * Only cleared here, in onDestroy. Every read is guarded by a null check, by
	 * isCurrentPlaylistPlaying or by playbackEnabled, which is false without a service.
	 */
	AudioService audioService;
	/**
	 * When this is null, download and delete actions fall back to intents sent to
	 * AudioCacheService, and cancel does nothing.
	 */
	AudioCacheService audioCacheService;
	KeyValueCache playlistListener;
	/**
	 * Looked up lazily by setCurrentTimeText.
	 */
	TextView timeCurrentView;
	SeekBar seekBar;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private String statusText;
	private Toast toast = null;
	/**
	 * Together with bindRequested, this keeps startAudioService to one bind at a time; onStop
	 * clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * The trackInfo fields below hold the track info dialog's state and text. All of them are
	 * written to the saved instance state and read back in onCreate.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The running metadata task; it is cancelled in onDestroy and cleared once its result is
	 * posted.
	 */
	TrackInfoTask2 trackInfoTask;
	/**
	 * These four flags decide both which context menu entries are added and whether their
	 * selection is acted on.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	// No default share menu
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created with the activity on the main thread, so runnables posted from task callbacks run on
	 * the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	private int lastRotation = -1;

	/**
	 * List scroll state taken from the saved instance state; onResume applies it once and then
	 * drops it.
	 */
	private Parcelable listState;
	/**
	 * The refresh menu item, kept so the spinner can be attached to it; null whenever the menu has
	 * no refresh action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the menu existed; onCreateOptionsMenu honours it.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the refresh menu entry is kept; it is true only for an expandable playlist.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;

	/**
	 * Added to each list position to get the playlist index; every mapping from a list row to a
	 * track goes through it.
	 */
	private int listOffset;

	/**
	 * Passed to bindService in startAudioService and playTrack, and to unbindService in onStop.
	 */
	final private ServiceConnection audioServiceConnection = new PlaylistServiceConnection6(Podcast17073.this);

	final private ServiceConnection audioCacheConnection = new PlaylistCacheConnection3(Podcast17073.this);

	/**
	 * The receivers are created and registered in onStart only while null, and unregistered and
	 * nulled in onStop, so a second onStart never registers one twice.
	 */
	private AudioCacheServiceReceiver audioCacheReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	boolean audioCacheBound;
	/**
	 * True while the cache service bind is pending, so onStart does not bind again before the
	 * connection arrives.
	 */
	private boolean audioCacheBinding;
	/**
	 * Kept so onStop can cancel it.
	 */
	CacheStateTask loadTask;
	private ProgressTimer timeBlinker = new ProgressTimer(new PlaylistBlinkRunnable3(this));
	/**
	 * Compared against a live stream's URI in differsFromLastHtml. volatile makes a write from any
	 * thread visible to the next read.
	 */
	volatile String lastBadHtml;
	/**
	 * Cleared in onCreate; when true, the next updateListAdapter may start the first track.
	 */
	boolean needsPlaylistSync;

	Runnable progressUpdater = new PlaylistProgressRunnable2(this);

	static {
		// Runs once per class load, before any instance exists.
		listHelper = new ActionBarHelper2();
	}

	/**
	 * Build the name of the currently playing song for a share event.
	 * 
	 * @param item
	 *            - The item to be shared.
	 * @return The descriptive text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		// The text is built as "title (album, artist, date) uri", keeping only the parts present.
		// Example: title "T", artist "R", no album or year, URI "u" gives "T (R) u". Without a
		// title the text is the URI alone, and a null item or empty URI gives an empty string. In
		// every case the result is wrapped in listening_to.
		String txt = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String albumTitle = item.getAlbum();
				String albumArtist = item.getArtist();
				String albumYear = item.getYear();
				boolean hasAlbum = false;
				if (albumTitle != null && albumTitle.length() > 0) {
					hasAlbum = true;
				}
				boolean hasArtist = false;
				if (albumArtist != null && albumArtist.length() > 0) {
					hasArtist = true;
				}
				boolean hasYear = false;
				if (albumYear != null && albumYear.length() > 0) {
					hasYear = true;
				}
				txt = title;
				if (hasAlbum || hasArtist || hasYear) {
					txt = title + " (";
					// The year string is parsed by DateParser into a date and printed as an
					// abbreviated date, not as a bare year.
					int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE;
					if (hasAlbum) {
						txt += albumTitle;
						if (hasArtist) {
							txt += ", " + albumArtist;
						}
						if (hasYear) {
							String formattedAlbumYear = DateUtils.formatDateTime(this, DateParser.parse(albumYear).getTime(), flags);
							txt += ", " + formattedAlbumYear;
						}
					} else if (hasArtist) {
						txt += albumArtist;
						if (hasYear) {
							String formattedAlbumYear = DateUtils.formatDateTime(this, DateParser.parse(albumYear).getTime(), flags);
							txt += ", " + formattedAlbumYear;
						}
					} else if (hasYear) {
						String formattedAlbumYear = DateUtils.formatDateTime(this, DateParser.parse(albumYear).getTime(), flags);
						txt += formattedAlbumYear;
					}
					txt += ")";
				}
				// txt already starts with a non-empty title, so a space always separates it from
				// the URI. Java string concatenation appends "null" when getUri returns null.
				if (txt.length() > 0) {
					txt += " ";
				}
				txt += item.getUri();
			} else {
				// With no title, the URI alone is used, falling back to an empty string when it is
				// null or empty.
				txt = item.getUri();
				if (txt != null && txt.length() > 0) {
					txt = item.getUri();
				} else {
					txt = "";
				}
			}
		}
		String nowPlayingText = getString(R.string.listening_to, txt);
		return nowPlayingText;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int listIndex, long id) {
		// The row position is shifted by listOffset, and only a non-negative result opens the
		// episode screen.
		int position = listOffset + listIndex;
		if (position >= 0) {
			Intent intent = new Intent(this, Podcast17073_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", position);
			// The episode activity takes its playlist from the manager's static slot, so it must
			// be set before launching.
			Podcast17073_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
		}
		super.onListItemClick(l, v, listIndex, id);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);

		// The provider is set up from the playback state as it is when the menu is created;
		// invalidateOptionsMenu builds a newer intent.
		if (shareMenuEnabled) {
			final MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				final ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
				if (provider != null) {
					provider.a("share_history.xml");
					provider.a(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu, true);

		// refreshMenuItem is set or cleared here, so show and hide of the spinner always see the
		// current menu. A spinner requested before the menu existed is shown now.
		if (needRefreshAction) {
			// The refresh item is only offered for an expandable playlist.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Share text priority: what the active service is playing, then this playlist's current item,
	 * then a generic line built from ActionBarHelper.getTitle. Example: an active service with
	 * caption "X" and item URI "u" gives listening_to("X") followed by " u".
	 */
	private Intent buildShareIntent() {
		String header = "";
		if (audioService != null && audioService.isActive()) {
			final String caption = audioService.getNowPlayingText();
			// A caption equal to the no_track string is skipped, so the text never says it is
			// listening to "no track".
			if (caption != null && caption.length() > 0 && caption.equals(getString(R.string.no_track)) == false) {
				header = getString(R.string.listening_to, caption);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (header.length() > 0) {
					header += " ";
				}
				header += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// buildNowPlayingText always returns a listening_to string, so the fallback below
			// applies only when the service branch produced nothing.
			header = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (header.length() == 0) {
			header = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playingIndex));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, header);
		return sendIntent;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Show "goto current track" only if the currently playing track is
		// from this playlist.
		final MenuItem goto_current_track = menu.findItem(R.id.goto_current_track);
		if (goto_current_track != null) {
			if (playlist != null && audioService != null) {
				final boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
				final int currIndex = playlist.getCurrentIndex();
				goto_current_track.setVisible(playlistIsPlaying && currIndex != -1);
			} else {
				goto_current_track.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Priority order: the playlist's mode, then the service's mode, and SEQUENTIAL when neither
	 * exists.
	 */
	final ShuffleMode currentShuffleMode() {
		ShuffleMode retVal = null;

		if (retVal == null) {
			if (playlist != null) {
				retVal = playlist.getShuffleMode();
			} else if (audioService != null) {
				retVal = audioService.getShuffleMode();
			} else {
				retVal = ShuffleMode.SEQUENTIAL;
			}
		}

		return retVal;
	}

	/**
	 * Applies the mode to the service and to the playlist, whichever exist, and stores its name
	 * under REPEAT_MODE so it outlasts the activity. The toast shows only for a non-empty text;
	 * the menu paths pass null and so stay silent.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// Uses the named preferences file, not this activity's own preferences used by
		// saveListPosition.
		final SharedPreferences prefs = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			if (toastText != null && toastText.length() > 0) {
				// One Toast is reused, so quick repeated taps change its text instead of queueing
				// a row of toasts.
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(toastText);
					toast.show();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled;

		// Each case sets handled. A false value passes the item on to
		// ActionBarHelper.handleMenuItem and then to the superclass, in that order.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// The shuffle entries leave handled false, so they fall through to the helper and
		// superclass handling.
		case R.id.shuffle_mode_on: {
			ShuffleMode mode = ShuffleMode.SHUFFLE;
			handled = false;
			break;
		}
		case R.id.shuffle_mode_off: {
			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
			handled = false;
			break;
		}
		// Without a playlist, the repeat entries are not handled here and go on to the fallbacks.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
			}
			handled = false;
			break;
		// Uses the same test as onPrepareOptionsMenu, and toasts when the entry is chosen while it
		// does not apply; it counts as handled either way.
		case R.id.goto_current_track:
			if (playlist != null && audioService != null) {
				final boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
				final int currIndex = playlist.getCurrentIndex();

				if (playlistIsPlaying && currIndex != -1) {
					final Intent intent = new Intent(this, Podcast17073_Episode.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TRACK_INDEX", currIndex);
					Podcast17073_PlaylistManager.setCurrentPlaylist(playlist);
					startActivity(intent);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
			handled = false;
			break;
		}

		// Short-circuit: later handlers run only when earlier ones return false.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in the field, though onRestoreInstanceState reads it back from the bundle
		// anyway.
		listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", listState);
		// Present only while a fetch is pending, because postTrackInfo clears it; onCreate then
		// treats track info as being restored.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		// The scroll offset is read from the live dialog only while it is showing. Otherwise the
		// last value kept in trackInfoScrollY is not rewritten.
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The item id carries the list position and -1 means none; the group id selects the
		// action.
		Intent intent = null;
		boolean handled;
		int selectedIndex = item.getItemId();
		// The list position is turned into a playlist index by adding listOffset.
		if (selectedIndex != -1) {
			selectedIndex += listOffset;

			final AudioItem selectedItem;
			switch (item.getGroupId()) {
			// The three sound entries differ only in the RingtoneManager type passed to
			// setAsSound, which does its own checks.
			case PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(selectedIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(selectedIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_ALARM:
				if (alarmEnabled) {
					setAsSound(selectedIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares the chosen track's text rather than what is currently playing.
			case PLAYLIST_CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					if (playlist != null) {
						final AudioItem selectedItem2 = playlist.getItem(selectedIndex);
						if (selectedItem2 != null) {
							String header = buildNowPlayingText(selectedItem2);
							if (header.length() == 0) {
								header = getString(R.string.listening_to, ActionBarHelper.getTitle(this, playingIndex));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, header);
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
			// The item must be stored before showDialog, because the fetch is started in
			// onPrepareDialog, which reads trackInfoItem.
			case TRACK_CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						trackInfoItem = selectedItem;
						showDialog(DIALOG_GET_INFO_PROGRESS);
					}
				}
				break;
			// Only downloadable, non-live items are fetched. A bound cache service is called
			// directly; otherwise an intent with AUTOPLAY true starts the service, and
			// AudioCacheServiceReceiver then plays the file when it arrives.
			case TRACK_CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(selectedItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
							cacheIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Same checks as above, but the download does not lead to playback.
			case TRACK_CONTEXT_MENU_GROUP_DOWNLOAD_IN_BACKGROUND:
				if (playlist != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(selectedItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
							cacheIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; there is no intent fallback.
			case TRACK_CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			// Streaming and playing both go through playTrack, which chooses nothing by source.
			case TRACK_CONTEXT_MENU_GROUP_STREAM:
				playTrack(selectedIndex);
				break;
			case TRACK_CONTEXT_MENU_GROUP_PLAY:
				playTrack(selectedIndex);
				break;
			// Pause and stop act only on the current track of this playlist while the service
			// holds it; the playlist is synced and the action marked user-initiated before the
			// intent is sent.
			case TRACK_CONTEXT_MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null) {
					final boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
					if (playlistIsPlaying && playlist.isCurrentIndex(selectedIndex)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case TRACK_CONTEXT_MENU_GROUP_STOP:
				if (audioService != null && playlist != null) {
					final boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
					if (playlistIsPlaying && playlist.isCurrentIndex(selectedIndex)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			// Rewinding the playing track seeks the service to 0. In every case with a cache
			// service, the saved position is set to 0, so a later playTrack sends SEEK_TO 0; for
			// example, a saved 90000 becomes 0.
			case TRACK_CONTEXT_MENU_GROUP_REWIND:
				if (audioService != null && playlist != null) {
					final boolean playlistIsPlaying = playlist.matches(audioService.getPlaylist());
					boolean rewound;
					if (playlistIsPlaying && playlist.isCurrentIndex(selectedIndex)) {
						audioService.syncPlaylist();
						audioService.setUserInitiated(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getUri(selectedIndex), 0);
						}
						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.putInt(playlist.getUri(selectedIndex), 0);
						rewound = true;
					} else {
						rewound = false;
					}
					// The rows are redrawn so the reset position shows.
					if (rewound) {
						BaseAdapter storedAdapter = (BaseAdapter) getListAdapter();
						if (storedAdapter != null) {
							storedAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion goes to the bound service or, failing that, to a DELETE intent;
			// AudioCacheServiceReceiver toasts when the DELETED broadcast names a track of this
			// playlist.
			case TRACK_CONTEXT_MENU_GROUP_DELETE:
				if (playlist != null) {
					selectedItem = playlist.getItem(selectedIndex);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selectedItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", selectedItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			// Unknown groups go straight to the superclass without setting handled.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.audio_list);

		// A fresh instance always has -1 here, so the value is always taken from the helper.
		if (playingIndex == -1) {
			playingIndex = ActionBarHelper.getThemeId((Context) this);
		}

		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, listHelper.getIcon(this, "list"));
			ActionBarHelper.applyTheme(this, ab, playingIndex);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17073_background_image);
		}
		final View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo;
		// Track info counts as being restored when a fetch was pending or the dialog was showing;
		// this decides the maximum age passed to loadPlaylist below.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastBadHtml = bundle.getString("LastBad7Html");
			final String msg = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				showStatusText(statusText);
			}
			progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		needsPlaylistSync = false;

		// When the manager is idle, expandability is decided from the track type and file arrays.
		// An expandable playlist is loaded through the manager, and the list fills in when
		// PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives.
		if (Podcast17073_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17073_track_types, R.array.Podcast17073_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Accept a cached playlist up to one day old unless track
				// info is being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built directly from the arrays and bound to the
				// list at once. playlist is still null here, so the shuffle mode comes from the
				// service if connected, otherwise SEQUENTIAL.
				playlist = new PlaylistBuilder(this).setId("Podcast17073/podcast_playlist_546688_495624_17073")
						.setTracks(this, R.array.Podcast17073_track_files, R.array.Podcast17073_track_titles, R.array.Podcast17073_track_descriptions, R.array.Podcast17073_track_types)
						.setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(currentShuffleMode()).setRepeatMode(RepeatMode.OFF)
						.setEpisodeActivity("com.stream.murotal.alquran.Podcast17073_Episode").build();
				updateListAdapter(listView);
			}
		} else {
			// The manager is busy, so its broadcast will deliver the playlist. Only a fresh start
			// needs the flags computed; after recreation they came from the bundle.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17073_track_types, R.array.Podcast17073_track_files);
				needRefreshAction = playlistExpandable;
			}
			// The spinner request is kept in progressWhenReady until the menu exists.
			if (Podcast17073_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys then control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout layout2 = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, layout2);

		ThemeHelper.apply(this);

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		// Starts true and is cleared below when the item is not the service's current track.
		boolean playbackEnabled = true;
		super.onCreateContextMenu(menu, v, menuInfo);

		final AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int listIndex = aMenuInfo.position;

		// The header and entries are built only for a valid playlist index; the entries keep the
		// raw list position as their item id.
		final int trackId = listOffset + listIndex;
		if (playlist != null && playlist.isValidIndex(trackId)) {
			final AudioItem item = playlist.getItem(trackId);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (audioCacheService != null) {
				if (item != null && item.isDownloadable() && !item.isAsset() && !audioCacheService.isCached(item.getUri())) {
					if (downloadEnabled) {
						String fromUri2 = item.getUri();

						// Downloading is offered unless the file is queued, downloading,
						// downloaded or playing; "download and play" is also hidden while it
						// streams. Example: in state STREAMING only the background download is
						// offered.
						boolean downloadable = false;
						if (audioCacheService != null) {
							final CacheState requestedState = audioCacheService.getObject(fromUri2);
							if (requestedState != CacheState.QUEUED && requestedState != CacheState.DOWNLOADING && requestedState != CacheState.DOWNLOADED && requestedState != CacheState.PLAYING) {
								downloadable = true;
							}
						}
						if (downloadable) {
							if (audioCacheService.getObject(item.getUri()) != CacheState.STREAMING) {
								menu.add(TRACK_CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY, listIndex, 0, R.string.audio_context_menu_download_and_play);
							}
							menu.add(TRACK_CONTEXT_MENU_GROUP_DOWNLOAD_IN_BACKGROUND, listIndex, 0, R.string.audio_context_menu_download);
						}
					}

					final String fromUri = item.getUri();
					// This branch handles remote items not yet in the cache.
					if (audioCacheService != null && audioCacheService.getObject(fromUri) == CacheState.DOWNLOADING) {
						menu.add(TRACK_CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD, listIndex, 0, R.string.audio_context_menu_cancel_download);
					}

					// Streaming is offered unless the item is already streaming, downloading,
					// downloaded or playing.
					boolean streamable = false;
					final String fromUri3 = item.getUri();
					if (audioCacheService != null) {
						final CacheState requestedState = audioCacheService.getObject(fromUri3);
						if (requestedState != CacheState.STREAMING && requestedState != CacheState.DOWNLOADING && requestedState != CacheState.DOWNLOADED && requestedState != CacheState.PLAYING) {
							streamable = true;
						}
					}
					if (streamable) {
						menu.add(TRACK_CONTEXT_MENU_GROUP_STREAM, listIndex, 0, R.string.audio_context_menu_stream);
					}

					// Playback items apply only to the current track of the
					// playing playlist.
					if (!(audioService != null && playlist.matches(audioService.getPlaylist())) || !playlist.isCurrentIndex(trackId)) {
						playbackEnabled = false;
					}

					// For a remote item, pause needs the service to be playing, and stop needs it
					// playing or paused. Rewind needs a service position above 0, or, when those
					// do not apply, a saved position above 0.
					if (playbackEnabled && audioService.isPlaying()) {
						menu.add(TRACK_CONTEXT_MENU_GROUP_PAUSE, listIndex, 0, R.string.audio_context_menu_pause);
					}
					if (playbackEnabled && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(TRACK_CONTEXT_MENU_GROUP_STOP, listIndex, 0, R.string.audio_context_menu_stop);
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(TRACK_CONTEXT_MENU_GROUP_REWIND, listIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(TRACK_CONTEXT_MENU_GROUP_REWIND, listIndex, 0, R.string.audio_context_menu_rewind);
					}
				} else {
					// This branch covers assets, cached files and items that cannot be downloaded;
					// their state comes from the playlist's player state instead of the service.
					if (!(audioService != null && playlist.matches(audioService.getPlaylist())) || !playlist.isCurrentIndex(trackId)) {
						playbackEnabled = false;
					}
					final PlayerState playerState = playlist.getPlayerState();

					// Play is offered unless this exact track is the current one and already
					// Playing.
					if (playbackEnabled == false || playerState != PlayerState.Playing) {
						menu.add(TRACK_CONTEXT_MENU_GROUP_PLAY, listIndex, 0, R.string.audio_context_menu_play);
					}

					// For the current track: pause while Playing or Preparing, stop unless
					// Stopped, and rewind when the service position is above 0.
					if (playbackEnabled) {
						if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
							menu.add(TRACK_CONTEXT_MENU_GROUP_PAUSE, listIndex, 0, R.string.audio_context_menu_pause);
						}
						if (playerState != PlayerState.Stopped) {
							menu.add(TRACK_CONTEXT_MENU_GROUP_STOP, listIndex, 0, R.string.audio_context_menu_stop);
						}
						if (audioService != null && audioService.getPosition() > 0) {
							menu.add(TRACK_CONTEXT_MENU_GROUP_REWIND, listIndex, 0, R.string.audio_context_menu_rewind);
						}
					} else if (audioCacheService.getInt(item.getUri()) > 0) {
						menu.add(TRACK_CONTEXT_MENU_GROUP_REWIND, listIndex, 0, R.string.audio_context_menu_rewind);
					}

					// Delete is offered only for a file the cache service holds.
					if (item != null && audioCacheService.isCached(item.getUri())) {
						menu.add(TRACK_CONTEXT_MENU_GROUP_DELETE, listIndex, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			// These entries appear for every valid track, whether or not a cache service is bound.
			menu.add(TRACK_CONTEXT_MENU_GROUP_TRACK_INFO, listIndex, 0, R.string.track_info_dialog_title);
			if (ringtoneEnabled) {
				menu.add(PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_RINGTONE, listIndex, 0, R.string.ringtone);
			}
			if (notificationEnabled) {
				menu.add(PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_NOTIFICATION, listIndex, 0, R.string.notification_sound);
			}
			if (alarmEnabled) {
				menu.add(PLAYLIST_CONTEXT_MENU_GROUP_SET_AS_ALARM, listIndex, 0, R.string.alarm_sound);
			}

			if (shareEnabled) {
				menu.add(PLAYLIST_CONTEXT_MENU_GROUP_SHARE, listIndex, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			// Play hands this playlist to the service and plays its current index, or index 0 when
			// there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();

					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next move the service when it holds this playlist. Otherwise only
				// the playlist's own cursor moves and the rows are redrawn.
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();

					final BaseAdapter storedAdapter2 = (BaseAdapter) getListAdapter();
					if (storedAdapter2 != null) {
						storedAdapter2.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isCurrentPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);

					final BaseAdapter storedAdapter2 = (BaseAdapter) getListAdapter();
					if (storedAdapter2 != null) {
						storedAdapter2.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles SEQUENTIAL to SHUFFLE, and any other mode to SEQUENTIAL.
				ShuffleMode mode = currentShuffleMode();
				final String toastText;
				if (mode == ShuffleMode.SEQUENTIAL) {
					mode = ShuffleMode.SHUFFLE;
					toastText = getString(R.string.audio_shuffle_is_on);
				} else {
					mode = ShuffleMode.SEQUENTIAL;
					toastText = getString(R.string.audio_shuffle_is_off);
				}
				// Only the playlist receives the mode; unlike repeat, neither the service nor the
				// preferences are updated.
				if (playlist != null) {
					playlist.setShuffleMode(mode);
				}
				Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF. Without a playlist the cycle
				// starts from OFF, so the first tap sets ONE_TRACK on the service and in the
				// preferences.
				final RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

				switch (repeatMode) {
				case OFF: {
					final String toastText = getString(R.string.repeating_current_song);
					setRepeatMode(RepeatMode.ONE_TRACK, toastText);
				}
					break;

				case ONE_TRACK: {
					final String toastText = getString(R.string.repeating_all_songs);
					setRepeatMode(RepeatMode.ALL_TRACKS, toastText);
				}
					break;

				case ALL_TRACKS: {
					final String toastText = getString(R.string.repeat_is_off);
					setRepeatMode(RepeatMode.OFF, toastText);
				}
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Managed dialogs are created once per id and then prepared on each show, which is why the
		// variable content is filled in onPrepareDialog.
		Dialog dialog = null;

		switch (id) {
		case DIALOG_CACHE_PROGRESS:
			dialog = DialogFactory.create(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// child views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener2(this)).setOnCancelListener(new DialogCancelListener4(this)).create();
			break;
		case DIALOG_GET_INFO_PROGRESS:
			// Cancelling this dialog goes to TaskCancelListener2. The fetch itself is started in
			// onPrepareDialog.
			final ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		// ActivityHooks gets its call before the superclass, the reverse of the order used in
		// onStart.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// A pending metadata task is cancelled with interruption so it stops posting results to a
		// dead activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		// Both drawables are released so the large background image is not kept by a view of the
		// destroyed activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		// This runs on every show of a managed dialog, after onCreateDialog ran once for that id.
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DIALOG_TRACK_INFO:
			// Each section shows its heading, divider line and text only when its value is
			// non-empty, and hides all three otherwise. applyTrackInfo sets artist, album and year
			// to empty strings, so those sections stay hidden for fetched info.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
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

				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// The scroll view is handed to ScrollRunnable5 through post, so it runs
						// after the current layout pass rather than at once.
						final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							scrollview.post(new ScrollRunnable5(this, scrollview));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_GET_INFO_PROGRESS:
			// Starts the fetch for the item stored by the context menu. A live stream is queried
			// by MetadataTask; an asset is read by MetadataLoadTask; any other item is read from
			// its URI by StreamLoadTask.
			final AudioItem selectedItem = trackInfoItem;
			if (selectedItem != null) {
				if (selectedItem.getTrackType().isLiveStream()) {
					// A live stream is queried for its metadata unless the
					// last query returned the same error page.
					if (differsFromLastHtml(selectedItem.getUri())) {
						trackInfoItem = selectedItem;
						MetadataTask trackInfoTask2 = new MetadataTask(new PlaylistCacheErrorListener(this, selectedItem));
						trackInfoTask = trackInfoTask2;
						trackInfoTask2.execute(new String[] { selectedItem.getUri() });
					} else {
						postTrackInfo(selectedItem, StreamMetadata.empty());
					}
				} else {
					// The item is stored again, so onSaveInstanceState sees a pending fetch until
					// postTrackInfo clears it.
					trackInfoItem = selectedItem;
					final TrackInfoCallback4 infoCallback = new TrackInfoCallback4(this, selectedItem);
					if (selectedItem.isAsset()) {
						MetadataLoadTask trackInfoTask2 = new MetadataLoadTask(infoCallback);
						trackInfoTask = trackInfoTask2;
						try {
							String filename = selectedItem.getUri();
							String audioFoldername = playlist != null ? playlist.getId() : null;
							// Assets live under a folder named by the playlist id. Example: id "P"
							// and URI "a.mp3" open "P/a.mp3", and the bare URI is used when the id
							// is null or empty.
							String path = audioFoldername != null && !"".equals(audioFoldername) ? audioFoldername + "/" + filename : filename;
							trackInfoTask2.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e1) {
							// A missing asset clears the pending state and posts
							// TrackInfoRunnable3 instead of a task result.
							e1.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable3(this, selectedItem));
							}
						}
					} else {
						StreamLoadTask trackInfoTask2 = new StreamLoadTask(infoCallback);
						trackInfoTask = trackInfoTask2;
						trackInfoTask2.execute(new String[] { selectedItem.getUri() });
					}
				}
			} else {
				// Without an item, UnableToastRunnable is posted and no task is started.
				if (handler != null) {
					handler.post(new UnableToastRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is applied later, in onResume, once the adapter may be set.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed on restart. EXPANDED asks for a new expansion,
		// SAVED reloads with a one-day maximum age, and any other status leaves the list as it is.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			final PlaylistStatus playlistStatus = Podcast17073_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onResume() {
		// The saved list state is applied once and dropped, so later resumes keep the user's
		// scrolling.
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position is saved each time the activity leaves the foreground;
		// updateListAdapter restores it.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the scroll position of the list and the state of the playlist
	 * in the activity preferences.
	 */
	private void saveListPosition() {
		// The first visible row and its top offset in pixels are stored as a pair. Example: row 5
		// scrolled 20 pixels above the top saves 5 and -20, and setSelectionFromTop(5, -20) puts
		// it back there.
		final int curItemIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		final int curItemTop = (view == null ? 0 : view.getTop());

		final SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
		if (sharedPrefs != null) {
			final SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if (sharedPrefsEditor != null) {
				sharedPrefsEditor.putInt("listIndex", curItemIndex);
				sharedPrefsEditor.putInt("listTop", curItemTop);

				// The player state name and current index are stored only when a playlist exists.
				if (playlist != null) {
					sharedPrefsEditor.putString("playerState", playlist.getPlayerState().name());
					sharedPrefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				sharedPrefsEditor.commit();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), playingIndex);

		// Read on every start, so a change made in the preferences screen applies on return.
		playbackSource = PodcastPreferences.getDefaultPlayMode(this);

		// The audio service is bound before the receivers are registered.
		startAudioService();
		// The cache service is bound only when neither bound nor pending; audioCacheBinding covers
		// the time before the connection callback.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered with the actions its onReceive checks and the default
		// category; onStop unregisters it and clears the field.
		if (audioCacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, intentFilter);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.stream.murotal.alquran.Podcast17073.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved only when the manager is idle, so a load or expansion in flight is
		// not overwritten by the older list.
		if (playlistExpandable && Podcast17073_PlaylistManager.isLoadingOrExpanding(this) == false) {
			savePlaylist();
		}

		// The cache state task is cancelled because the cache service is unbound below.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// The adapter lets go of the cache service before it is unbound; updateListAdapter hands
		// it back later.
		final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter != null) {
			adapter.setCache((KeyValueCache) null);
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

		// These views are looked up again on demand, and the audio receiver ignores positions
		// while seekBar is null.
		trackTitleView = null;
		seekBar = null;

		// Also drops any pending spinner request.
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * True only for a non-null value that differs from lastBadHtml, so a null URI leads to empty
	 * metadata instead of a query. Example: lastBadHtml null and URI "u" gives true.
	 */
	private boolean differsFromLastHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Checks run in this order: external storage mounted, a playlist, a valid index, not a live
	 * stream, and a phone radio for ringtones. Only then does SetRingtoneService get the item, the
	 * playlist id as folder and the sound type; each failure produces its own toast.
	 */
	private void setAsSound(int index, int soundType) {
		final String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				} else {
					audioItem = null;
				}

				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						String soundTypeText = getSoundTypeLabel(soundType);
						String message = getString(R.string.unable_to_set_live_stream, soundTypeText);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A device without a phone radio cannot use a ringtone.
						boolean noPhone = telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
						// Only the ringtone type is refused on a device without a phone;
						// notification and alarm sounds still go ahead.
						if (noPhone && soundType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", audioItem);
							serviceIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							serviceIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", soundType);
							startService(serviceIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String soundTypeText = getSoundTypeLabel(soundType);
			String message = getString(R.string.unable_to_set_no_external_storage, soundTypeText);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its label string. Any other type throws
	 * IllegalArgumentException; the callers here pass only the three handled types.
	 */
	private String getSoundTypeLabel(int soundType) {
		final String retVal;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			retVal = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			retVal = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			retVal = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return retVal;
	}

	/**
	 * Clears the pending task and item first, so a saved instance state no longer marks a fetch in
	 * progress. The dialog is then shown from a runnable posted to the main thread handler.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata trackInfo) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null) {
			handler.post(new PlaylistDialogRunnable(this, item, trackInfo));
		}
	}

	/**
	 * Fills the track info fields from the item and, for a stream, from
	 * its server metadata.
	 */
	void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Compared by identity, so only the exact StreamMetadata.empty() instance counts as having
		// no server data.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A reported song title goes under the item title after a blank line. Example: "Radio"
			// and "Song" give "Radio", two line separators, then "Song".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline by a non-zero status, then current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// These are always reset to empty, so the dialog hides their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Forgets the track info fetch: no task and no item are pending any more. */
	void clearTrackInfoTask() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/** A newly filled track info dialog opens scrolled to its top. */
	void resetTrackInfoScrollY() {
		trackInfoScrollY = 0;
	}

	/** Stops the blinking of the elapsed time. */
	void stopTimeBlinker() {
		timeBlinker.stop();
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and a file existing at the cache
	 * service's path for that URI.
	 */
	boolean cachedFileExists(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a new instance of the playlist to the audio service, keeping
	 * the track the service is currently on.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// A service without a playlist simply receives the new one. If it holds this same playlist
		// object, only the player state is copied across.
		if (audioService != null && newPlaylist != null) {
			Playlist curPlaylist = audioService.getPlaylist();
			if (curPlaylist != null) {
				if (curPlaylist != playlist) {
					// A service playing a different playlist is left untouched and gets nothing.
					if (!curPlaylist.matches(newPlaylist)) {
						return;
					}
					// Keeps the service's track: its own playlist's current index is used when it
					// still points at the service's current item. Otherwise the new playlist is
					// searched by item, then by URI. Example: old index -1 with the item found at
					// 5 gives 5.
					int trackIndex = curPlaylist.getCurrentIndex();
					if (trackIndex == -1 || !audioService.getCurrentItem().isSameAs(curPlaylist.getItem(trackIndex))) {
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							trackIndex = newPlaylist.indexOf(serviceItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index not found, or out of range for the new playlist, leaves its current
					// index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * The view is found once and reused; a layout without time_current makes this a no-op.
	 */
	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * The task is kept in loadTask so onStop can cancel it.
	 */
	void startCacheStateTask() {
		loadTask = new CacheStateTask(this);
		if (loadTask != null) {
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * Binds with the START action and player type 2. BIND_AUTO_CREATE creates the service if
	 * needed, and bindRequested blocks further binds until onStop clears it.
	 */
	final void startAudioService() {
		if (serviceBound == false && bindRequested == false) {
			bindRequested = true;
			final Intent serviceIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the PlaylistAdapter, possibly without a cache service. Later
			// calls swap in the current playlist and give back the cache service when it is bound.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast17073);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
						adapter.setCache(audioCacheService);
					}
				}
			}

			// Restores the scroll position stored by saveListPosition, defaulting to the top.
			final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				final int listIndex = sharedPreferences.getInt("listIndex", 0);
				final int listTop = sharedPreferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsPlaylistSync && playlist != null && audioService != null) {
				final boolean playlistChanged = playlist.matches(audioService.getPlaylist()) == false;
				// && binds tighter than ||: track 0 starts whenever the service is stopped, or
				// when it is paused on a playlist that does not match this one.
				if (audioService.isStopped() || audioService.isPaused() && playlistChanged) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Starts playing the given track of this playlist in the audio service.
	 * 
	 * @param trackIndex
	 *            - the index of the track in the playlist.
	 */
	void playTrack(final int trackIndex) {
		// The playlist's cursor moves even when no service is connected.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// The item is taken from the list adapter at the raw index, which therefore must also be a
		// valid list position.
		final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (selectedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setUserInitiated(true);

			final Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
			// Resumes from the position the cache service saved for this URI; any value of 0 or
			// more is sent, so a rewound track starts at 0.
			if (audioCacheService != null) {
				// Resume from the position saved for a cached track
				int cachePos = audioCacheService.getInt(selectedItem.getUri());
				if (cachePos >= 0) {
					startIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", cachePos);
				}
			}
			startService(startIntent);

			trackTitleView = null;

			// If the service is not yet bound, the same play intent is used to bind it.
			if (serviceBound == false) {
				bindRequested = true;
				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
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
	 * True when the service holds a playlist matching this one, whether it is playing, paused or
	 * stopped.
	 */
	final boolean isCurrentPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Puts an indeterminate progress view in place of the refresh item's icon.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// The menu is not built yet; show the progress once it is.
			progressWhenReady = true;
		}
	}

	/**
	 * Clears the pending request too, so a menu built later shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Saves to the fixed file name; the manager takes the playlist from its static slot rather
	 * than from the intent.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.stream.murotal.alquran.Podcast17073.PlaylistManager.action.SAVE", null, this, Podcast17073_PlaylistManager.class);
		intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17073_playlist.json");
		// The manager service picks the playlist up from here.
		Podcast17073_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Kept in statusText for the saved instance state, and shown in the track title view once that
	 * is found.
	 */
	private void showStatusText(String statusText2) {
		statusText = statusText2;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText2);
		}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist.
	 * 
	 * @param cacheTimeToLive
	 *            the maximum age in milliseconds of a saved playlist.
	 */
	private void loadPlaylist(long cacheTimeToLive) {
		// The result arrives through PlaylistManagerReceiver as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED. A max age of 0 is passed from onCreate while track info is being
		// restored.
		Intent serviceIntent = new Intent("com.stream.murotal.alquran.Podcast17073.PlaylistManager.action.LOAD", null, this, Podcast17073_PlaylistManager.class);
		serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17073_playlist.json");
		serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheTimeToLive);

		startService(serviceIntent);
	}

	/**
	 * Asks the manager to rebuild the playlist from the resource arrays and save it; the result
	 * comes back as PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent loadIntent = new Intent("com.stream.murotal.alquran.Podcast17073.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast17073_PlaylistManager.class);
		// Built with the same id and modes as in onCreate but without tracks; the manager receives
		// it through the static slot and the arrays by resource id.
		Playlist playlist2 = new PlaylistBuilder(this).setId("Podcast17073/podcast_playlist_546688_495624_17073").setTrigger(PlaylistTrigger.MANUAL).setShuffleMode(currentShuffleMode()).setRepeatMode(RepeatMode.OFF)
				.setEpisodeActivity("com.stream.murotal.alquran.Podcast17073_Episode").build();
		if (playlist2 != null) {
			// The manager service picks the playlist up from here.
			Podcast17073_PlaylistManager.setCurrentPlaylist(playlist2);
			loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast17073_track_files);
			loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast17073_track_titles);
			loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast17073_track_descriptions);
			loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast17073_track_types);
			loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17073_playlist.json");
			loadIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loadIntent);
			showRefreshProgress();
		} else {
			// When no shell playlist could be built, the list is rebound to the playlist it
			// already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}
}
