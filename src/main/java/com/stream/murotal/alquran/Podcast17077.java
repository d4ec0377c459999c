/*
 * Shows one podcast playlist as a list and lets the user play, pause, stop, rewind, download,
 * delete, share, look up, or set each track as a ringtone, notification or alarm sound. In onStart
 * it binds to AudioService and AudioCacheService and registers four broadcast receivers, and
 * onStop undoes all of them, so service calls and broadcast updates only happen between those two
 * callbacks. The playlist is either built at once from resource arrays, or, when it is expandable,
 * loaded or expanded by the Podcast17077_PlaylistManager service. In that second case
 * PlaylistManagerReceiver takes the manager's current playlist, binds it to the list and pushes it
 * to the audio service. Track info is fetched in the background when a progress dialog is
 * prepared, then shown in a second dialog whose fields, like the status text and refresh state,
 * are saved and restored across recreation.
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
 * The activity is its own click listener, and onClick tells the transport and mode views apart by
 * view id. The list's context menu and the options menu carry the per-track and playlist-wide
 * actions.
 */
public class Podcast17077 extends SherlockListActivity implements View.OnClickListener {
    /**
     * A context menu entry stores its action in the group id and the tapped list position in the
     * item id, and onContextItemSelected switches on the group. All fourteen group constants,
     * including the four declared further down, must stay distinct, because two equal case labels
     * in that switch will not compile.
     */
    private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_GROUP_RESTART_TRACK = 15;
    private static final int CONTEXT_MENU_GROUP_PAUSE_TRACK = 16;
    private static final int CONTEXT_MENU_GROUP_STOP_TRACK = 17;
    private static final int CONTEXT_MENU_GROUP_START_TRACK_OVER = 18;
    private static final int CONTEXT_MENU_GROUP_SHARE = 4;
    private static final int CONTEXT_MENU_GROUP_KEEP_CACHED = 11;
    private static final int CONTEXT_MENU_GROUP_STREAM_ONLY = 12;
    private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_GROUP_DELETE_CACHED = 19;
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back. Only the string values
     * must match between the two sides, so renaming a constant is harmless but changing its value
     * loses the saved state.
     */
    private static final String STATE_ShowingTrackInfo = "ShowingTrackInfo";
    private static final String STATE_GettingTrackInfo = "GettingTrackInfo";
    private static final String STATE_LastBadHtml = "LastBad7Html";
    private static final String STATE_TrackInfoTitle = "TrackInfoTitle";
    private static final String STATE_TrackInfoAlbum = "TrackInfoAlbum";
    private static final String STATE_TrackInfoArtist = "TrackInfoArtist";
    private static final String STATE_TrackInfoYear = "TrackInfoYear";
    private static final String STATE_TrackInfoShoutcast = "TrackInfoShoutcast";
    private static final String STATE_TrackInfoDescription = "TrackInfoDescription";
    private static final String STATE_TrackInfoScrollY = "TrackInfoScrollY";
    private static final String STATE_StatusText = "StatusText";
    private static final String STATE_StartProgressWhenActionReady = "StartProgressWhenActionReady";
    private static final String STATE_NeedRefreshAction = "NeedRefreshAction";
    private static final String STATE_PlaylistIsExpandable = "PlaylistIsExpandable";
    /**
     * Key under which setRepeatMode stores RepeatMode.name(), for example "ONE_TRACK", in the
     * shared preferences file it opens.
     */
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * Ids passed to showDialog. They pick the branch in both onCreateDialog and onPrepareDialog,
     * together with DIALOG_GENERAL_ERROR, which is 0.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * A value of -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper
     * the first time through.
     */
    int themeId = -1;
    /**
     * Looked up lazily by setCurrentTime and by the position broadcast, so a layout without the
     * view just leaves the time text unchanged.
     */
    TextView currentTimeView;
    /**
     * Position broadcasts move the seek bar only while this field is non-null, and onStop clears
     * it.
     */
    SeekBar seekBar;
    /**
     * The last status message, kept so that onSaveInstanceState can save it even when the title
     * view is missing.
     */
    private String statusText;
    /**
     * The cached title view. playTrack and onStop clear it so the next setStatusText looks it up
     * again.
     */
    private TextView trackTitleView;

    /**
     * Whether the context menu offers download options.
     */
    static private boolean downloadOptionsEnabled = true;

    /**
     * Playlist shown in the list.
     */
    Playlist playlist;
    /**
     * Replaced on every onStart by the default play mode from PodcastPreferences.
     */
    private PlayMode playbackMode = PlayMode.STREAM;

    /**
     * Audio service variables.
     */
    AudioService audioService;
    /**
     * serviceBound and serviceBinding together stop bindAudioService from binding twice.
     * serviceBinding is set before bindService is called, and onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    private ServiceConnection audioConnection = new SecondPodcastServiceConnection(this);

    /**
     * An indeterminate progress "refresh" spinner may be displayed in an
     * ActionBar icon/actionView while a background task is expanding the playlist.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the options menu has made refreshMenuItem.
     * onCreateOptionsMenu then shows the spinner and clears the flag.
     */
    private boolean refreshProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is true whenever the playlist
     * is expandable.
     */
    private boolean needRefreshAction;
    /**
     * One toast is reused, so repeat-mode changes made in quick succession replace each other's
     * text instead of queuing separate toasts.
     */
    private Toast statusToast = null;

    /**
     * Special features that may be turned on or off.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action, although the share entry in the
     * context menu still depends on shareEnabled.
     */
    private boolean shareMenuEnabled = false;

    /**
     * Background task started once the audio cache has been loaded.
     */
    CacheCleanupTask cacheLoadTask;
    KeyValueCache episodeLoader;
    /**
     * Added to a list position to get a playlist index in the context menu handlers and in
     * onListItemClick.
     */
    private int playlistOffset;

    /**
     * Variables for fetching and showing the track info of a selected item.
     */
    volatile String lastTrackInfoHtml;
    /**
     * Non-null while a track info fetch is pending. onSaveInstanceState saves it, and finding it
     * on restore makes onCreate request the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    /**
     * Vertical scroll of the info dialog's scroll view. It is captured in onSaveInstanceState only
     * while the dialog is showing, and resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
    String trackInfoShoutcast, trackInfoDescription;

    /**
     * Content view of the track info dialog.
     */
    private View trackInfoView;

