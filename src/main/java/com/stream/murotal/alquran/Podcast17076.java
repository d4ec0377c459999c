/*
 * Drives the list screen of a podcast playlist: it builds or loads the playlist, shows it through
 * a PlaylistAdapter, and forwards user actions to three services, AudioService for playback,
 * AudioCacheService for downloads and saved positions, and the playlist manager for loading,
 * expanding and saving the list. Services are told what to do by intents with action strings, and
 * results come back through four broadcast receivers registered in onStart and dropped in onStop,
 * which call back into the package-visible members here. The playlist field is the shared state,
 * passed to the audio service and set as the manager's current playlist. audioService and
 * cacheService may be null whenever nothing is bound, so nearly every path checks them first.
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

public class Podcast17076 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Theme resource id; -1 means not yet resolved, and onCreate then asks ActionBarHelper for it.
     */
    int themeId = -1;
    /**
     * Play mode read from preferences in each onStart; starts as STREAM.
     */
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * Static and only read: when true, the context menu offers download entries for tracks that
     * are not cached.
     */
    private static boolean showDownloadOptions = true;

    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();

    /**
     * True when the track arrays describe a playlist that has to go through the playlist manager;
     * it selects loading or expanding over direct building in onCreate, reloading in onRestart,
     * and saving in onStop, and it is kept in the instance state across recreation.
     */
    private boolean playlistIsExpandable;
    /**
     * File name under which the playlist manager loads and saves this podcast's playlist; every
     * LOAD, EXPAND and SAVE request carries it.
     */
    private static final String PLAYLIST_FILENAME = "Podcast17076_playlist.json";
    /**
     * Playlist id, also used as the asset folder that prefixes each asset track's name when its
     * metadata is read.
     */
    private static final String ASSET_BASE = "Podcast17076/podcast_playlist_546688_495624_17076";

    /**
     * When true, the next setupListAdapter with both a playlist and a service may start track 0
     * and then clears it; onCreate resets it to false.
     */
    boolean pendingPlaylistSync;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int STOP_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int FETCHING_TRACK_INFO_DIALOG = 3;

    /**
     * Context menu group ids; onContextItemSelected dispatches on the group, and each item's id is
     * the row position, so adding listOffset gives the track index.
     */
    private static final int AUDIO_MENUGROUP_SET_AS_RINGTONE = 1;
    private static final int AUDIO_MENUGROUP_SET_AS_NOTIFICATION = 2;
    private static final int AUDIO_MENUGROUP_SET_AS_ALARM = 3;
    private static final int AUDIO_MENUGROUP_SHARE = 4;
    private static final int AUDIO_MENUGROUP_TRACK_INFO = 6;
    private static final int AUDIO_MENUGROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int AUDIO_MENUGROUP_DOWNLOAD = 12;
    private static final int AUDIO_MENUGROUP_DOWNLOAD_CANCEL = 13;
    private static final int AUDIO_MENUGROUP_STREAM = 14;
    private static final int AUDIO_MENUGROUP_PLAY = 15;
    private static final int AUDIO_MENUGROUP_PAUSE = 16;
    private static final int AUDIO_MENUGROUP_STOP = 17;
    private static final int AUDIO_MENUGROUP_REWIND_TRACK = 18;
    private static final int AUDIO_MENUGROUP_DELETE_FILE = 19;

    /**
     * Holds the background image; onDestroy clears both its drawables and the reference.
     */
    private ImageView backgroundView;

    /**
     * Keys in the activity's private preferences written by saveListState; setupListAdapter reads
     * back the list index and top.
     */
    private static final String CURRENT_TRACK_PREF_NAME = "currentTrack";
    private static final String PLAYLIST_STATE_PREF_NAME = "playerState";
    private static final String LIST_STATE_INDEX_PREF_NAME = "listIndex";
    private static final String LIST_STATE_TOP_PREF_NAME = "listTop";

    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists and saved with
     * the instance state.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * Records a refresh requested while refreshItem was still null, so onCreateOptionsMenu can
     * show the spinner once the item is found.
     */
    private boolean refreshInProgress;

    /**
     * Inflated content of the track info dialog; filled in onPrepareDialog and read for its scroll
     * offset in onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Whether the track info dialog is meant to be shown; onPrepareDialog fills the view only
     * while it is true.
     */
    boolean showingTrackInfo;
    private boolean isRetainingInstance;
    /**
     * The playlist shown in the list; null until it is built or until the manager's broadcast
     * delivers one.
     */
    Playlist playlist;
    /**
     * ListView state captured in onSaveInstanceState and restored once in onResume, then cleared.
     */
    private Parcelable savedListState;

    /**
     * The running metadata fetch and the item it is for; trackInfoItem is saved in the instance
     * state, and a non-null value makes onCreate request the playlist with a maximum age of 0.
     */
    TrackInfoTask2 trackInfoTask;
    AudioItem trackInfoItem;
    /**
     * Compared with a live stream's URI in hasNewHtml: an equal value skips the network fetch.
     * Saved and restored with the instance state.
     */
    volatile String lastTrackHtml;

    /**
     * Texts shown in the track info dialog, kept in fields and in the instance state so a dialog
     * rebuilt after recreation shows the same content; trackInfoScrollY is its saved scroll
     * offset.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    KeyValueCache playbackStatus;
    private String statusText;
    /**
     * Looked up on first use by setStatusText; playTrack and onStop set it to null so a fresh
     * lookup follows.
     */
    private TextView trackTitleView;
    /**
     * Looked up on first use by setCurrentTimeText.
     */
    TextView currentTimeView;
    /**
     * Seek bar moved by AudioServiceReceiver; onStop sets it to null, after which position updates
     * are skipped.
     */
    SeekBar progressBar;

    /**
     * One toast reused by setRepeatMode, so successive repeat messages change its text rather than
     * creating new toasts.
     */
    private Toast toast = null;

    boolean serviceConnected = false;
    /**
     * Marks a player bind in flight, so bindPlayer and playTrack do not request a second bind;
     * onStop resets both flags when it unbinds a connected service.
     */
    private boolean serviceBinding = false;
    AudioService audioService;
    private Podcast17076$AudioServiceReceiver audioServiceReceiver;
    private Podcast17076$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast17076$PlaylistManagerReceiver playlistManagerReceiver;
    AudioCacheService cacheService;
    private Podcast17076$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * Gate both the context menu entries and their handlers; all start true and nothing in this
     * class changes them.
     */
    private boolean canSetRingtone = true;
    private boolean canSetNotification = true;
    private boolean canSetAlarm = true;
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its action
     * provider.
     */
    private boolean hasShareAction = false;
    boolean blinkVisible = false;
    /**
     * Added to every row position to get a playlist index; with its default of 0 the two are
     * equal.
     */
    private int listOffset;
    boolean cacheServiceBound;
    /**
     * Stops onStart from binding the cache service again while a bind is pending; onStop resets it
     * with cacheServiceBound when it unbinds.
     */
    private boolean cacheBindRequested;

    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted
     * from fetch results run on the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Cancelled and cleared in onStop; startCacheLoadTask replaces it with a new task each time.
     */
    CacheLoadTask4 cacheLoadTask;
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Each connection object is created once per activity and reused for every bind and unbind, as
     * unbindService needs the same connection that was passed to bindService.
     */
    private ServiceConnection playerConnection = new PlayerConnection2(this);
    private ServiceConnection cacheConnection = new CacheConnection4(this);
    private ProgressTimer timeBlinker = new ProgressTimer(new Podcast17076Blinker(this));
    Runnable refreshRunnable = new RefreshRunnable3(this);

    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate; REFRESHING_STATE_NAME
     * carries refreshInProgress.
     */
    private static final String LAST_BAD_7_HTML_CODE_STATE_NAME = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO_STATE_NAME = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_STATE_NAME = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE_STATE_NAME = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_STATE_NAME = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_STATE_NAME = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_STATE_NAME = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_STATE_NAME = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_STATE_NAME = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLLY_STATE_NAME = "TrackInfoScrollY";
    private static final String NEED_REFRESH_ACTION_STATE_NAME = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_STATE_NAME = "PlaylistIsExpandable";
    private static final String LIST_STATE_STATE_NAME = "listState";
    private static final String STATUS_TEXT_STATE_NAME = "StatusText";
    private static final String REFRESHING_STATE_NAME = "StartProgressWhenActionReady";

    /**
     * True only for a non-null input that differs from lastTrackHtml; e.g. with lastTrackHtml null
     * any non-null URI gives true, and a null input gives false.
     */
    private boolean hasNewHtml(String input) {
        if (input != null && !input.equals(lastTrackHtml)) {
            return true;
        }
        return false;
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
     * The text is stored even when no title view exists, so onSaveInstanceState keeps it and
     * onCreate shows it again.
     */
    void setStatusText(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            if (trackTitleView != null) {
                trackTitleView.setText(text);
            }
        }
    }

    /**
     * Caches the view after the first lookup; does nothing when the layout has no time_current
     * view.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Play selected track
     */
    void playTrack(int trackIndex) {
        // The playlist's current index is set before the list is handed to the service, so the
        // list it receives already carries the new selection.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // Reads the item through the list adapter by position, so the adapter must already be set
        // and trackIndex must be one of its positions.
        AudioItem trackItem = (AudioItem)getListAdapter().getItem(trackIndex);
        if (trackItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);
                // The play action and class come from the bound service instance, so the intent
                // targets whichever service class is bound.
                Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                serviceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);
                // A stored position for this URI is sent as SEEK_TO so playback resumes there; a
                // negative stored value adds no SEEK_TO, e.g. 0 seeks to the start while -1 leaves
                // the choice to the service.
                if (cacheService != null) {
                    int seekTo = cacheService.getInt(trackItem.getUri());
                    if (seekTo >= 0) {
                        serviceIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
                    }
                }
                startService(serviceIntent);
                // Dropped so setStatusText looks the view up again.
                trackTitleView = null;

                // Binds with the same intent when not yet connected; serviceBinding stops
                // bindPlayer from issuing a second bind in the meantime.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
     * so callers pass one of the three types.
     */
    private String getTypeLabel(int type) {
        String typeText = "";
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            typeText = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            typeText = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            typeText = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeText;
    }

    /**
     * Sets the selected track as ringtone, notification or alarm sound through SetRingtoneService.
     */
    private void setAsRingtone(int trackIndex, int type) {
        // Setting a sound needs external storage mounted; otherwise only a toast naming the sound
        // type is shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem trackItem;
                // An out-of-range index becomes a null item and is reported as an unreadable
                // selection.
                if (playlist.isValidIndex(trackIndex)) {
                    trackItem = playlist.getItem(trackIndex);
                } else {
                    trackItem = null;
                }
                if (trackItem != null) {
                    // Live streams cannot be set as a sound; the toast names the requested type.
                    if (trackItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A device whose phone type is NONE cannot take a ringtone but can still
                        // take notification and alarm sounds; a missing TelephonyManager counts as
                        // having a phone.
                        TelephonyManager telephonyManager =
                                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                        boolean hasPhone = !(telephonyManager != null
                                && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (!hasPhone && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            // The service receives the item, the playlist id as its folder, and
                            // the type; its success and error broadcasts reach
                            // SetRingtoneReceiver.
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", trackItem);
                            serviceIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getId());
                            serviceIntent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type);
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist if it is not older than the given age.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // onCreate passes 0 while track info is pending and 86400000 ms, 24 hours, otherwise;
        // onRestart passes 86400000 ms. PlaylistManagerReceiver handles the loaded and not-loaded
        // broadcasts.
        Intent serviceIntent = new Intent("com.stream.murotal.alquran.Podcast17076.PlaylistManager.action.LOAD", null,
                this, Podcast17076_PlaylistManager.class);
        serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps its playlist and cache, so the
     * same adapter instance is kept across reloads.
     */
    void setupListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, cacheService,
                        R.layout.podcast_list_row_podcast17076));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setCache(cacheService);
                    }
                }
            }
            // Restores the position saved by saveListState; with nothing saved the list goes to
            // row 0 at offset 0.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int listIndex = prefs.getInt(LIST_STATE_INDEX_PREF_NAME, 0);
                int listTop = prefs.getInt(LIST_STATE_TOP_PREF_NAME, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs once per pending flag; && binds tighter than ||, so track 0 starts when the
            // service is stopped, or paused on a different playlist, while a paused matching
            // playlist stays paused.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the service's current track
     * selected when it is in the new playlist too.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // When the service already holds the activity's own playlist object, the index
            // handling is skipped and only the player state is copied before the list is handed
            // over.
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                // Reference comparison: a different list object that does not match the new one
                // means the service is playing something else, and it is left untouched.
                if (currentPlaylist != playlist) {
                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service list's current index is kept only if it still points at the item
                    // the service is playing; otherwise the item is looked up in the new list,
                    // first as an item, then by URI. E.g. index 3 in the old list while the
                    // playing item sits at 5 in the new one gives 5.
                    int trackIndex = currentPlaylist.getCurrentIndex();
                    if (trackIndex == -1 ||
                            !audioService.getCurrentItem().isSameAs(currentPlaylist.getItem(trackIndex))) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            trackIndex = newPlaylist.indexOf(trackItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(trackItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or outside the new list leaves the new list's current index
                    // as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's state into the new list so its player state matches the
                // service.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist at all, which gives it the new list
            // directly.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    void startCacheLoadTask() {
        // A new task is created on every call; the reference is kept so onStop can cancel it.
        cacheLoadTask = new CacheLoadTask4(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute();
        }
    }

    boolean isCachedFile(String uri) {
        // A URI counts as cached only when the cache service is bound and a file exists at its
        // cache path; null or empty URIs return false.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /*
     * Expands the playlist through the playlist manager service.
     */
    final void expandPlaylist() {
        // EXPAND request for the manager, whose result arrives as PLAYLIST_EXPANDED or ERROR in
        // PlaylistManagerReceiver.
        Intent serviceIntent = new Intent("com.stream.murotal.alquran.Podcast17076.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast17076_PlaylistManager.class);

        // Prepare to start the playlist expanding.
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setId(ASSET_BASE)
            .setTrigger(PlaylistTrigger.MANUAL)
            .setShuffleMode(getPlaybackOrder())
            .setRepeatMode(RepeatMode.OFF)
            .setEpisodeActivity("com.stream.murotal.alquran.Podcast17076_Episode")
            .build();
        // The new playlist, built without tracks, becomes the manager's current playlist before
        // the request; PLAYLIST_EXPANDED later reads it back through getCurrentPlaylist.
        if (newPlaylist != null) {
            Podcast17076_PlaylistManager.setCurrentPlaylist(newPlaylist);
            serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17076_track_files);
            serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast17076_track_titles);
            serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast17076_track_descriptions);
            serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast17076_track_types);
            serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // Asks the manager to save the expanded list under PLAYLIST_FILENAME.
            serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            // Shows the spinner now or, while the refresh item does not exist, records the request
            // for onCreateOptionsMenu.
            showRefreshing();
        } else {
            // If building fails the list is still set up with the current playlist, so the adapter
            // exists.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            setupListAdapter(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the bound service, and defaults to SEQUENTIAL; e.g. in
     * onCreate with neither a playlist nor a bound service it gives SEQUENTIAL.
     */
    final ShuffleMode getPlaybackOrder() {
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
     * Save the current list view position so it can be restored later. This uses shared
     * preferences to save the position.
     */
    private void saveListState() {
        // Saves the first visible row and its top offset in pixels, so the scroll is restored to
        // the exact spot; an empty list saves offset 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View tmpV = getListView().getChildAt(0);
        int listTop = tmpV == null ? 0 : tmpV.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor prefEditor = prefs.edit();
            if (prefEditor != null) {
                prefEditor.putInt(LIST_STATE_INDEX_PREF_NAME, listIndex);
                prefEditor.putInt(LIST_STATE_TOP_PREF_NAME, listTop);

                // Player state and current track are stored too; this class reads back only the
                // list index and top.
                if (playlist != null) {
                    prefEditor.putString(PLAYLIST_STATE_PREF_NAME, playlist.getPlayerState().name());
                    prefEditor.putInt(CURRENT_TRACK_PREF_NAME, playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the values are stored before the caller
                // continues.
                prefEditor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True only when the service is bound and its playlist matches the activity's; receivers
        // and the prev/next buttons use it to choose between driving the service and moving the
        // local index.
        return (audioService != null) &&
            (playlist != null) &&
            (playlist.matches(audioService.getPlaylist()));
    }

    private String describeTrack(AudioItem trackItem) {
        // Builds "title (artist, album, date) uri" leaving out empty parts, e.g. title T with only
        // a date gives "T (date) uri"; with no title the URI alone is used, and the result is
        // placed in the listening_to string.
        String description = "";

        if (trackItem != null) {
            String trackTitle = trackItem.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                // If the track has a title and album/artist/date, format them to a string
                String trackArtist = trackItem.getArtist();
                String trackAlbum = trackItem.getAlbum();
                String trackDate = trackItem.getDate();

                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasDate = trackDate != null && trackDate.length() > 0;

                description = trackTitle;
                if (hasArtist || hasAlbum || hasDate) {
                    description = trackTitle + " (";
                    if (hasArtist) {
                        description += trackArtist;
                        if (hasAlbum) {
                            description += ", " + trackAlbum;
                        }
                        if (hasDate) {
                            // Dates are parsed by DateParser and shown as an abbreviated date
                            // without time.
                            description += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(trackDate).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasAlbum) {
                        description += trackAlbum;
                        if (hasDate) {
                            description += ", " + DateUtils.formatDateTime(this,
                                    DateParser.parse(trackDate).getTime(),
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasDate) {
                        description += DateUtils.formatDateTime(this,
                                DateParser.parse(trackDate).getTime(),
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    description += ")";
                }
                if (description.length() > 0) {
                    description += " ";
                }
                // The URI follows every titled description after a space.
                description += trackItem.getUri();
            } else {
                // Without a title only a non-empty URI is used; if both are empty the description
                // stays empty.
                trackTitle = trackItem.getUri();
                if (trackTitle != null && trackTitle.length() > 0) {
                    description = trackItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    private void showRefreshing() {
        // With the refresh item present the spinner is shown at once and no deferral is needed;
        // otherwise refreshInProgress asks onCreateOptionsMenu to show it later.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshing() {
        // Clears both the spinner and any deferred request, so a later menu build does not show a
        // stale spinner.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    final void savePlaylist() {
        // The playlist travels through the manager's static current playlist, set before the SAVE
        // intent is started, not as an intent extra.
        Intent serviceIntent = new Intent("com.stream.murotal.alquran.Podcast17076.PlaylistManager.action.SAVE", null,
                this, Podcast17076_PlaylistManager.class);
        serviceIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Podcast17076_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    final void bindPlayer() {
        // Binds with a START intent only when neither connected nor binding; called from onStart
        // and after an autoplay download. BIND_AUTO_CREATE creates the service if it is not
        // running.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityHooks sees the back press before the default handling runs.
     */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands the playlist to the service and resumes at its current index, or
                    // 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    serviceIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop use the bound service's own action strings and do nothing
                    // while no service is bound.
                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                // Prev and next drive the service only when it plays this playlist; otherwise they
                // move the local index and redraw the rows without starting playback.
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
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
                    Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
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
                ShuffleMode newMode;
                int msgId;
                // Toggles between SEQUENTIAL and SHUFFLE from the current order; without a
                // playlist only the toast appears and nothing changes.
                if (getPlaybackOrder() == ShuffleMode.SEQUENTIAL) {
                    newMode = ShuffleMode.SHUFFLE;
                    msgId = R.string.audio_shuffle_is_on;
                } else {
                    newMode = ShuffleMode.SEQUENTIAL;
                    msgId = R.string.audio_shuffle_is_off;
                }
                String statusText = getString(msgId);
                if (playlist != null) {
                    playlist.setShuffleMode(newMode);
                }
                Toast.makeText(this, statusText, Toast.LENGTH_SHORT).show();
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; with no playlist it starts from OFF, so
                // each tap then sets ONE_TRACK on the service and in preferences.
                RepeatMode modeToSet = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (modeToSet) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // Menu items are added with the row position as their id; adding listOffset turns it into
        // a playlist index. An id of -1 goes to the default handling.
        int trackIndex = item.getItemId();
        if (trackIndex != -1) {
            trackIndex += listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
            case AUDIO_MENUGROUP_SET_AS_RINGTONE:
                // Each sound handler re-checks its flag, matching the test used when the menu was
                // built.
                if (canSetRingtone) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case AUDIO_MENUGROUP_SET_AS_NOTIFICATION:
                if (canSetNotification) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case AUDIO_MENUGROUP_SET_AS_ALARM:
                if (canSetAlarm) {
                    setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            case AUDIO_MENUGROUP_SHARE:
                if (canShare) {
                    if (playlist != null) {
                        // Shares the formatted description; an empty one is replaced by the
                        // listening_to string with the app title.
                        AudioItem trackItem = playlist.getItem(trackIndex);
                        if (trackItem != null) {
                            String shareText = describeTrack(trackItem);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(shareIntent);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case AUDIO_MENUGROUP_REWIND_TRACK:
                // If the service is on this playlist and at this track, it seeks to 0 and the
                // stored position is cleared too; for other tracks only the stored position is
                // reset. Rows are redrawn only when something was reset.
                if (audioService != null && playlist != null) {
                    boolean positionReset;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.putInt(playlist.getUri(trackIndex), 0);
                        }
                        positionReset = true;
                    } else if (cacheService != null) {
                        cacheService.putInt(playlist.getUri(trackIndex), 0);
                        positionReset = true;
                    } else {
                        positionReset = false;
                    }
                    if (positionReset) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case AUDIO_MENUGROUP_DELETE_FILE:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        // With the cache bound the file is deleted directly; otherwise a DELETE
                        // intent starts the cache service, and DELETED broadcasts are handled by
                        // AudioCacheServiceReceiver.
                        if (cacheService != null) {
                            cacheService.deleteCache(trackItem.getUri());
                        } else {
                            Intent serviceIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", trackItem.getUri());
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            case AUDIO_MENUGROUP_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    // Only downloadable, non-live tracks. The fallback intent sets AUTOPLAY true,
                    // which lets AudioCacheServiceReceiver start the track once DOWNLOADED
                    // arrives.
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.requestDownload(trackItem.getUri(), false, true);
                        } else {
                            Intent serviceIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", trackItem.getUri());
                            serviceIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            case AUDIO_MENUGROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    // Same as download-and-play but with AUTOPLAY false, so the finished download
                    // does not start playback.
                    if (trackItem != null && trackItem.isDownloadable() && !trackItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.requestDownload(trackItem.getUri(), false, false);
                        } else {
                            Intent serviceIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", trackItem.getUri());
                            serviceIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                            startService(serviceIntent);
                        }
                    }
                }
                break;
            case AUDIO_MENUGROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        trackItem.getTrackType().isLiveStream();
                        // Stores the item and opens the fetching dialog; the fetch itself starts
                        // in onPrepareDialog.
                        trackInfoItem = trackItem;
                        showDialog(FETCHING_TRACK_INFO_DIALOG);
                    }
                }
                break;
            case AUDIO_MENUGROUP_DOWNLOAD_CANCEL:
                if (playlist != null && cacheService != null) {
                    AudioItem trackItem = playlist.getItem(trackIndex);
                    if (trackItem != null) {
                        // Cancel needs the bound cache service; there is no intent fallback.
                        cacheService.cancelDownload(trackItem.getUri());
                    }
                }
                break;
            case AUDIO_MENUGROUP_STREAM:
                // Stream and play both call playTrack with the same index.
                playTrack(trackIndex);
                break;
            case AUDIO_MENUGROUP_PLAY:
                playTrack(trackIndex);
                break;
            case AUDIO_MENUGROUP_PAUSE:
                // Acts only when this row is the service's current track on this playlist, so
                // pausing or stopping another row does nothing.
                boolean isPlaying = (audioService != null) &&
                            (playlist != null) &&
                            (playlist.matches(audioService.getPlaylist())) &&
                            (playlist.isCurrentIndex(trackIndex));
                if (isPlaying) {
                    audioService.syncPlaylist();
                    audioService.setUserInitiated(true);

                    Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            case AUDIO_MENUGROUP_STOP:
                isPlaying = (audioService != null) &&
                            (playlist != null) &&
                            (playlist.matches(audioService.getPlaylist())) &&
                            (playlist.isCurrentIndex(trackIndex));
                if (isPlaying) {
                    audioService.syncPlaylist();
                    audioService.setUserInitiated(true);

                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(serviceIntent);
                }
                break;
            default:
                // Unknown groups return the default result directly and skip the handled flag.
                return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean isShowingTrackInfo = false;
        super.onCreate(savedInstanceState);
        // The layout must be set before getListView and the view lookups below.
        setContentView(R.layout.audio_list);

        // themeId starts at -1, so it is resolved on first creation.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context)this);
        }

        // Application title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    actionBarHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundView = (ImageView)findViewById(R.id.background_image);
        if (backgroundView != null) {
            ImageLoader.loadImage(backgroundView, getResources(),
                R.drawable.podcast17076_background_image);
        }

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        // Restores track info, status text and refresh flags written by onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_STATE_NAME);
            lastTrackHtml = savedInstanceState.getString(LAST_BAD_7_HTML_CODE_STATE_NAME);
            String str = "got mLastBad7Html: " + lastTrackHtml;
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_STATE_NAME);
            // A saved pending fetch item makes the load below pass a maximum age of 0 instead of
            // 24 hours.
            if (trackInfoItem != null) {
                isShowingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_STATE_NAME);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_STATE_NAME);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_STATE_NAME);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_STATE_NAME);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_STATE_NAME);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_STATE_NAME);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_STATE_NAME, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_STATE_NAME);
            if (statusText != null) {
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(REFRESHING_STATE_NAME);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_STATE_NAME);
            playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_STATE_NAME);
        }
        // Cleared before any load or build can call setupListAdapter.
        pendingPlaylistSync = false;
        // When the manager is already loading or expanding, no new request is made and the
        // receiver handles the outcome; otherwise an expandable playlist is loaded from file and a
        // fixed one is built at once from the resource arrays.
        if (!Podcast17076_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Podcast17076_track_types,
                    R.array.Podcast17076_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to one day old unless track info is being shown
                loadPlaylist(!showingTrackInfo && !isShowingTrackInfo ? 86400000L : 0L);
            } else {
                // Fixed playlists are built synchronously from the four arrays and shown
                // immediately.
                playlist = new PlaylistBuilder(this)
                    .setId(ASSET_BASE)
                    .setTracks(this,
                            R.array.Podcast17076_track_files,
                            R.array.Podcast17076_track_titles,
                            R.array.Podcast17076_track_descriptions,
                            R.array.Podcast17076_track_types)
                    .setTrigger(PlaylistTrigger.MANUAL)
                    .setShuffleMode(getPlaybackOrder())
                    .setRepeatMode(RepeatMode.OFF)
                    .setEpisodeActivity("com.stream.murotal.alquran.Podcast17076_Episode")
                    .build();
                setupListAdapter(listView);
            }
        } else {
            // On a fresh start while the manager is busy the flags are computed here; after
            // recreation they came from the bundle.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Podcast17076_track_types, R.array.Podcast17076_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // Shows the spinner if an expansion is still running.
            if (Podcast17076_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        // Hardware volume keys adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this,
                (LinearLayout)findViewById(R.id.contentLayout));

        ThemeHelper.apply(this);

        // Records the display rotation at creation.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int relativePosition = info.position;
        // Playlist index of the pressed row; with no playlist or an invalid index the menu gets no
        // entries.
        int trackIndex = listOffset + relativePosition;

        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem trackItem = playlist.getItem(trackIndex);
                if (trackItem != null) {
                    menu.setHeaderTitle(trackItem.getTitle());
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // Without a bound cache service only the info, sound and share entries are added.
                if (cacheService != null) {
                    // A null item, a non-downloadable item, an asset, or a cached file gets player
                    // entries; other tracks get download and stream entries.
                    if (trackItem == null || !trackItem.isDownloadable() || trackItem.isAsset()
                            || cacheService.isCached(trackItem.getUri())) {
                        boolean isPlaying = (audioService != null) &&
                                (playlist.matches(audioService.getPlaylist())) &&
                                (playlist.isCurrentIndex(trackIndex));
                        PlayerState playerState = playlist.getPlayerState();
                        // Play is offered unless this row is the service's current track and
                        // playing.
                        if (!isPlaying || playerState != PlayerState.Playing) {
                            menu.add(AUDIO_MENUGROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
                        }
                        if (isPlaying) {
                            if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                                menu.add(AUDIO_MENUGROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                            }
                            if (playerState != PlayerState.Stopped) {
                                menu.add(AUDIO_MENUGROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                            }
                            // Rewind appears for the current row once the service position is
                            // above 0, and for other rows when a stored position above 0 exists in
                            // the cache.
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(AUDIO_MENUGROUP_REWIND_TRACK, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            if (cacheService.getInt(trackItem.getUri()) > 0) {
                                menu.add(AUDIO_MENUGROUP_REWIND_TRACK, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                        // Delete appears only for tracks whose file is in the cache.
                        if (trackItem != null && cacheService.isCached(trackItem.getUri())) {
                            menu.add(AUDIO_MENUGROUP_DELETE_FILE, info.position, 0, R.string.audio_context_menu_delete);
                        }
                    } else {
                        // Download entries appear only when the track is not queued, downloading,
                        // downloaded or playing in the cache; download-and-play is also hidden
                        // while streaming.
                        if (showDownloadOptions) {
                            String cacheKey = trackItem.getUri();
                            CacheState cacheState = cacheService != null ? cacheService.getObject(cacheKey) : null;
                            boolean isAvailableForAction =
                                    (cacheService != null) && (cacheState != CacheState.QUEUED) &&
                                    (cacheState != CacheState.DOWNLOADING) &&
                                    (cacheState != CacheState.DOWNLOADED) &&
                                    (cacheState != CacheState.PLAYING);
                            if (isAvailableForAction) {
                                if (cacheService.getObject(trackItem.getUri()) != CacheState.STREAMING) {
                                    menu.add(AUDIO_MENUGROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
                                }
                                menu.add(AUDIO_MENUGROUP_DOWNLOAD, info.position, 0, R.string.audio_context_menu_download);
                            }
                        }
                        // Cancel is offered only during an active download.
                        String cacheKey = trackItem.getUri();
                        boolean isAvailableForAction = (cacheService != null)
                                && (cacheService.getObject(cacheKey) == CacheState.DOWNLOADING);
                        if (isAvailableForAction) {
                            menu.add(AUDIO_MENUGROUP_DOWNLOAD_CANCEL, info.position, 0, R.string.audio_context_menu_cancel_download);
                        }

                        // Stream is offered unless the track is streaming, downloading, downloaded
                        // or playing.
                        cacheKey = trackItem.getUri();
                        CacheState cacheState = cacheService != null ? cacheService.getObject(cacheKey) : null;
                        isAvailableForAction =
                                (cacheService != null) && (cacheState != CacheState.STREAMING) &&
                                (cacheState != CacheState.DOWNLOADING) &&
                                (cacheState != CacheState.DOWNLOADED) &&
                                (cacheState != CacheState.PLAYING);
                        if (isAvailableForAction) {
                            menu.add(AUDIO_MENUGROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
                        }
                        // Pause and stop here follow the service's own playing and paused flags
                        // for this row.
                        boolean isPlaying = (audioService != null) &&
                                (playlist.matches(audioService.getPlaylist())) &&
                                (playlist.isCurrentIndex(trackIndex));
                        if (isPlaying && audioService.isPlaying()) {
                            menu.add(AUDIO_MENUGROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (isPlaying && (audioService.isPlaying() || audioService.isPaused())) {
                            menu.add(AUDIO_MENUGROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
                            if (audioService != null && audioService.getPosition() > 0) {
                                menu.add(AUDIO_MENUGROUP_REWIND_TRACK, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        } else {
                            if (cacheService.getInt(trackItem.getUri()) > 0) {
                                menu.add(AUDIO_MENUGROUP_REWIND_TRACK, info.position, 0, R.string.audio_context_menu_rewind);
                            }
                        }
                    }
                }

                // These entries appear for every valid row, subject to their flags.
                menu.add(AUDIO_MENUGROUP_TRACK_INFO, info.position, 0, R.string.track_info_dialog_title);
                if (canSetRingtone) {
                    menu.add(AUDIO_MENUGROUP_SET_AS_RINGTONE, info.position, 0, R.string.ringtone);
                }
                if (canSetNotification) {
                    menu.add(AUDIO_MENUGROUP_SET_AS_NOTIFICATION, info.position, 0, R.string.notification_sound);
                }
                if (canSetAlarm) {
                    menu.add(AUDIO_MENUGROUP_SET_AS_ALARM, info.position, 0, R.string.alarm_sound);
                }
                if (canShare) {
                    menu.add(AUDIO_MENUGROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case TRACK_INFO_DIALOG:
            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each time
            // the dialog is shown.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(Podcast17076.this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogOkListener3(this))
                .setOnCancelListener(new DialogCancelListener7(this))
                .create();
            break;
        case FETCHING_TRACK_INFO_DIALOG:
            // Indeterminate progress shown while the fetch started in onPrepareDialog runs;
            // cancelling goes to ProgressCancelListener4.
            ProgressDialog progressDialog = new ProgressDialog(Podcast17076.this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new ProgressCancelListener4(this));
            break;
        case STOP_DIALOG:
            dialog = DialogFactory.create(this);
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
        // With hasShareAction false the share item is removed instead of wired up.
        if (hasShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    shareActionProvider.a(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.addMenuItems(inflater, menu, true);
        // The refresh item exists only when needRefreshAction is set; a refresh requested before
        // the menu existed is shown now through refreshInProgress.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshing();
            }
        } else {
            // Nulled so showRefreshing falls back to recording the request.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService tempService = audioService;

        // Cancels any running track info fetch with cancel(true) and drops the references to the
        // service and the background image.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Opens the episode screen for the tapped track; the playlist goes through the manager's
        // static current playlist, and CLEAR_TOP brings an episode activity already in the task to
        // the front. Negative indices are ignored.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast17076_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);

            Podcast17076_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(serviceIntent);
            }
            handled = true;
            break;
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved before the list is rebuilt, so setupListAdapter can
            // restore it.
            saveListState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            {
                ShuffleMode newMode = ShuffleMode.SHUFFLE;
            }
            break;
        case R.id.shuffle_mode_off:
            {
                ShuffleMode newMode = ShuffleMode.SEQUENTIAL;
            }
            break;
        case R.id.repeat_mode_off:
            // Repeat items act only with a playlist and pass no text, so no toast is shown.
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
            boolean isPlaying = false;
            // Opens the episode screen on the service's current track only when the service plays
            // this playlist and a current index is set; onPrepareOptionsMenu uses the same test
            // for the item's visibility.
            if (playlist != null && audioService != null) {
                isPlaying = playlist.matches(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (isPlaying && trackIndex != -1) {
                    Intent intent = new Intent(this, Podcast17076_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", trackIndex);

                    Podcast17076_PlaylistManager.setCurrentPlaylist(playlist);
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
            break;
        }

        if (!handled) {
            // Anything not handled goes to ActionBarHelper first, then the default.
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The scroll position and player state are committed on every pause, so the next
        // setupListAdapter can restore them.
        saveListState();
        isRetainingInstance = false;
    }

    void loadTrackInfo(AudioItem trackInfoItem, StreamMetadata metadata) {
        // Called when a fetch finishes. The parameter shadows the field: the field is cleared, so
        // a recreated activity no longer resumes the fetch, while the parameter is posted with the
        // metadata to the main thread.
        trackInfoTask = null;
        this.trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new TrackInfoRunnable5(this, trackInfoItem, metadata));
        }
    }

    /**
     * Fills the track info fields from the item and, when available, its stream metadata.
     */
    void setTrackInfo(AudioItem trackItem, StreamMetadata metadata) {
        // StreamMetadata.empty() is treated like null, giving the plain title and empty shoutcast
        // text.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title goes below the item title after a blank line.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = trackItem.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = trackItem.getTitle();
            }
            // Lines for status (online when getStatus is non-zero), current and unique listeners,
            // peak, maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = trackItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied, so onPrepareDialog hides their rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.getDescription();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case TRACK_INFO_DIALOG:
            // Each section shows its heading, line and text only when its field is non-empty and
            // hides all three otherwise; an empty title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView itemView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (itemView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        itemView.setText(trackInfoTitle);
                    } else {
                        itemView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View itemHeading = trackInfoView.findViewById(R.id.artist_heading);
                View itemLine = trackInfoView.findViewById(R.id.artist_line);
                itemView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.VISIBLE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoArtist);
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.GONE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }

                itemHeading = trackInfoView.findViewById(R.id.album_heading);
                itemLine = trackInfoView.findViewById(R.id.album_line);
                itemView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.VISIBLE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoAlbum);
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.GONE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }

                itemHeading = trackInfoView.findViewById(R.id.year_heading);
                itemLine = trackInfoView.findViewById(R.id.year_line);
                itemView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.VISIBLE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoYear);
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.GONE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }

                itemHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                itemLine = trackInfoView.findViewById(R.id.shoutcast_line);
                itemView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.VISIBLE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoShoutcast);
                        itemView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.GONE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }

                itemHeading = trackInfoView.findViewById(R.id.description_heading);
                itemLine = trackInfoView.findViewById(R.id.description_line);
                itemView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.VISIBLE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.VISIBLE);
                    }
                    if (itemView != null) {
                        itemView.setText(trackInfoDescription);
                        itemView.setVisibility(View.VISIBLE);

                        // Scrolling is posted to the view's queue so it runs after the work
                        // already pending on the UI thread.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable7(this, scrollView));
                        }
                    }
                } else {
                    if (itemHeading != null) {
                        itemHeading.setVisibility(View.GONE);
                    }
                    if (itemLine != null) {
                        itemLine.setVisibility(View.GONE);
                    }
                    if (itemView != null) {
                        itemView.setVisibility(View.GONE);
                    }
                }
            }
            break;
        case FETCHING_TRACK_INFO_DIALOG:
            // Live streams use MetadataTask, assets MetadataLoadTask on the opened asset file, and
            // other tracks StreamLoadTask; each is stored in trackInfoTask so onDestroy can cancel
            // it.
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                if (trackItem.getTrackType().isLiveStream()) {
                    // Live streams: fetch the stream's metadata unless the last fetch gave the same page
                    boolean fetchNeeded = hasNewHtml(trackItem.getUri());
                    if (fetchNeeded) {
                        trackInfoItem = trackItem;
                        TrackInfoCallback6 listener = new TrackInfoCallback6(this, trackItem);
                        MetadataTask metadataTask = new MetadataTask(listener);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{trackItem.getUri()});
                    } else {
                        loadTrackInfo(trackItem, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = trackItem;
                    TrackAudioCallback listener = new TrackAudioCallback(this, trackItem);
                    if (trackItem.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                        trackInfoTask = loadTask;
                        try {
                            String trackName = trackItem.getUri();
                            // Asset names are prefixed with the playlist id as folder, e.g. id X
                            // and track a.mp3 give X/a.mp3; a null or empty id leaves the name
                            // alone.
                            String assetPath = playlist != null ? playlist.getId() : null;
                            if (assetPath != null && !"".equals(assetPath)) {
                                trackName = assetPath + "/" + trackName;
                            }
                            loadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(trackName)});
                        } catch (IOException e) {
                            // If the asset cannot be opened the pending fetch is dropped and
                            // TrackFailedRunnable is posted.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackFailedRunnable(this, trackItem));
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{trackItem.getUri()});
                    }
                }
            } else {
                if (mainHandler != null) {
                    // No item to fetch: NoTrackRunnable2 is posted instead.
                    mainHandler.post(new NoTrackRunnable2(this));
                }
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows "go to current track" only when the service plays this playlist and it has a
        // current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            boolean isPlaying = false;
            if (playlist != null && audioService != null) {
                isPlaying = playlist.matches(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                if (isPlaying && trackIndex != -1) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistIsExpandable) {
            ActivityHooks.onRestart();
            /*
             * Expand the playlist again or reload the saved one, depending on the
             * playlist manager's last status.
             */
            PlaylistStatus playlistStatus = Podcast17076_PlaylistManager.readStatus(this);
            // E.g. a SAVED status reloads with a maximum age of 86400000 ms; other statuses do
            // nothing.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held for onResume, which applies it once and clears it.
        savedListState = savedInstanceState.getParcelable(LIST_STATE_STATE_NAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Called when the activity is recreated for a configuration change; onPause resets the
        // flag.
        isRetainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The list state is kept in savedListState as well as in the bundle.
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE_STATE_NAME, savedListState);
        // trackInfoItem is stored only while a fetch is pending.
        if (trackInfoItem != null) {
            savedInstanceState.putParcelable(GETTING_TRACK_INFO_STATE_NAME, trackInfoItem);
        }
        savedInstanceState.putString(LAST_BAD_7_HTML_CODE_STATE_NAME, lastTrackHtml);
        savedInstanceState.putBoolean(SHOWING_TRACK_INFO_STATE_NAME, showingTrackInfo);
        // The scroll offset is taken from the live dialog only while it is shown; otherwise the
        // key is not written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(TRACK_INFO_SCROLLY_STATE_NAME, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(TRACK_INFO_TITLE_STATE_NAME, trackInfoTitle);
        savedInstanceState.putString(TRACK_INFO_ALBUM_STATE_NAME, trackInfoAlbum);
        savedInstanceState.putString(TRACK_INFO_ARTIST_STATE_NAME, trackInfoArtist);
        savedInstanceState.putString(TRACK_INFO_YEAR_STATE_NAME, trackInfoYear);
        savedInstanceState.putString(TRACK_INFO_SHOUTCAST_STATE_NAME, trackInfoShoutcast);
        savedInstanceState.putString(TRACK_INFO_DESCRIPTION_STATE_NAME, trackInfoDescription);
        savedInstanceState.putBoolean(REFRESHING_STATE_NAME, refreshInProgress);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION_STATE_NAME, needRefreshAction);
        savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE_STATE_NAME, playlistIsExpandable);
        savedInstanceState.putString(STATUS_TEXT_STATE_NAME, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Reads the play mode preference on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        bindPlayer();

        // Cache binding is requested once per start; the two flags stop a second bind.
        if (!cacheServiceBound && !cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when absent, and onStop unregisters and
        // nulls it, so every registration is paired with one unregistration.
        if (audioCacheServiceReceiver == null) {
            String[] actions = {
                "com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED",
                "com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE",
                "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE",
                "com.stream.murotal.alquran.AudioCache.broadcast.DELETED",
                "com.stream.murotal.alquran.AudioCache.broadcast.LOADED",
                "com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED",
                "com.stream.murotal.alquran.AudioCache.broadcast.ERROR",
            };
            // The first action goes into the constructor and the rest into the loop;
            // CATEGORY_DEFAULT lets broadcasts carrying that category match too.
            IntentFilter intentFilter = new IntentFilter(actions[0]);
            for (int i = 1; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioCacheServiceReceiver = new Podcast17076$AudioCacheServiceReceiver(this);
            if (audioCacheServiceReceiver != null) {
                registerReceiver(audioCacheServiceReceiver, intentFilter);
            }
        }

        if (audioServiceReceiver == null) {
            String[] actions = {
                "com.stream.murotal.alquran.broadcast.STATE_CHANGED",
                "com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED",
                "com.stream.murotal.alquran.broadcast.POSITION_CHANGED",
                "com.stream.murotal.alquran.broadcast.TRACK_CHANGED",
                "com.stream.murotal.alquran.broadcast.ERROR"
            };
            IntentFilter intentFilter = new IntentFilter(actions[0]);
            for (int i = 1; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast17076$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            String[] actions = {
                    "com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET",
                    "com.stream.murotal.alquran.SetRingtoneService.ERROR",
            };
            IntentFilter intentFilter = new IntentFilter(actions[0]);
            for (int i = 1; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Podcast17076$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            String[] actions = {
                    "com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.PLAYLIST_LOADED",
                    "com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                    "com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.PLAYLIST_SAVED",
                    "com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                    "com.stream.murotal.alquran.Podcast17076.PlaylistManager.broadcast.ERROR",
            };
            IntentFilter intentFilter = new IntentFilter(actions[0]);
            for (int i = 1; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast17076$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistIsExpandable && !Podcast17076_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (serviceConnected) {
            // Unbinds the player only if connected.
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
            // The adapter drops its cache reference before the cache service is unbound.
            adapter.setCache((KeyValueCache)null);
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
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
        // View references and the spinner are cleared so the next start looks them up again.
        trackTitleView = null;
        progressBar = null;
        hideRefreshing();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    }

    private Intent createShareIntent() {
        // With the service idle or missing, the text describes the playlist's current track; while
        // active, it is the now-playing text unless that equals no_track, followed by the current
        // item's URI. An empty result falls back to the app title.
        String shareText = "";
        if (audioService == null || !audioService.isActive()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                shareText = describeTrack(playlist.getCurrentItem());
            }
        } else {
            String stationName = audioService.getNowPlayingText();
            if (stationName != null && stationName.length() > 0
                    && !stationName.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, stationName);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += trackItem.getUri();
            }
        }
        if ("".equals(shareText)) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    private void setRepeatMode(RepeatMode repeatMode, String statusText) {
        // Applies the mode to both the service and the playlist, stores its name under REPEAT_MODE
        // in the named preferences, and shows a non-empty statusText in the shared toast; e.g.
        // ALL_TRACKS is stored as the string ALL_TRACKS.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences repeatOptionPrefs = getSharedPreferences(
                "com.stream.murotal.alquran.SoundBoardActivity", MODE_PRIVATE);
        if (repeatOptionPrefs != null) {
            SharedPreferences.Editor repeatOptionEditor = repeatOptionPrefs.edit();
            if (repeatOptionEditor != null) {
                repeatOptionEditor.putString("REPEAT_MODE", repeatMode.name());
                repeatOptionEditor.commit();
            }
        }

        if (statusText != null && statusText.length() > 0) {
            if (statusText != null && statusText.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(statusText);
                    toast.show();
                }
            }
        }
    }
}
