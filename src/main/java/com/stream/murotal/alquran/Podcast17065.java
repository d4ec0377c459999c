/*
 * Shows the podcast's tracks in a list and drives their playback, download, sharing and use as a
 * ringtone. When the playlist cannot be expanded it is built at once from resource arrays;
 * otherwise a separate playlist-manager service loads, expands and saves it, and reports back
 * through broadcasts. onStart binds the audio and cache services and registers four receivers;
 * onStop saves the expandable playlist, unbinds both services and unregisters the receivers, so
 * code that touches audioService or audioCache checks them for null. Button clicks, options items
 * and context menu items, whose group id picks the action, become intents or calls to the audio,
 * cache, ringtone and playlist services. Track info is gathered by background tasks behind a
 * progress dialog, and its fields survive recreation through the saved-instance bundle.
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

/**
 * Lists the podcast's tracks and controls their playback through the AudioService.
 */
public class Podcast17065 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * fills it every time it is shown.
     */
    private final int DIALOG_ERROR = 0;
    private final int DIALOG_TRACK_INFO = 2;
    private final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Static, so it is shared by every instance of this activity; it is only used here to fetch
     * the action bar icon.
     */
    private static ActionBarHelper2 actionBarHelper = new ActionBarHelper2();
    /**
     * Each receiver is created and registered in onStart only while its field is null, then
     * unregistered and nulled in onStop, so it is registered at most once per start.
     */
    private Podcast17065$PlaylistManagerReceiver playlistManagerReceiver;
    private Podcast17065$AudioServiceReceiver audioServiceReceiver;
    private Podcast17065$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast17065$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Package-visible so the receivers and helper tasks can read it; the playlist-manager receiver
     * replaces it whenever a loaded or expanded list arrives.
     */
    Playlist playlist;
    AudioService audioService;
    /**
     * Null while the cache service is not bound; download and delete requests then go to the
     * service as startService intents instead of direct calls.
     */
    AudioCacheService audioCache;
    /**
     * Static, so it applies to every instance; when false, the Download entries are left out of
     * the context menu.
     */
    static boolean cacheEnabled = true;
    /**
     * True from the cache bindService call in onStart until onStop unbinds, so a second onStart
     * does not bind again while the connection is still pending.
     */
    private boolean audioCacheBinding;
    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it.
     */
    int themeIndex = -1;
    /**
     * Reloaded from the podcast preferences in every onStart.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    private Toast toast = null;
    private Parcelable listState;
    private boolean playlistExpandable;  // set to true if the playlist can be expanded remotely
    private boolean needRefreshAction;  // set to true if the menu should contain the Refresh icon
    private boolean refreshInProgress;  // set to true to start progress animation asap
    /**
     * Null when the menu has no refresh item; showRefreshing then only records the request in
     * refreshInProgress.
     */
    private MenuItem refreshMenuItem;  // need to keep this around
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingInstance;
    boolean serviceBound = false;
    /**
     * When true, the next populateList with a bound service may start track 0 and then clears it;
     * onCreate resets it to false.
     */
    boolean initialSyncPending;
    boolean audioCacheBound;
    /**
     * Keeps startAudioService from binding again before the connection reports back; onStop clears
     * it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Switches for the ringtone, notification, alarm and share context menu entries;
     * shareMenuEnabled decides whether the options menu keeps its share action provider.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean blinkVisible = false;
    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;
    /**
     * Added to every adapter position, in both list clicks and context menu handling, to turn it
     * into a playlist index.
     */
    private int listOffset;
    private ImageView backgroundImage;
    /**
     * Last text passed to showStatusText; saved in the instance bundle and shown again in
     * onCreate.
     */
    private String statusText;
    private TextView trackTitleView;
    private ProgressTimer timeBlinker = new ProgressTimer(new PodcastBlinkTask(this));
    /**
     * Created on the thread that runs onCreate, the UI thread, so the follow-up runnables posted
     * for the track info dialog run there.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Track info dialog state: written to the bundle in onSaveInstanceState, read back in onCreate
     * and shown by onPrepareDialog.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Track whose info is being fetched; non-null while the progress dialog works, and saved so
     * that a recreated activity knows a fetch was under way.
     */
    AudioItem pendingTrack;
    /**
     * The running info task; onDestroy cancels it.
     */
    TrackInfoTask2 infoTask;
    CacheRefreshTask2 cacheLoadTask;
    /**
     * volatile, so a write from another thread is visible to the UI thread; hasNewMetadata
     * compares a stream URL against it.
     */
    volatile String lastMetadataHtml;
    /**
     * The same connection objects are passed to bindService and to unbindService in onStop, so
     * they must not be replaced in between.
     */
    private ServiceConnection audioServiceConnection = new PodcastPlaybackConnection2(this);
    private ServiceConnection audioCacheConnection = new PodcastCacheConnection3(this);
    /**
     * onStop clears seekBar; the audio service receiver looks up currentTimeView lazily and caches
     * it here.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private View trackInfoView;
    KeyValueCache cacheListener;
    Runnable refreshRunnable = new PodcastProgressUpdater2(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // themeIndex starts at -1 on every new instance, so this lookup runs each time the
        // activity is created.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId((Context) this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getIcon(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.podcast17065_background_image);
        }

        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // Tints the frosting view drawn over the background image.
            v.setBackgroundColor(0x7F333333);
        }

        // True when the saved bundle holds a pending info fetch or an open info dialog; it forces
        // the playlist load below to use a maximum age of 0.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // The key must match the one written in onSaveInstanceState.
            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            restoringTrackInfo = pendingTrack != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // The old activity's view took its text with it, so the saved status is applied again.
            if (statusText != null) {
                showStatusText(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        initialSyncPending = false;

        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist; otherwise this activity either asks for a load or builds the list itself.
        if (Podcast17065_PlaylistManager.isLoadingOrExpanding(this) == false) {
            // PlaylistManager is not around, need to create a new one
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17065_track_types,
                R.array.Podcast17065_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, the age limit passed to the manager with
                // the load request.
                long maxAgeMillis = 24 * 60 * 60 * 1000; // 24 hours
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAgeMillis = 0;
                }

                loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays and
                // shown straight away, without the manager.
                playlist = new PlaylistBuilder(this)
                    .setId("Podcast17065/" + "podcast_playlist_546688_495624_17065")
                    .setTracks(this, R.array.Podcast17065_track_files,
                        R.array.Podcast17065_track_titles,
                        R.array.Podcast17065_track_descriptions,
                        R.array.Podcast17065_track_types)
                    .setTrigger(PlaylistTrigger.MANUAL)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setEpisodeActivity("com.stream.murotal.alquran.Podcast17065_Episode")
                    .build();

                populateList(lv);
            }
        } else {
            // The Playlist has already been loaded, just need to hook up the new activity
            if (savedInstanceState == null) {
                // A null bundle means a fresh activity, so expandability is computed here; a
                // recreated activity already read it from the bundle.
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast17065_track_types,
                    R.array.Podcast17065_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner again if an expand is still running; showRefreshing defers it
            // until the options menu exists.
            boolean refreshing = Podcast17065_PlaylistManager.isExpanding(this);
            if (refreshing) {
                showRefreshing();
            }
        }

        // The hardware volume keys then adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ThemeHelper.apply(this);

        // save this so we can detect change in orientation/keyboard
        WindowManager windowManager =
            (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist with the given age limit; the
     * answer comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the playlist-manager receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17065.PlaylistManager.action.LOAD", null,
            Podcast17065.this, Podcast17065_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17065_playlist.json");
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    void populateList(ListView lv) {
        if (lv != null) {
            ListAdapter la = getListAdapter();
            if (la == null) {
                // The first call creates the adapter over the current playlist and cache; later
                // calls reuse it and only swap in the new playlist.
                la = new PlaylistAdapter(this, playlist, audioCache, R.layout.podcast_list_row_podcast17065);
                setListAdapter(la);
            } else {
                // re-use the adapter
                PlaylistAdapter a = (PlaylistAdapter) la;
                if (a != null) {
                    a.setPlaylist(playlist);
                    // A null cache is not passed on here, so the adapter keeps the cache it had;
                    // onStop clears it explicitly instead.
                    if (audioCache != null) {
                        a.setCache(audioCache);
                    }
                }
            }

            // This is the same activity preference file that saveListState
            // writes.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                // Both default to 0, which puts the list at the top when nothing has been saved
                // yet.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                lv = getListView();
                lv.setSelectionFromTop(index, top);
            }

            // Runs once per pending sync. For example, a stopped service gets playTrack(0), a
            // service paused on this same playlist is left alone, and one paused on another
            // playlist switches to track 0; the flag is cleared in every case.
            if (initialSyncPending && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                initialSyncPending = false;
            }
        }
    }

    // Hands the newly loaded playlist to the service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service already holds this very object, there is no index to copy; only
                // the player state is updated.
                if (servicePlaylist != playlist) {
                    // A service on a different playlist is left alone: return without handing the
                    // new list over.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int pos = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while it still points at the service's
                    // current item; otherwise that item is searched for in the new list, first
                    // with indexOf and then by URI. For example, an index of 3 whose item has
                    // moved to 5 after an expand yields 5.
                    if (pos == -1 || !audioService.getCurrentItem().isSameAs(servicePlaylist.getItem(pos))) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            pos = newPlaylist.indexOf(audioItem);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }

                    // Also make sure that it is selected if this is the current track.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // Copies the service's player state onto the new list.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist at all, so a freshly bound service is
            // given this one.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int viewId = v.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                // The play button always makes this activity's playlist the service's playlist,
                // replacing whatever the service held.
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();

                Intent intent = new Intent(audioService.getPlayAction(), null, 
                    this, audioService.getClass());

                // Falls back to 0 only when there is no playlist; otherwise the playlist's current
                // index is sent as it is.
                int trackIndex = 0;
                if (playlist != null) {
                    trackIndex = playlist.getCurrentIndex();
                }
                intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", trackIndex);

                // The same PLAYER_TYPE value that startAudioService and the cache receiver send.
                intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

                startService(intent);
            }

        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, 
                    this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, 
                    audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // Previous and next go to the service only while it holds this playlist; otherwise
            // only the list's highlighted track moves and nothing plays.
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, 
                    this, audioService.getClass());
                startService(intent);
            } else {
                // Just move the "current track" in the list
                if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter a = (BaseAdapter)getListAdapter();
                    if (a != null) {
                        a.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Podcast17065.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, 
                    this, audioService.getClass());
                startService(intent);
            } else {
                // Just move the "current track" in the list
                if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter a = (BaseAdapter)getListAdapter();
                    if (a != null) {
                        a.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Podcast17065.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle_box) {
            String toastText;
            ShuffleMode shuffleMode;
            // Toggles between SEQUENTIAL and SHUFFLE, and any other mode becomes SEQUENTIAL; the
            // mode is set on the playlist only, not on the service or in preferences.
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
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
        } else if (viewId == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist it counts as
            // OFF, so the first press selects ONE_TRACK.
            RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (mode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;

        final int id = item.getItemId();
        // Items with id -1 did not come from the row menu built in onCreateContextMenu, so the
        // framework handles them.
        if (id == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            // onCreateContextMenu stores the row's adapter position as the item id, so adding
            // listOffset gives the playlist index; the group id chooses the action.
            int pos = id + listOffset;

            switch (item.getGroupId()) {
                case 1:
                    // Set as Ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    // Set as Notification Sound
                    if (notificationEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                    
                case 3:
                    // Set as Alarm Sound
                    if (alarmEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Share via...
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                // describeTrack returns the text wrapped in the listening_to
                                // string, with title, details and URI when the item has them.
                                String what = describeTrack(audioItem);
    
                                if (what.length() == 0) {
                                    // use the name of the app
                                    what = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(Podcast17065.this, themeIndex));
                                }
    
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, what);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
        
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                case 6:
                    // Show Track Information.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Set before showDialog, because onPrepareDialog reads pendingTrack to
                            // choose which fetch task to start.
                            pendingTrack = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                    
                case 11:
                    // Download and Play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        // Only remote items that are not live streams can be downloaded; anything
                        // else is ignored without a message.
                        if (audioItem != null && audioItem.isRemote()
                            && ! audioItem.getTrackType().isLiveStream()) {
                            // Always start the download, so we'll have a local copy afterward.
                            if (audioCache != null) {
                                // With the cache bound, the request is a direct call; otherwise an
                                // intent starts the cache service with AUTOPLAY true, which the
                                // cache receiver turns into playback when the download finishes.
                                audioCache.requestDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                    
                case 12:
                    // Download
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null && audioItem.isRemote()
                            && ! audioItem.getTrackType().isLiveStream()) {
                            // Always start the download, so we'll have a local copy afterward.
                            if (audioCache != null) {
                                // Same as Download and Play, but with autoplay off, so the
                                // finished download only updates the list.
                                audioCache.requestDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancel Download
                    if (playlist != null) {
                        // Cancelling needs the bound cache; without it the item is ignored.
                        if (audioCache != null) {
                            AudioItem audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                audioCache.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;

                case 14:
                    // Stream
                    playTrack(pos);
                    break;

                case 15:
                    // Play/Resume
                    playTrack(pos);
                    break;

                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause only acts when the service holds this playlist and the row is its
                        // current track; otherwise the item does nothing.
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);
                        if (samePlaylist) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);

                            Intent intent = new Intent(audioService.getPauseAction(), null, 
                                this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        // Same test as Pause: stop only the service's current track of this
                        // playlist.
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);
                        if (samePlaylist) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);

                            Intent intent = new Intent(audioService.getStopAction(), null, 
                                this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    // Rewind to Start.
                    if (audioService != null && playlist != null) {
                        // For the service's current track this seeks to 0 and clears the stored
                        // offset; for any other row it only clears the stored offset, and only
                        // when the cache is bound. Either way the list is redrawn.
                        boolean refreshLater = false;
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(pos);
                        if (samePlaylist) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);

                            if (audioCache != null) {
                                String filePath = playlist.getUri(pos);
                                // The offset is stored under the track URI; 0 makes the next
                                // playTrack send SEEK_TO 0.
                                audioCache.putInt(filePath, 0);
                            }
                            refreshLater = true;
                        } else if (audioCache != null) {
                            String filePath = playlist.getUri(pos);
                            audioCache.putInt(filePath, 0);
                            refreshLater = true;
                        }

                        if (refreshLater) {
                            BaseAdapter a = (BaseAdapter)getListAdapter();
                            if (a != null) {
                                a.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    // Delete
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            if (audioCache != null) {
                                // Deletes through the bound cache or by intent; the resulting
                                // DELETED broadcast shows a toast when the URI belongs to this
                                // playlist.
                                audioCache.deleteCache(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.stream.murotal.alquran.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the framework's answer directly and skip handled =
                    // true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }

        return handled;
    }

    /**
     * True whenever the service's playlist matches this one, whether or not audio is actually
     * playing; the receivers and the previous/next buttons use it to tell whether the service is
     * working on this list.
     */
    final boolean isCurrentPlaylistPlaying() {
        return (audioService != null && playlist != null &&
            playlist.matches(audioService.getPlaylist()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Adds listOffset to turn the list position into a playlist index before opening the
        // episode screen for that track.
        int pos = position + listOffset;
        if (pos >= 0) {
            Intent intent = new Intent(this, Podcast17065_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", pos);

            // Publishes this playlist through the manager's static setter before the episode
            // screen starts.
            Podcast17065_PlaylistManager.setCurrentPlaylist(playlist);

            // Start the new activity after the current one finishes.
            ActivityHooks.launch(this, new StartActivityRunnable(this, intent));
        }
        
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu having been registered on the ListView in onCreate, which
        // supplies AdapterContextMenuInfo.
        final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int pos = info.position + listOffset;

        // Rows outside the playlist get no header and no items.
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The playback and download entries need the bound cache; without it only the info,
            // ringtone and share entries appear.
            if (audioCache != null) {
                // Downloadable means remote, not an asset and not yet cached; the else branch
                // covers local, asset and already cached items, which play directly.
                boolean downloadable = audioItem != null &&
                    audioItem.isRemote() && ! audioItem.isAsset() &&
                    ! audioCache.isCached(audioItem.getUri());
                if (downloadable) {
                    if (cacheEnabled) {
                        // Context menu - downloading to local file.
                        String filePath = audioItem.getUri();
                        CacheState cs;
                        // Download is offered only when the cache state is none of QUEUED,
                        // DOWNLOADING, DOWNLOADED or PLAYING; Download and Play is also hidden
                        // while STREAMING.
                        boolean notCached = audioCache != null &&
                            (cs = audioCache.getObject(filePath)) != CacheState.QUEUED &&
                            cs != CacheState.DOWNLOADING &&
                            cs != CacheState.DOWNLOADED &&
                            cs != CacheState.PLAYING;
                        if (notCached) {
                            if (audioCache.getObject(audioItem.getUri()) != CacheState.STREAMING) {
                                menu.add(11,  // group id
                                    info.position,  // item id
                                    0,  // order
                                    R.string.audio_context_menu_download_and_play);
                            }

                            menu.add(12,  // group id
                                info.position,  // item id
                                0,  // order
                                R.string.audio_context_menu_download);
                        }
                    }

                    String filePath = audioItem.getUri();
                    // Cancel appears only while the state is DOWNLOADING.
                    if (audioCache != null &&
                        audioCache.getObject(filePath) == CacheState.DOWNLOADING) {
                        menu.add(13,  // group id
                            info.position,  // item id
                            0,  // order
                            R.string.audio_context_menu_cancel_download);
                    }
                    String filePath2 = audioItem.getUri();
                    CacheState cs;
                    // Stream appears unless the item is already streaming, downloading, downloaded
                    // or playing.
                    boolean notStreaming = audioCache != null &&
                        (cs = audioCache.getObject(filePath2)) != CacheState.STREAMING &&
                        cs != CacheState.DOWNLOADING &&
                        cs != CacheState.DOWNLOADED &&
                        cs != CacheState.PLAYING;
                    if (notStreaming) {
                        menu.add(14,  // group id
                            info.position,  // item id
                            0,  // order
                            R.string.audio_context_menu_stream);
                    }

                    // Pause, Stop and Rewind need the service to hold this playlist with this row
                    // as its current track; samePlaylist is also false when the service is not
                    // bound.
                    boolean samePlaylist = audioService != null && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pos);
                    if (samePlaylist && audioService.isPlaying()) {
                        // Currently playing so show "Pause"
                        menu.add(16,  // group id
                            info.position,  // item id
                            0,  // order
                            R.string.audio_context_menu_pause);
                    }

                    if (samePlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17,  // group id
                            info.position,  // item id
                            0,  // order
                            R.string.audio_context_menu_stop);

                        // Rewind appears once the service's position is past 0; for any other row,
                        // an offset above 0 stored in the cache offers it instead.
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18,  // group id
                                info.position,  // item id
                                0,  // order
                                R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getInt(audioItem.getUri()) > 0) {
                        menu.add(18,  // group id
                            info.position,  // item id
                            0,  // order
                            R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean samePlaylist = audioService != null && playlist.matches(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pos);
                    // For local and cached rows the list's own player state decides: Play unless
                    // this row is current and Playing, Pause while Playing or Preparing, and Stop
                    // unless Stopped.
                    PlayerState state = playlist.getPlayerState();
                    if (!samePlaylist || state != PlayerState.Playing) {
                        menu.add(15,  // group id
                            info.position,  // item id
                            0,  // order
                            R.string.audio_context_menu_play);
                    }
                    if (samePlaylist) {
                        if (state == PlayerState.Playing
                            || state == PlayerState.Preparing) {
                            menu.add(16,  // group id
                                info.position,  // item id
                                0,  // order
                                R.string.audio_context_menu_pause);
                        }
                        if (state != PlayerState.Stopped) {
                            menu.add(17,  // group id
                                info.position,  // item id
                                0,  // order
                                R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18,  // group id
                                info.position,  // item id
                                0,  // order
                                R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCache.getInt(audioItem.getUri()) > 0) {
                        menu.add(18,  // group id
                            info.position,  // item id
                            0,  // order
                            R.string.audio_context_menu_rewind);
                    }

                    // Delete appears only for items with a cached copy.
                    if (audioItem != null && audioCache.isCached(audioItem.getUri())) {
                        menu.add(19,  // group id
                            info.position,  // item id
                            0,  // order
                            R.string.audio_context_menu_delete);
                    }
                }
            }

            // Added for every valid row, cache or not, each with the row's adapter position as
            // item id and its feature switch checked where there is one.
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
                menu.add(4,  // group id
                    info.position,  // item id
                    0,  // order
                    R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getRingtoneTypeLabel(int type) {
        String ringtoneTypeLabel;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeLabel = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeLabel = getString(R.string.notification_sound);
                break;
                
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeLabel = getString(R.string.alarm_sound);
                break;
                
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ringtoneTypeLabel;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ERROR:
                dialog = DialogFactory.create(this);
                break;

            // The default sits between cases, but every case ends with break, so its position has
            // no effect.
            default:
                dialog = super.onCreateDialog(id);
                break;

            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
                // views; showDialog builds each managed dialog only once, so this inflation
                // happens once per dialog.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new PodcastDialogClickListener(this))
                    .setOnCancelListener(new PodcastCancelListener3(this))
                    .create();
                break;
            }

            case DIALOG_GET_TRACK_INFO: {
                // An indeterminate spinner; the actual fetch starts in onPrepareDialog.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new PodcastTaskCancelListener(this));
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.podcast_list_options_menu, menu);

        // When sharing from the menu is on, the share intent is built here at menu creation time
        // and given to the provider, so it describes the track current at that moment.
        if (shareMenuEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider)share.getActionProvider();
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

        // Keeps the refresh item for showRefreshing, and starts a spinner that was requested
        // before the menu existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshing();
            }
        } else {
            // Without a refresh action the field is nulled, so later showRefreshing calls only set
            // refreshInProgress.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService isPlaying = audioService;

        // Cancels any running info fetch and drops its pending track along with the service
        // reference.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        // Clearing both drawables releases the loaded background image together with the activity.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int viewId = item.getItemId();

        // The repeat items set the mode without a toast and count as handled only when there is a
        // playlist; otherwise they fall through to ActionBarHelper and super.
        if (viewId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (viewId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (viewId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, 
                    this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (viewId == R.id.goto_current_track) {
            boolean navigated = false;
            if (playlist != null && audioService != null) {
                // Opens the episode screen at the current index only when the service holds this
                // playlist and a track is selected; onPrepareOptionsMenu hides the item in all
                // other cases.
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                int pos = playlist.getCurrentIndex();
                if (samePlaylist && pos != -1) {
                    // The service is playing this playlist.  Go to the currently-playing
                    // track.
                    Intent intent = new Intent(this, Podcast17065_Episode.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("TRACK_INDEX", pos);

                    Podcast17065_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(intent);
                    navigated = true;
                }
            }
            if (navigated == false) {
                Toast.makeText(Podcast17065.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
        } else if (viewId == R.id.refresh) {
            // Saves the scroll position first, so populateList can restore it once the expanded
            // list arrives.
            saveListState();
            expandPlaylist();
            handled = true;
        } else if (viewId == R.id.share) {
            // Unlike the action provider, this builds the intent at click time.
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handled = true;
        } else if (viewId == R.id.preferences) {
            startActivity(new Intent(this, PodcastPreferences.class));
            handled = true;
        }

        if (!handled) {
            // Unhandled items go to ActionBarHelper first and reach super only if it declines.
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds "title (album, artist, date) uri" and passes it through the listening_to string. For
     * example, a title T with only an artist A gives "T (A) " followed by the URI; an item with no
     * title gives just its URI, and a null item gives an empty text.
     */
    private String describeTrack(AudioItem item) {
        String toShare = "";

        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                toShare = title;
                if (hasAlbum || hasArtist || hasYear) {
                    toShare += " (";
    
                    if (hasAlbum) {
                        toShare += album;
                        if (hasArtist) {
                            toShare += ", " + artist;
                        }
                        if (hasYear) {
                            // The year is parsed by DateParser and shown as an abbreviated date in
                            // the device's format.
                            toShare += ", " + DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_ABBREV_ALL |
                                DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasArtist) {
                        toShare += artist;
                        if (hasYear) {
                            toShare += ", " + DateUtils.formatDateTime(this,
                                DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_ABBREV_ALL |
                                DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if (hasYear) {
                        toShare += DateUtils.formatDateTime(this,
                            DateParser.parse(year).getTime(),
                            DateUtils.FORMAT_ABBREV_ALL |
                            DateUtils.FORMAT_SHOW_DATE);
                    }
    
                    toShare += ")";
                }

                if (toShare.length() > 0) {
                    toShare += " ";
                }
                toShare += item.getUri();
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    toShare += item.getUri();
                }
            }
        }
        // Always wrapped in listening_to, even when toShare is empty.
        String result = getString(R.string.listening_to, toShare);
        return result;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        // Saves the scroll position on every pause, so populateList can restore it later.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // The views are filled only when the info dialog is meant to show and its view has
            // been inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView t = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (t != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        t.setText(trackInfoTitle);
                    } else {
                        t.setText(getString(R.string.track_has_no_title));
                    }
                }

                View ah = (View)trackInfoView.findViewById(R.id.artist_heading);
                View al = (View)trackInfoView.findViewById(R.id.artist_line);
                t = (TextView)trackInfoView.findViewById(R.id.artist_text);
                // An empty artist hides its heading, divider and text together; album, year,
                // station info and description below follow the same pattern.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (ah != null) {
                        ah.setVisibility(View.VISIBLE);
                    }
                    if (al != null) {
                        al.setVisibility(View.VISIBLE);
                    }
                    if (t != null) {
                        t.setText(trackInfoArtist);
                        t.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ah != null) {
                        ah.setVisibility(View.GONE);
                    }
                    if (al != null) {
                        al.setVisibility(View.GONE);
                    }
                    if (t != null) {
                        t.setVisibility(View.GONE);
                    }
                }

                View bh = (View)trackInfoView.findViewById(R.id.album_heading);
                View bl = (View)trackInfoView.findViewById(R.id.album_line);
                t = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (bh != null) {
                        bh.setVisibility(View.VISIBLE);
                    }
                    if (bl != null) {
                        bl.setVisibility(View.VISIBLE);
                    }
                    if (t != null) {
                        t.setText(trackInfoAlbum);
                        t.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (bh != null) {
                        bh.setVisibility(View.GONE);
                    }
                    if (bl != null) {
                        bl.setVisibility(View.GONE);
                    }
                    if (t != null) {
                        t.setVisibility(View.GONE);
                    }
                }

                View ch = (View)trackInfoView.findViewById(R.id.year_heading);
                View cl = (View)trackInfoView.findViewById(R.id.year_line);
                t = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (ch != null) {
                        ch.setVisibility(View.VISIBLE);
                    }
                    if (cl != null) {
                        cl.setVisibility(View.VISIBLE);
                    }
                    if (t != null) {
                        t.setText(trackInfoYear);
                        t.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (ch != null) {
                        ch.setVisibility(View.GONE);
                    }
                    if (cl != null) {
                        cl.setVisibility(View.GONE);
                    }
                    if (t != null) {
                        t.setVisibility(View.GONE);
                    }
                }

                View dh = (View)trackInfoView.findViewById(R.id.shoutcast_heading);
                View dl = (View)trackInfoView.findViewById(R.id.shoutcast_line);
                t = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (dh != null) {
                        dh.setVisibility(View.VISIBLE);
                    }
                    if (dl != null) {
                        dl.setVisibility(View.VISIBLE);
                    }
                    if (t != null) {
                        t.setText(trackInfoShoutcast);
                        t.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dh != null) {
                        dh.setVisibility(View.GONE);
                    }
                    if (dl != null) {
                        dl.setVisibility(View.GONE);
                    }
                    if (t != null) {
                        t.setVisibility(View.GONE);
                    }
                }

                View eh = (View)trackInfoView.findViewById(R.id.description_heading);
                View el = (View)trackInfoView.findViewById(R.id.description_line);
                t = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (eh != null) {
                        eh.setVisibility(View.VISIBLE);
                    }
                    if (el != null) {
                        el.setVisibility(View.VISIBLE);
                    }
                    if (t != null) {
                        t.setText(trackInfoDescription);
                        t.setVisibility(View.VISIBLE);

                        final ScrollView scrollview =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // Posted so the saved scroll offset is applied after the text has been
                            // laid out.
                            scrollview.post(new ScrollToPositionTask(this, scrollview));
                        }
                    }
                } else {
                    if (eh != null) {
                        eh.setVisibility(View.GONE);
                    }
                    if (el != null) {
                        el.setVisibility(View.GONE);
                    }
                    if (t != null) {
                        t.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Chooses how to fetch info for the pending track: stream metadata for live streams,
            // asset metadata for assets, and a stream load for anything else.
            AudioItem item = pendingTrack;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // For a live stream, new metadata is fetched only when the URL differs from
                    // lastMetadataHtml; otherwise empty metadata is shown at once through
                    // fetchTrackInfo.
                    if (hasNewMetadata(item.getUri())) {
                        pendingTrack = item;
                        PodcastDownloadListener listener = new PodcastDownloadListener(this, item);
                        MetadataTask metadataTask = new MetadataTask(listener);
                        infoTask = metadataTask;
                        metadataTask.execute(new String[] { item.getUri() });
                    } else {
                        fetchTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrack = item;
                    PodcastInfoListener infoListener = new PodcastInfoListener(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(infoListener);
                        infoTask = loadTask;
                        try {
                            String filename = item.getUri();
                            String path = playlist != null ? playlist.getId() : null;
                            if (path == null || "".equals(path)) {
                                path = filename;
                            } else {
                                path = path + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);

                            loadTask.execute(new AssetFileDescriptor[] { afd });
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the fetch state is cleared and
                            // PodcastFallbackTask is posted for the item instead.
                            ex.printStackTrace();

                            infoTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new PodcastFallbackTask(this, item));
                            }
                        }
                    } else {
                        // Items that are neither live nor assets have their metadata read from
                        // their URI by StreamLoadTask.
                        StreamLoadTask streamTask = new StreamLoadTask(infoListener);
                        infoTask = streamTask;
                        streamTask.execute(new String[] { item.getUri() });
                    }
                }
            } else { 
                // With no pending track, for example after a recreation that lost it,
                // TrackInfoErrorTask is posted.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The go-to-current item is visible only when the service holds this playlist and the list
        // has a current index.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                int pos = playlist.getCurrentIndex();
                item.setVisible(samePlaylist && pos != -1);
            } else {
                item.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    void showStatusText(String text) {
        // The text is stored before the view lookup, so it is kept even when the layout has no
        // title view; onStop and playTrack clear the cached view.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Marks the fetch as finished, so onSaveInstanceState no longer saves a pending track, then
     * posts PodcastLoadTask on the UI thread to show the result.
     */
    void fetchTrackInfo(AudioItem item, StreamMetadata md) {
        infoTask = null;
        pendingTrack = null;
        if (uiHandler != null) {
            uiHandler.post(new PodcastLoadTask(this, item, md));
        }
    }

    // Fills the track info fields from the item and, for streams, the station's metadata.
    void showStreamMetadata(AudioItem item, StreamMetadata md) {
        // empty() is compared by reference, so only that shared instance counts as having no
        // metadata.
        if (md != null && md != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // The song title goes under the item title after a blank line, for example "Station",
            // empty line, "Song".
            if (md.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + md.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // One line each: online when getStatus() is nonzero, then current and unique
            // listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                .append(md.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(md.getCurrentListeners()), Integer.valueOf(md.getUniqueListeners()))).append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(md.getPeakListeners()))).append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(md.getMaxListeners()))).append(newline)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(md.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied, so onPrepareDialog hides those sections for streams.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True only with a bound cache, a non-empty URI, and a file that exists on disk at the cache's
     * key path.
     */
    boolean isFileCached(String uri) {
        return audioCache != null && uri != null && uri.length() > 0
            && new File(audioCache.getKeyPath(uri)).exists();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For expandable playlists, the manager's stored status decides: EXPANDED expands again,
        // SAVED reloads with the 24-hour limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus status = Podcast17065_PlaylistManager.readStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = 24 * 60 * 60 * 1000; // 24 hours
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view restores it and the field is cleared.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Records that a configuration change is in progress; onPause clears it again.
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save the current state of the Get Track Info progress dialog
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog; when the dialog is not showing the key
        // is left out, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = (View)trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        // Reloaded on every start, so preference changes made on another screen take effect.
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        // Binds the cache only once; audioCacheBinding covers the time before the connection
        // reports back.
        if (audioCacheBound == false && audioCacheBinding == false) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.stream.murotal.alquran.AudioCache.action.START", null, this,
                AudioCacheService.class);
            bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        // Filters list the actions each receiver handles; each receiver is registered only while
        // its field is null, and onStop undoes it.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.DELETED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.LOADED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.stream.murotal.alquran.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            audioCacheReceiver = new Podcast17065$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.broadcast.STATE_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.POSITION_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.TRACK_CHANGED");
            filter.addAction("com.stream.murotal.alquran.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Podcast17065$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.stream.murotal.alquran.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast17065$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.stream.murotal.alquran.Podcast17065.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Podcast17065$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
    }

    /**
     * Binds the audio service with a START intent; bindRequested stops repeat binds until onStop
     * clears it.
     */
    final void startAudioService() {
        if (serviceBound == false && bindRequested == false) {
            bindRequested = true;
            Intent intent = new Intent("com.stream.murotal.alquran.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private Intent buildShareIntent() {
        String toShare = "";

        // Prefers what the service is playing: "listening to" plus the now-playing text, left out
        // when it is empty or equals the no_track string, followed by the current item's URI.
        if (audioService != null &&
            (audioService.isActive())) {
            String status = audioService.getNowPlayingText();
            if (status != null && status.length() > 0) {
                String noTrack = getString(R.string.no_track);
                boolean sameMessage = status != null && status.equals(noTrack);
                if (status != null && status.length() > 0 && sameMessage == false) {
                    toShare = getString(R.string.listening_to, status);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (toShare.length() > 0) {
                    toShare += " ";
                }
                toShare += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            toShare = describeTrack(item);
        }
        
        if (toShare.length() == 0) {
            // use the name of the app
            toShare = getString(R.string.listening_to,
                ActionBarHelper.getTitle(Podcast17065.this, themeIndex));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, toShare);
        return shareIntent;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // save the state of the Playlist
        if (playlistExpandable && Podcast17065_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
        }

        // The cache reload task is cancelled and forgotten; the next LOADED broadcast starts a new
        // one.
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);

            serviceBound = false;
            bindRequested = false;
        }

        // The adapter drops its cache reference before the cache service is unbound.
        PlaylistAdapter a = (PlaylistAdapter) getListAdapter();
        if (a != null) {
            a.setCache((KeyValueCache)null);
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
        
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cleared so the views are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;

        // Removes any running spinner from the menu item and clears the pending request.
        hideRefreshing();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Publishes the playlist through the manager's setter, then asks the manager to save it under
     * the same file name loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17065.PlaylistManager.action.SAVE", null,
            Podcast17065.this, Podcast17065_PlaylistManager.class);
        intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17065_playlist.json");
        Podcast17065_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.stream.murotal.alquran.Podcast17065.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Podcast17065_PlaylistManager.class);

        // A playlist with the same id and modes but no tracks is published; the intent carries the
        // resource array ids for the manager to fill it, and asks it to save afterward.
        Playlist playlistCopy = new PlaylistBuilder(this)
            .setId("Podcast17065/" + "podcast_playlist_546688_495624_17065")
            .setTrigger(PlaylistTrigger.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setEpisodeActivity("com.stream.murotal.alquran.Podcast17065_Episode")
            .build();
        if (playlistCopy != null) {
            Podcast17065_PlaylistManager.setCurrentPlaylist(playlistCopy);
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID",
                R.array.Podcast17065_track_files);
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Podcast17065_track_titles);
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Podcast17065_track_descriptions);
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Podcast17065_track_types);
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", "Podcast17065_playlist.json");
            intent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The answer arrives as PLAYLIST_EXPANDED or ERROR, and both end the spinner in the
            // playlist-manager receiver.
            showRefreshing();
        } else {
            // When the builder yields nothing, the existing list is redrawn and no request is
            // sent.
            Toast.makeText(Podcast17065.this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * The playlist's mode comes first, then the service's, then SEQUENTIAL.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void setAsRingtone(int pos, int type) {
        String state = Environment.getExternalStorageState();
        // Any ringtone type needs mounted external storage; otherwise a toast names the type.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String m = getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeLabel(type));
                        Toast.makeText(this, m, Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager tm = (TelephonyManager)
                            getSystemService(Context.TELEPHONY_SERVICE);
                        // A device without telephony refuses the phone ringtone but still accepts
                        // notification and alarm sounds; a null TelephonyManager counts as having
                        // a phone.
                        boolean noPhone = tm != null
                            && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
                        boolean okToSet = !noPhone || type != RingtoneManager.TYPE_RINGTONE;
                        if (okToSet) {
                            // SetRingtoneService receives the item, the playlist id as its folder
                            // and the type; its result comes back as RINGTONE_SET or ERROR.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getId());
                            intent.putExtra("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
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
            String m = getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeLabel(type));
            Toast.makeText(this, m, Toast.LENGTH_LONG).show();
        }
    }

    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            // The mode is applied to the service and the playlist, then persisted under
            // REPEAT_MODE with a synchronous commit.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences sharedPrefs = getSharedPreferences("com.stream.murotal.alquran.SoundBoardActivity",
            Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            if (message != null && message.length() > 0) {
                // One Toast is reused, so rapid taps replace its text instead of queueing several
                // toasts.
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

    boolean hasNewMetadata(String url) {
        // True for any non-null URL that differs from lastMetadataHtml; a null URL gives false.
        boolean result = url != null && ! url.equals(lastMetadataHtml);

        return result;
    }

    private void saveListState() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            // Saves the first visible row and its pixel offset; for example, row 12 scrolled 40 px
            // off the top is stored as listIndex 12 and listTop -40, which populateList hands to
            // setSelectionFromTop.
            int index = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();

            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    // Also records the list's player state and current index.
                    PlayerState state = playlist.getPlayerState();
                    editor.putString("playerState", state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    void playTrack(int pos) {
        if (playlist != null) {
            // The index is set first, so the list handed to the service already points at pos.
            playlist.setCurrentIndex(pos);
        }

        // The adapter position is used as the playlist index here, with no listOffset added.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(pos);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);
    
                Intent intent = new Intent(audioService.getPlayAction(), null, 
                    this, audioService.getClass());
                intent.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", pos);

                if (audioCache != null) {
                    // Resumes from the offset stored for this URI; a negative value sends no
                    // SEEK_TO.
                    int p = audioCache.getInt(audioItem.getUri());
                    if (p >= 0) {
                        intent.putExtra("com.stream.murotal.alquran.extra.SEEK_TO", p);
                    }
                }
                startService(intent);
    
                // Cleared so the next showStatusText looks the title view up again.
                trackTitleView = null;

                // When the service is not bound yet, it is bound with the same play intent.
                if (serviceBound == false) {
                    bindRequested = true;
                    bindService(intent, audioServiceConnection, 
                        Context.BIND_AUTO_CREATE);
                }
            }
        }
    }

    private void showRefreshing() {
        // Puts the spinner on the refresh item if it exists; otherwise remembers the request for
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshing() {
        // Clears the spinner and any deferred request, so a later menu creation does not restart
        // it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
}