    /**
     * Background image shown behind the list.
     */
    private ImageView backgroundImage;

    /**
     * Shared by all instances. onCreate only uses it to get the "list" icon for the action bar.
     */
    private static ActionBarHelper2 viewFactory = new ActionBarHelper2();
    /**
     * When set, the next bindListAdapter may start track 0. onCreate clears it.
     */
    boolean pendingAutoPlay;
    /**
     * True when the playlist resources call for expansion by the playlist manager. It controls
     * loading in onCreate and onRestart and saving in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Background task that loads the track info of the selected item.
     */
    TrackInfoTask2 trackInfoTask;
    /**
     * True while the track info dialog is filled. onPrepareDialog fills the dialog only when this
     * is set, and it also decides whether the scroll offset is saved.
     */
    boolean showingTrackInfo;
    /**
     * A Handler created without a Looper binds to the thread that runs the field initialisers,
     * which is the activity's main thread, so the runnables posted from the track info paths run
     * on the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * These fields support restoring the app to its previous position
     * after a change in device orientation.
     */
    private int lastRotation = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfiguration;
    /**
     * List scroll state taken in onSaveInstanceState. onResume applies it once and then nulls it.
     */
    private Parcelable listState;
    private static final String STATE_ListState = "listState";

    private ServiceConnection audioCacheConnection = new SecondPodcastCacheConnection(this);

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. PLAYER_TYPE 2 is the same value
     * that playTrack and the play button send, so all requests describe the same player.
     */
    final void bindAudioService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent audioIntent = new Intent("com.stream.murotal.alquran.audio.action.START",
                    null, this, AudioService.class);
            audioIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Refreshes the list, the playback time indicator and the status text
     * from the audio service broadcasts.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (isPlayingThisPlaylist()) {
                if ("com.stream.murotal.alquran.broadcast.STATE_CHANGED".equals(intentAction)) {
                    intent.getStringExtra("com.stream.murotal.alquran.extra.STATE");
                    intent.getIntExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 0);
                    // Redrawing the rows lets the adapter reflect the new player state.
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.stream.murotal.alquran.broadcast.POSITION_CHANGED".equals(intentAction)) {
                    if (seekBar != null) {
                        // The broadcast position in milliseconds becomes the seek bar progress as
                        // it is, so the bar's maximum has to be in milliseconds too, or the thumb
                        // will clip at the end.
                        int positionMillisecs = intent.getIntExtra("com.stream.murotal.alquran.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(positionMillisecs);
                        String duration = TimeFormatter.formatMillis(positionMillisecs);
                        if (currentTimeView == null) {
                            currentTimeView = (TextView) findViewById(R.id.time_current);
                        }
                        if (currentTimeView != null) {
                            currentTimeView.setText(duration);
                        }
                    }
                } else if ("com.stream.murotal.alquran.broadcast.ERROR".equals(intentAction)) {
                    String message;
                    message = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                    // A null message leaves the previous status text in place.
                    if (message != null) {
                        setStatusText(message);
                    }
                }
            }
        }
    }

    private AudioServiceReceiver audioServiceReceiver;
    private AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Loads the background image and tints the frosting view above it.
     */
    private void updateBackgroundImage() {
        if (backgroundImage == null) {
            backgroundImage = (ImageView) findViewById(R.id.background_image);
        }
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.podcast17077_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // In ARGB, 0x7f is an alpha of 127 out of 255, so the frosting is a roughly
            // half-transparent dark grey laid over the background image.
            frostingView.setBackgroundColor(0x7f333333);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // themeId stays -1 only before the first resolution, so a value that is already set is
        // kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, viewFactory.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, supportActionBar, themeId);
        }

        ListView listView = getListView();
        // Without this registration a long press on a row would not call onCreateContextMenu.
        registerForContextMenu(listView);

        boolean needRestart = false;
        updateBackgroundImage();

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_ShowingTrackInfo);
            lastTrackInfoHtml = savedInstanceState.getString(STATE_LastBadHtml);
            String message = "got mLastBad7Html: " + this.lastTrackInfoHtml;

            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(STATE_GettingTrackInfo);
            // A non-null item means a track info fetch was in progress when the state was saved.
            if (trackInfoItem != null) {
                needRestart = true;
            }

            trackInfoTitle = savedInstanceState.getString(STATE_TrackInfoTitle);
            trackInfoAlbum = savedInstanceState.getString(STATE_TrackInfoAlbum);
            trackInfoArtist = savedInstanceState.getString(STATE_TrackInfoArtist);
            trackInfoYear = savedInstanceState.getString(STATE_TrackInfoYear);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TrackInfoShoutcast);
            trackInfoDescription = savedInstanceState.getString(STATE_TrackInfoDescription);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TrackInfoScrollY, 0);

            statusText = savedInstanceState.getString(STATE_StatusText);
            if (statusText != null) {
                // This shows the restored text in the title view; the field is already set.
                setStatusText(statusText);
            }

            refreshProgressPending = savedInstanceState.getBoolean(STATE_StartProgressWhenActionReady);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NeedRefreshAction);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PlaylistIsExpandable);
        }

        pendingAutoPlay = false;

        // If the manager is loading or expanding, a request from before recreation is still
        // running and its broadcast will deliver the playlist, so no new request starts.
        if (!Podcast17077_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17077_track_types,
                    R.array.Podcast17077_track_files);
            // For an expandable playlist the field stays null until PLAYLIST_LOADED or
            // PLAYLIST_EXPANDED arrives, so the list has no adapter until then.
            if (playlistExpandable) {
                needRefreshAction = true;

                /**
                 * Accept a saved playlist up to 24 hours old, unless track info
                 * state is being restored.
                 */
                long maxAge = 24 * 60 * 60 * 1000L;
                if (showingTrackInfo || needRestart) {
                    maxAge = 0;
                }
                loadPlaylistIfStale(maxAge);
            } else {
                // A playlist that is not expandable is built at once from the four track resource
                // arrays and bound right away. Its shuffle mode comes from getPlayOrder, which
                // falls back to SEQUENTIAL while neither a playlist nor a service exists.
                playlist = new PlaylistBuilder(this)
                        .setId("Podcast17077/podcast_playlist_546688_495624_17077")
                        .setTracks(this, R.array.Podcast17077_track_files, R.array.Podcast17077_track_titles,
                                R.array.Podcast17077_track_descriptions, R.array.Podcast17077_track_types)
                        .setTrigger(PlaylistTrigger.MANUAL)
                        .setShuffleMode(getPlayOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setEpisodeActivity("com.stream.murotal.alquran.Podcast17077_Episode")
                        .build();
                bindListAdapter(listView);
            }
        } else {
            // After recreation the restored flags are kept. Only a fresh start recomputes whether
            // the playlist is expandable.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17077_track_types,
                        R.array.Podcast17077_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If the options menu does not exist yet, this only marks the spinner as pending.
            if (Podcast17077_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, linearLayout);
        ThemeHelper.apply(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBar supportActionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(supportActionBar, themeId);
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        bindAudioService();
        // Same guard pattern as bindAudioService: the request flag is set before binding and
        // onStop clears it.
        if (!audioCacheBound && !audioCacheBindRequested) {
            audioCacheBindRequested = true;
            Intent audioCacheIntent = new Intent("com.stream.murotal.alquran.AudioCache.action.START",
                    null, this, AudioCacheService.class);
            bindService(audioCacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioCacheReceiver == null) {
            // Create an IntentFilter for events
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver();
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            // Create an IntentFilter for events
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // Create an IntentFilter for ringtone service events
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // The actions here must match the broadcasts that PlaylistManagerReceiver tests for, or a
        // load or expansion would finish without updating the list.
        if (playlistReceiver == null) {
            // Create an IntentFilter for the PlaylistManager service
            IntentFilter filter = new IntentFilter(
                    "com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * The manager reports the outcome by broadcast. PLAYLIST_LOADED swaps in the saved playlist,
     * and PLAYLIST_NOT_LOADED makes the receiver call expandPlaylist.
     */
    private void loadPlaylistIfStale(long cacheMillis) {
        Intent expandIntent = new Intent("com.stream.murotal.alquran.Podcast17077.PlaylistManager.action.LOAD",
                null, this, Podcast17077_PlaylistManager.class);
        expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
                "Podcast17077_playlist.json");
        expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheMillis);
        startService(expandIntent);
    }

    /**
     * Receives the playlist manager's broadcasts.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(intentAction)) {
                // bResume is computed before the playlist field is replaced, so it compares
                // against the old playlist. It is true when the service has no playlist or plays
                // the one being replaced.
                boolean bResume = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null ||
                            audioService.getPlaylist().matches(playlist)) {
                        bResume = true;
                    }
                }
                // getPlayOrder still reads the old playlist here, so the user's shuffle choice
                // carries over to the loaded playlist, while the repeat mode is reset to OFF.
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = getPlayOrder();
                Playlist newPlaylist = Podcast17077_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);
                    syncPlaylistWithService(playlist);
                    ListView listView = getListView();
                    bindListAdapter(listView);
                    // A playlist that has just been loaded is written back through the manager.
                    savePlaylist();
                    if (bResume) {
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();
                    }
                    // Makes the options menu run onPrepareOptionsMenu again, so the visibility of
                    // the go-to-current-track item follows the new playlist.
                    invalidateOptionsMenu();
                }
            } else if ("com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(intentAction)) {
                // No saved playlist was usable, so the playlist is expanded from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(intentAction)) {
                boolean bResume = false;
                if (audioService != null) {
                    if (audioService.getPlaylist() == null ||
                            audioService.getPlaylist().matches(playlist)) {
                        bResume = true;
                    }
                }
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = getPlayOrder();
                Playlist expandedPlaylist = Podcast17077_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setShuffleMode(shuffleMode);
                    syncPlaylistWithService(playlist);
                    ListView listView = getListView();
                    bindListAdapter(listView);
                    if (bResume) {
                        audioService.setPlaylist(playlist);
                        audioService.syncPlaylist();
                    }
                    invalidateOptionsMenu();
                }
                hideRefreshProgress();
            } else if ("com.stream.murotal.alquran.Podcast17077.PlaylistManager.broadcast.ERROR"
                    .equals(intentAction)) {
                String statusValue = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    // valueOf throws IllegalArgumentException for a string that is not a constant
                    // name. Only ERROR_EXPANDING gets a response, which stops the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Hands a new playlist to the audio service, keeping the track the
     * service is on when the new playlist replaces the one it plays.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Both callers assign the field before calling this, so `playlist` is already
                // newPlaylist here. The index mapping below is skipped when the service holds
                // this very object.
                if (servicePlaylist != playlist) {
                    // If the service plays an unrelated playlist, this returns before setPlaylist,
                    // so that playback is left alone.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept when it still points at the service's
                    // current item. Otherwise the item is found in the new playlist by item, then
                    // by uri. Example: index -1 and the current item at position 5 in the new list
                    // gives trackIndex 5.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if ((trackIndex == -1) ||
                            !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(trackIndex))) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copying the service state lets the context menu and list read Playing, Paused or
                // Stopped from the playlist without asking the service.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Creates the adapter the first time. Later calls swap in the current playlist and cache. It
     * then restores the list position saved by saveListPosition and, when autoplay is pending, may
     * start playback.
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCacheService,
                        R.layout.podcast_list_row_podcast17077));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        playlistAdapter.setCache(audioCacheService);
                    }
                }
            }

            // getPreferences is private to this activity. Missing keys fall back to index 0 and
            // offset 0, which is the top of the list.
            SharedPreferences listPositionPrefs = getPreferences(Context.MODE_PRIVATE);
            if (listPositionPrefs != null) {
                int index = listPositionPrefs.getInt("listIndex", 0);
                int top = listPositionPrefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autoplay starts only when the service is stopped, or paused on another playlist. The
            // flag is cleared either way, so autoplay gets a single chance.
            if (pendingAutoPlay && (playlist != null) && (audioService != null)) {
                boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() &&
                                !isOurPlaylist)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // A ListView registered for context menus supplies AdapterContextMenuInfo, whose position
        // is the row's adapter position.
        AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int adapterPosition = contextInfo.position;
        int position = adapterPosition + playlistOffset;
        if ((playlist != null) && (playlist.isValidIndex(position))) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // If the cache service is not bound, only the info, ringtone, notification, alarm and
            // share entries are offered.
            if (audioCacheService != null) {
                // This branch covers remote tracks that are not live and not yet cached, which get
                // download and stream options. The else branch covers local, live and cached
                // tracks with play, pause, stop, rewind and delete.
                if ((item != null) &&
                        item.isRemote() &&
                        !item.getTrackType().isLiveStream() &&
                        !audioCacheService.isCached(item.getUri())) {
                    if (downloadOptionsEnabled) {
                        String fromUri = item.getUri();
                        boolean canDownload = false;
                        if (audioCacheService != null) {
                            CacheState state = audioCacheService.getObject(fromUri);
                            // Downloading is offered for any state other than QUEUED, DOWNLOADING,
                            // DOWNLOADED and PLAYING, so a track that is STREAMING can still be
                            // downloaded.
                            if (state != CacheState.QUEUED &&
                                    state != CacheState.DOWNLOADING &&
                                    state != CacheState.DOWNLOADED &&
                                    state != CacheState.PLAYING) {
                                canDownload = true;
                            }
                        }
                        if (canDownload) {
                            // While a track is STREAMING, the KEEP_CACHED entry, labelled
                            // download-and-play, is held back, but the STREAM_ONLY entry, labelled
                            // download, is still added.
                            if (audioCacheService.getObject(item.getUri()) != CacheState.STREAMING) {
                                menu.add(CONTEXT_MENU_GROUP_KEEP_CACHED,
                                        contextInfo.position,
                                        0,
                                        R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CONTEXT_MENU_GROUP_STREAM_ONLY,
                                    contextInfo.position,
                                    0,
                                    R.string.audio_context_menu_download);
                        }
                    }
                    String fromUri = item.getUri();
                    boolean canCancel = false;
                    if (audioCacheService != null) {
                        CacheState state = audioCacheService.getObject(fromUri);
                        // Cancelling is offered only while the download is running.
                        if (state == CacheState.DOWNLOADING) {
                            canCancel = true;
                        }
                    }
                    if (canCancel) {
                        menu.add(CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD,
                                contextInfo.position,
                                0,
                                R.string.audio_context_menu_cancel_download);
                    }
                    String fromUri2 = item.getUri();
                    boolean canStream = false;
                    if (audioCacheService != null) {
                        CacheState state = audioCacheService.getObject(fromUri2);
                        // Streaming is offered except when the track is streaming, downloading,
                        // downloaded or playing. For example, a QUEUED item can still be streamed.
                        if (state != CacheState.STREAMING &&
                                state != CacheState.DOWNLOADING &&
                                state != CacheState.DOWNLOADED &&
                                state != CacheState.PLAYING) {
                            canStream = true;
                        }
                    }
                    if (canStream) {
                        menu.add(CONTEXT_MENU_GROUP_PLAY_TRACK, contextInfo.position, 0,
                                R.string.audio_context_menu_stream);
                    }
                    boolean isOurPlaylist = false;
                    if (audioService != null) {
                        isOurPlaylist = playlist.matches(audioService.getPlaylist());
                    }
                    // isCurrent is true only if the service plays a matching playlist, and that
                    // already guarantees audioService is non-null for the calls below.
                    boolean isCurrent = (isOurPlaylist &&
                            playlist.isCurrentIndex(position));
                    if (isCurrent && audioService.isPlaying()) {
                        menu.add(CONTEXT_MENU_GROUP_PAUSE_TRACK, contextInfo.position, 0,
                                R.string.audio_context_menu_pause);
                    }
                    if (isCurrent &&
                            (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(CONTEXT_MENU_GROUP_STOP_TRACK, contextInfo.position, 0,
                                R.string.audio_context_menu_stop);
                        // Rewinding the current track is offered only after playback has moved
                        // past position 0.
                        if ((audioService != null) && (audioService.getPosition() > 0)) {
                            menu.add(CONTEXT_MENU_GROUP_START_TRACK_OVER, contextInfo.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For a track that is not current, the cache's stored integer for the uri
                        // acts as a resume position. playTrack sends it as SEEK_TO and rewind sets
                        // it to 0, so rewind is offered only when it is above 0.
                        if (audioCacheService.getInt(item.getUri()) > 0) {
                            menu.add(CONTEXT_MENU_GROUP_START_TRACK_OVER, contextInfo.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean isOurPlaylist = false;
                    if (audioService != null) {
                        isOurPlaylist = playlist.matches(audioService.getPlaylist());
                    }
                    boolean isCurrent = (isOurPlaylist &&
                            playlist.isCurrentIndex(position));
                    // In this branch the state comes from the playlist, which
                    // syncPlaylistWithService copied from the service, not from the service
                    // itself.
                    PlayerState playerState = playlist.getPlayerState();
                    // Play is offered unless this is the current track and it is playing. Example:
                    // the current track paused gets play, stop and, when the position is above 0,
                    // rewind.
                    if (!isCurrent ||
                            (playerState != PlayerState.Playing)) {
                        menu.add(CONTEXT_MENU_GROUP_RESTART_TRACK, contextInfo.position, 0,
                                R.string.audio_context_menu_play);
                    }
                    if (isCurrent) {
                        if ((playerState == PlayerState.Playing) ||
                                (playerState == PlayerState.Preparing)) {
                            menu.add(CONTEXT_MENU_GROUP_PAUSE_TRACK, contextInfo.position, 0,
                                    R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(CONTEXT_MENU_GROUP_STOP_TRACK, contextInfo.position, 0,
                                    R.string.audio_context_menu_stop);
                        }
                        if ((audioService != null) && audioService.getPosition() > 0) {
                            menu.add(CONTEXT_MENU_GROUP_START_TRACK_OVER, contextInfo.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (audioCacheService.getInt(item.getUri()) > 0) {
                            menu.add(CONTEXT_MENU_GROUP_START_TRACK_OVER, contextInfo.position, 0,
                                    R.string.audio_context_menu_rewind);
                        }
                    }
                    // Delete appears only for tracks whose uri the cache service reports as
                    // cached.
                    if ((item != null) && audioCacheService.isCached(item.getUri())) {
                        menu.add(CONTEXT_MENU_GROUP_DELETE_CACHED, contextInfo.position, 0,
                                R.string.audio_context_menu_delete);
                    }
                }
            }

            // These entries are added for every valid position, whether or not the cache service
            // is bound.
            menu.add(CONTEXT_MENU_GROUP_SHOW_INFO, contextInfo.position, 0, R.string.track_info_dialog_title);
            if (ringtoneEnabled) {
                menu.add(CONTEXT_MENU_GROUP_RINGTONE, contextInfo.position, 0, R.string.ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, contextInfo.position, 0, R.string.notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, contextInfo.position, 0, R.string.alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_MENU_GROUP_SHARE, contextInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int listPosition = item.getItemId();
        if (listPosition != -1) {
            int index = listPosition + playlistOffset;
            Intent intent;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_ALARM_SOUND:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_SHARE:
                    intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String message = describeItem(selectedItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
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
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_SHOW_INFO:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            // trackInfoItem has to be set before showDialog, because
                            // onPrepareDialog reads it to choose which background task starts.
                            trackInfoItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_PAUSE_TRACK:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean isCurrent = (isOurPlaylist &&
                                    playlist.isCurrentIndex(index));
                            if (isCurrent) {
                                // Pause, like stop below, acts only on the current track of a
                                // matching playlist. The playlist is synced and the action marked
                                // user-initiated before the service's pause action is sent.
                                audioService.syncPlaylist();
                                audioService.setUserInitiated(true);
                                intent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_STOP_TRACK:
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean isCurrent = (isOurPlaylist &&
                                    playlist.isCurrentIndex(index));
                            if (isCurrent) {
                                audioService.syncPlaylist();
                                audioService.setUserInitiated(true);
                                intent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_START_TRACK_OVER:
                    if (audioService != null) {
                        boolean jumpSucceeded = false;
                        if (playlist != null) {
                            boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
                            boolean isCurrent = (isOurPlaylist &&
                                    playlist.isCurrentIndex(index));
                            if (isCurrent) {
                                audioService.syncPlaylist();
                                audioService.setUserInitiated(true);
                                // For the current track, the player seeks to 0 and the stored
                                // resume position is reset. Any other track only gets its stored
                                // position reset, which needs the cache service to be bound.
                                audioService.seekTo(0);
                                jumpSucceeded = true;
                                if (audioCacheService != null) {
                                    audioCacheService.putInt(
                                            playlist.getUri(index), 0);
                                }
                            } else {
                                if (audioCacheService != null) {
                                    audioCacheService.putInt(
                                            playlist.getUri(index), 0);
                                    jumpSucceeded = true;
                                }
                            }
                            if (jumpSucceeded) {
                                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_PLAY_TRACK:
                    // Both the stream and play entries go through playTrack with the playlist
                    // index.
                    playTrack(index);
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_RESTART_TRACK:
                    playTrack(index);
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_DELETE_CACHED:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                // When the cache service is not bound, the delete goes out as an
                                // intent, which starts the service to carry it out.
                                audioCacheService.deleteCache(selectedItem.getUri());
                            } else {
                                Intent audioCacheIntent = new Intent(
                                        "com.stream.murotal.alquran.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                audioCacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
                                        selectedItem.getUri());
                                startService(audioCacheIntent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_KEEP_CACHED:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if ((selectedItem != null) &&
                                selectedItem.isRemote() &&
                                !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // The bound call and the intent fallback pass the same autoplay
                                // value, true here and false for STREAM_ONLY. The cache receiver
                                // reads it from DOWNLOADED or ALREADY_IN_CACHE to decide whether
                                // to play.
                                audioCacheService.requestDownload(selectedItem.getUri(), false, true);
                            } else {
                                Intent audioCacheIntent = new Intent(
                                        "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                audioCacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
                                        selectedItem.getUri());
                                audioCacheIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                                startService(audioCacheIntent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_STREAM_ONLY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if ((selectedItem != null) &&
                                selectedItem.isRemote() &&
                                !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(selectedItem.getUri(), false, false);
                            } else {
                                Intent audioCacheIntent = new Intent(
                                        "com.stream.murotal.alquran.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                audioCacheIntent.putExtra("com.stream.murotal.alquran.extra.FROM_URI",
                                        selectedItem.getUri());
                                audioCacheIntent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                                startService(audioCacheIntent);
                            }
                        }
                    }
                    handled = true;
                    break;

                case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                // Cancelling has no intent fallback, so nothing happens while the
                                // cache service is unbound.
                                audioCacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    // Groups this activity does not know are passed to the superclass without
                    // touching handled.
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Asks the ringtone service to use the selected track as ringtone,
     * notification sound or alarm sound.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // Setting the sound is refused with a toast when external storage is not mounted, when no
        // playlist exists, when the index is invalid, or when the track is a live stream. The
        // outcome arrives later as a RINGTONE_SET or ERROR broadcast from SetRingtoneService.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem;
                if (playlist.isValidIndex(index)) {
                    selectedItem = playlist.getItem(index);
                } else {
                    selectedItem = null;
                }
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager =
                                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A null TelephonyManager counts as having a phone. Only TYPE_RINGTONE is
                        // refused on a device whose phone type is NONE, so notification and alarm
                        // sounds still go through.
                        boolean noPhone = (telephonyManager != null)
                                && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        if (noPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getId());
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used by the context menu are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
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

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Podcast17077_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play pushes this playlist to the service and starts at its current index, or
                    // at 0 when no playlist exists.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent audioIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    audioIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    audioIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                    startService(audioIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, previous and next are forwarded to it.
                // Otherwise only this playlist's cursor moves and the list is redrawn, and nothing
                // starts playing.
                if (isPlayingThisPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(audioIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(audioIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode shuffleMode;
                String toastMessage;
                // Any mode other than SEQUENTIAL counts as on, so a tap on SHUFFLE sets
                // SEQUENTIAL. Only the playlist object is changed here.
                if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
                    shuffleMode = ShuffleMode.SHUFFLE;
                    toastMessage = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = ShuffleMode.SEQUENTIAL;
                    toastMessage = getString(R.string.audio_shuffle_is_off);
                }
                if (playlist != null) {
                    playlist.setShuffleMode(shuffleMode);
                }
                Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
            } else if (id == R.id.indicator_repeat_box) {
                // Taps cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
                // mode reads as OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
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
     * index is a playlist index and also goes to getListAdapter().getItem, so the two have to line
     * up. The service gets this playlist, the track index and, when the cache is bound, the stored
     * resume position.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem itemToPlay = (AudioItem) getListAdapter().getItem(index);
        if ((itemToPlay != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", index);

            if (audioCacheService != null) {
                int seekTo = audioCacheService.getInt(itemToPlay.getUri());
                // The stored position goes out as SEEK_TO unless it is negative. Example: a stored
                // 90000 resumes at 90 seconds, and a rewound track stored as 0 starts at the
                // beginning.
                if (seekTo >= 0) {
                    playIntent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", seekTo);
                }
            }

            startService(playIntent);
            // Forgets the cached title view so the next setStatusText finds it again.
            trackTitleView = null;
            // If the service is not bound yet, the play intent is also used to bind it, so later
            // controls have a service reference.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
            }

        }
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
        // Replaces the stored task reference. onStop cancels whichever task is stored at that
        // time.
        cacheLoadTask = new CacheCleanupTask(this);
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

    void setStatusText(String text) {
        // The text is stored even when no title view exists, so onSaveInstanceState still saves
        // it.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.a("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.a(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.addMenuItems(menuInflater, menu, true);

        // If a spinner was requested before the menu existed, it is shown now that the refresh
        // item can be found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sources are tried in order: the service's now-playing text plus its current item's uri while
     * the service is active, then the playlist's current item, then the app title. Now-playing
     * text that is empty or equals the no_track string is skipped.
     */
    private Intent buildShareIntent() {
        String message = "";

        if ((audioService != null) && audioService.isActive()) {
            String stationName = audioService.getNowPlayingText();
            if ((stationName != null) && (stationName.length() > 0) && (!stationName.equals(getString(R.string.no_track)))) {
                message = getString(R.string.listening_to, stationName);
            }
            AudioItem selectedItem = audioService.getCurrentItem();
            if (selectedItem != null) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += selectedItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem selectedItem = playlist.getCurrentItem();
            message = describeItem(selectedItem);
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        return shareIntent;
    }

    /**
     * Builds "title (artist, album, date) uri" and leaves out missing parts and the brackets when
     * all three are absent. Example: title T, artist R, no album and no year gives "T (R) "
     * followed by the uri. Without a title only the uri is used, or an empty string if there is
     * none.
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String displayName = item.getTitle();
            if ((displayName != null) && (displayName.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);
                StringBuilder nameBuilder = new StringBuilder(displayName);

                if (haveArtist || haveAlbum || haveYear) {
                    nameBuilder.append(" (");
                    if (haveArtist) {
                        nameBuilder.append(artist);
                        if (haveAlbum) {
                            nameBuilder.append(", ");
                            nameBuilder.append(album);
                        }
                        if (haveYear) {
                            nameBuilder.append(", ");
                            // The year text is parsed by DateParser and shown as an abbreviated
                            // date, not as the raw string.
                            nameBuilder.append(DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (haveAlbum) {
                        nameBuilder.append(album);
                        if (haveYear) {
                            nameBuilder.append(", ");
                            nameBuilder.append(DateUtils.formatDateTime(this,
                                    DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                        }
                    } else if (haveYear) {
                        nameBuilder.append(DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                    }
                    nameBuilder.append(")");
                }

                displayName = nameBuilder.toString();

                if (displayName.length() > 0) {
                    displayName += " ";
                }
                description = displayName + item.getUri();
            } else {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                    description = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfiguration = false;
    }

    private void saveListPosition() {
        // The first visible row and its top offset in pixels, which is negative when the row is
        // partly scrolled off. Example: row 7 scrolled up 20 px is stored as 7 and -20 and
        // restored with setSelectionFromTop(7, -20).
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int top = (firstView == null) ? 0 : firstView.getTop();
        SharedPreferences listPositionPrefs = getPreferences(Context.MODE_PRIVATE);
        if (listPositionPrefs != null) {
            SharedPreferences.Editor editor = listPositionPrefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The player state name and current track are stored next to the position. commit
                // writes synchronously before the pause goes on.
                if (playlist != null) {
                    editor.putString("playerState",
                            playlist.getPlayerState().name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, like the other three receivers.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
                "com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(intentAction);
            }
        }
    }

    /**
     * Receiver for the playlist manager service's broadcasts.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Expands the playlist using the playlist manager service.
     */
    final void expandPlaylist() {
        // The new playlist has no tracks. The manager fills it from the four resource arrays
        // passed as extras and saves it to the given file when done, then broadcasts
        // PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING.
        Intent expandIntent = new Intent("com.stream.murotal.alquran.Podcast17077.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Podcast17077_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setId("Podcast17077/podcast_playlist_546688_495624_17077")
                .setTrigger(PlaylistTrigger.MANUAL)
                .setShuffleMode(getPlayOrder())
                .setRepeatMode(RepeatMode.OFF)
                .setEpisodeActivity("com.stream.murotal.alquran.Podcast17077_Episode")
                .build();
        if (newPlaylist != null) {
            // The intent carries only resource ids, so the playlist to fill reaches the manager
            // through its static current playlist.
            Podcast17077_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Podcast17077_track_files);
            expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Podcast17077_track_titles);
            expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Podcast17077_track_descriptions);
            expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Podcast17077_track_types);
            expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME",
                    "Podcast17077_playlist.json");
            expandIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the list is bound to whatever playlist the field
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listview = getListView();
            bindListAdapter(listview);
        }
    }

    /**
     * Saves the playlist through the playlist manager service.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17077.PlaylistManager.action.SAVE",
                null, this, Podcast17077_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17077_playlist.json");
        // The SAVE intent carries only the file name, so the playlist to write is handed over
        // through the manager's static current playlist.
        Podcast17077_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Helper methods to show or hide the progress indicator while the
     * playlist manager service expands the playlist.
     */
    private void showRefreshProgress() {
        // Without a menu item the request is only remembered, and onCreateOptionsMenu shows the
        // spinner later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending flag is cleared even when no menu item exists, so a finished expansion does
        // not start a spinner later.
        refreshProgressPending = false;
    }

    /**
     * The playlist's own mode wins, then the service's, and SEQUENTIAL applies when neither
     * exists.
     */
    final ShuffleMode getPlayOrder() {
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

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int absolutePosition = position + playlistOffset;
        if (absolutePosition >= 0) {
            Intent intent = new Intent(this, Podcast17077_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(TRACK_INDEX, absolutePosition);
            Podcast17077_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Extra key for the track index, used by both onListItemClick and the go-to-current-track menu
     * item.
     */
    private static final String TRACK_INDEX = "TRACK_INDEX";

    @Override
    protected void onResume() {
        super.onResume();
        // A list state captured in onSaveInstanceState is applied once and then dropped, so a
        // later resume keeps the user's scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    Runnable pendingRunnable = new PodcastProgressUpdater5(this);

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    private ProgressTimer timeBlinker = new ProgressTimer(new PodcastVisibilityToggle(this));

    @Override
    protected void onStop() {
        super.onStop();

        // Saving is skipped while the manager is saving or expanding, so an expansion in progress
        // is not overwritten by the playlist held here.
        if (playlistExpandable && !Podcast17077_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The adapter's cache is cleared before unbinding, so rows drawn after onStop do not query
        // the unbound cache service.
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setCache((KeyValueCache) null);
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBindRequested = false;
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
        hideRefreshProgress();
        ActivityHooks.onStop(this);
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
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(STATE_ListState, listState);

        if (trackInfoItem != null) {
            outState.putParcelable(STATE_GettingTrackInfo, trackInfoItem);
        }
        outState.putString(STATE_LastBadHtml, lastTrackInfoHtml);
        outState.putBoolean(STATE_ShowingTrackInfo, showingTrackInfo);
        // The scroll offset is read from the live view, so it is saved only when the dialog's view
        // has been created.
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TrackInfoScrollY, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TrackInfoTitle, trackInfoTitle);
        outState.putString(STATE_TrackInfoAlbum, trackInfoAlbum);
        outState.putString(STATE_TrackInfoArtist, trackInfoArtist);
        outState.putString(STATE_TrackInfoYear, trackInfoYear);
        outState.putString(STATE_TrackInfoShoutcast, trackInfoShoutcast);
        outState.putString(STATE_TrackInfoDescription, trackInfoDescription);
        outState.putBoolean(STATE_StartProgressWhenActionReady, refreshProgressPending);
        outState.putBoolean(STATE_NeedRefreshAction, needRefreshAction);
        outState.putBoolean(STATE_PlaylistIsExpandable, playlistExpandable);
        outState.putString(STATE_StatusText, statusText);
    }

    private static final int DIALOG_GENERAL_ERROR = 0;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_GENERAL_ERROR:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogOkListener4(this))
                        .setOnCancelListener(new DialogCancelListener6(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate progress dialog shows while the background task started in
                // onPrepareDialog runs.
                ProgressDialog loadDialog = new ProgressDialog(this);
                dialog = loadDialog;
                loadDialog.setMessage(getString(R.string.getting_track_info));
                loadDialog.setIndeterminate(true);
                loadDialog.setOnCancelListener(new LoadCancelListener(this));

                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title text instead.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider line and text are shown together only when its
                // value is non-empty. Otherwise all three are GONE, so an empty artist leaves no
                // blank heading.
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.
                        findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.
                        findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.
                                findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll position is applied by a runnable posted to the scroll
                            // view, so it runs on the UI thread after this preparation returns.
                            scrollView.post(new ScrollPositionRunnable(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A live stream is queried only when its uri differs from lastTrackInfoHtml.
                    // An equal uri, or a null one, goes straight to showMetadata with empty
                    // metadata.
                    if (isHtmlChanged(item.getUri())) {
                        trackInfoItem = item;
                        TrackLoadListener callback =
                                new TrackLoadListener(this, item);
                        MetadataTask metadataTask = new MetadataTask(callback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(new String[]{item.getUri()});
                    } else {
                        showMetadata(item, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoCallback5 callback =
                            new TrackInfoCallback5(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                        trackInfoTask = loadTask;
                        try {
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getId() : null;
                            // Assets are looked up under a folder named by the playlist id.
                            // Example: id P and uri a.mp3 give P/a.mp3, while a null or empty id
                            // gives just a.mp3.
                            String assetPath = (folder != null) && !"".equals(folder)
                                    ? folder + "/" + fileName : fileName;
                            // openFd throws IOException when the asset is missing or cannot be
                            // opened. The catch then clears the fetch state and posts
                            // TrackInfoUpdater2 instead of running the task.
                            loadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoUpdater2(this, item));
                            }
                        }
                    } else {
                        StreamLoadTask streamTask = new StreamLoadTask(callback);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorToast5(this));
                }
            }
        }
    }

    boolean blinkVisible = false;

    /**
     * True only for a non-null uri that differs from the stored value, so a null uri counts as
     * unchanged.
     */
    private boolean isHtmlChanged(String uriString) {
        boolean htmlChanged = false;
        if ((uriString != null) && (!uriString.equals(lastTrackInfoHtml))) {
            htmlChanged = true;
        }
        return htmlChanged;
    }

    /**
     * Clears the pending fetch before posting the result runnable, so a saved state no longer
     * reports a fetch in progress.
     */
    void showMetadata(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new SecondTrackDownloadRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the track info fields from an item and, for live streams,
     * from the station's metadata.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Metadata is compared by reference with StreamMetadata.empty(). Either null or that
        // object leaves the title plain and the station text empty.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String lineSeparator = System.getProperty("line.separator");
            // A song title is appended after a blank line, so the dialog shows the item title, an
            // empty line, then the current song.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline from getStatus() != 0, current and unique listeners,
            // peak, maximum, and bitrate. Example: status 1, 12 current, 10 unique, 40 peak, 100
            // max and 128 bitrate fill those five lines in that order.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // These fields are always cleared on this path, so their dialog sections are hidden, and
        // only the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound, the uri is non-empty, and the file at the cache's
     * path for that uri exists on disk. An entry whose file was removed counts as not cached.
     */
    boolean isCachedLocally(String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Group ids for entries added for every item. They must stay distinct from the groups declared
     * at the top.
     */
    private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_GROUP_SHOW_INFO = 6;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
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

            case R.id.shuffle_mode_off: {
                ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }

            case R.id.shuffle_mode_on: {
                ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }

            case R.id.goto_current_track: {
                boolean isOurPlaylist = false;
                int currentTrack = -1;
                if ((playlist != null) && (audioService != null)) {
                    isOurPlaylist = playlist.matches(audioService.getPlaylist());
                    currentTrack = playlist.getCurrentIndex();
                }
                // Uses the same test as onPrepareOptionsMenu, so the toast only appears if the
                // item is chosen before the menu has been prepared again.
                if (isOurPlaylist && (currentTrack != -1)) {
                    Intent intent = new Intent(this, Podcast17077_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(TRACK_INDEX, currentTrack);
                    Podcast17077_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }

            case R.id.preferences: {
                Intent prefsIntent = new Intent(this, PodcastPreferences.class);
                startActivity(prefsIntent);
                break;
            }

            case R.id.refresh:
                // The position is saved before expanding, because bindListAdapter restores it when
                // PLAYLIST_EXPANDED arrives.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(audioIntent);
                }
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                break;

            default:
                handled = false;
                break;
        }
        // Evaluation stops at the first handler that returns true.
        return handled
                || ActionBarHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Applies the mode to the service and the playlist and stores its name in preferences. Menu
     * paths pass null and change the mode silently, while the repeat indicator passes a message
     * that appears in the reused toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor prefsEditor =
                    sharedPreferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREF_REPEAT_MODE, repeatMode.name());
                prefsEditor.commit();
            }
        }
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            if ((statusMessage != null) && (statusMessage.length() > 0)) {
                if (statusToast == null) {
                    statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (statusToast != null) {
                    statusToast.setText(statusMessage);
                    statusToast.show();
                }
            }
        }
    }

    /**
     * Guards and reference for the cache service binding, following the same pattern as
     * serviceBinding and serviceBound. audioCacheService is null until connected, and the context
     * menu, playTrack and the cache receiver test it before use.
     */
    private boolean audioCacheBindRequested;
    AudioCacheService audioCacheService;
    boolean audioCacheBound;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gotoCurrentTrack = menu.findItem(R.id.goto_current_track);
        if (gotoCurrentTrack != null) {
            boolean isOurPlaylist = false;
            int currentTrack = -1;
            if ((playlist != null) && (audioService != null)) {
                isOurPlaylist = playlist.matches(audioService.getPlaylist());
                currentTrack = playlist.getCurrentIndex();
            }
            boolean itemVisible = false;
            if (isOurPlaylist && (currentTrack != -1)) {
                itemVisible = true;
            }
            gotoCurrentTrack.setVisible(itemVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * True whenever the service's playlist matches this one, whether it is playing, paused or
     * stopped.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isPlayingThisPlaylist = false;
        if (audioService != null) {
            if ((playlist != null) &&
                    playlist.matches(audioService.getPlaylist())) {
                isPlayingThisPlaylist = true;
            }
        }
        return isPlayingThisPlaylist;
    }

    /**
     * Cache broadcasts refresh the rows, start playback after a download that asked for autoplay,
     * report deletions of this playlist's tracks, start the cache task when this playlist's cache
     * file has loaded, and show cache errors.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(intentAction)) {
                BaseAdapter listAdapter = (BaseAdapter) Podcast17077.this.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(intentAction) ||
                    "com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    int playlistItem = -1;
                    if (playlist != null) {
                        playlistItem = playlist.indexOfUri(fromUri);
                    }
                    // Only uris found in this playlist are acted on, so another playlist's
                    // downloads never start playback here.
                    if (playlistItem != -1) {
                        boolean autoPlay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                        if (autoPlay) {
                            if (audioService != null) {
                                audioService.setPlaylist(playlist);
                                audioService.syncPlaylist();
                                audioService.setUserInitiated(true);
                            }
                            // The play intent uses the fixed action and AudioService class instead
                            // of the bound service's getters, so it still works while audioService
                            // is null. bindAudioService then connects to the service it starts.
                            Intent playIntent = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
                                    Podcast17077.this, AudioService.class);
                            playIntent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", playlistItem);
                            playIntent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
                            startService(playIntent);
                            bindAudioService();
                        }
                    }
                }
            } else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(intentAction)) {
                String fromUri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    if ((playlist != null) &&
                            (playlist.indexOfUri(fromUri) != -1)) {
                        Toast.makeText(Podcast17077.this, R.string.downloaded_file_deleted,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(intentAction)) {
                String fileName = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
                // Only this playlist's cache file starts the task. Loads of any other file are
                // ignored.
                if ((fileName != null) && fileName.equals("Podcast17077_cache.dat")) {
                    // Replaces the stored task reference. onStop cancels whichever task the field
                    // holds at that time.
                    cacheLoadTask = new CacheCleanupTask(Podcast17077.this);
                    if (cacheLoadTask != null) {
                        cacheLoadTask.execute(new Void[0]);
                    }
                    BaseAdapter listAdapter = (BaseAdapter) Podcast17077.this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(intentAction)) {
                String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
                if ((errorMessage != null) && (errorMessage.length() > 0)) {
                    Toast.makeText(Podcast17077.this, errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
