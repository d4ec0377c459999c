package com.stream.murotal.alquran;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Requests are queued and handled one at a time on a single worker thread; only a cancel request
 * is also acted on at once in onStartCommand on the main thread.
 */
public class Podcast17078_PlaylistManager extends IntentService {

    // Actions handled by this service
    private static final String ACTION_LOAD = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.action.LOAD";
    /**
     * Action strings carry this manager's own prefix, so senders must use exactly these values;
     * the extra keys below are shared with the other manager classes.
     */
    private static final String ACTION_EXPAND = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.action.CANCEL";

    // Broadcasts sent by this service
    private static final String ACTION_PLAYLIST_LOADED = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.stream.murotal.alquran.Podcast17078.PlaylistManager.broadcast.ERROR";

    // Keys for intent data
    private static final String EXTRA_FILENAME = "com.stream.murotal.alquran.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.stream.murotal.alquran.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Default maximum age of a loaded playlist
    private static final long ONE_DAY_MILLISECONDS = 86400000L;

    // Playlist currently being managed; serves as a static proxy
    private static Playlist currentPlaylist;
    //Lookup to check completion status for storing/loading
    private final static String PREFS_NAME = "com.stream.murotal.alquran.Podcast17078.PlaylistManager";
    /**
     * The status is persisted under this key so getStatus can report it to other components
     * without reaching this service instance.
     */
    private final static String STATUS_KEY = "STATUS";

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile so a cancel in onStartCommand or onDestroy sees the task the worker thread assigned
     * most recently.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Only ever set to true; a new service instance starts with it false.
     */
    private volatile boolean cancelled;


    /**
     * Returns a proxy to the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

   /**
     * Loads the playlist saved in playlistFilename.
     *
     * @param playlistFilename    Name of the file holding the playlist to be loaded.
     * @param maxAgeMilliseconds  Maximum age of the saved playlist to still be usable, measured in ms; no limit if not positive
     */
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMilliseconds) {
         Playlist playlist = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // Taken before loading, so the age is measured from when the load began.
                long now = System.currentTimeMillis();
                store.load(this, playlistFilename);
                // When the store reports cancellation or failure without throwing, the status
                // stays LOADING as the caller set it.
                if (! store.isCancelled() && ! store.isFailed()) {  // Only if loading was neither cancelled nor failed
                    long age = now - store.timestamp;
                    // && binds tighter than ||: a non-positive limit accepts any age, otherwise
                    // the age must lie in 0..limit, so a future timestamp counts as stale. With
                    // the one-day limit of 86,400,000 ms, a playlist saved 25 hours ago has age
                    // 90,000,000 and is stale.
                    if (maxAgeMilliseconds <= 0 || 0 <= age && age <= maxAgeMilliseconds) {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so its catch must stay before the
                // general one.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads from preferences the status of the last operation on the playlist.
     *
     * @param context The context from which this method is queried
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS_KEY)) {
            // valueOf throws if the stored name is no longer a PlaylistStatus constant, so
            // renaming a constant breaks reading a value stored earlier.
            status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the static proxy to the current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the playlist to the file playlistFilename.
     *
     * @param p              Playlist to be saved
     * @param playlistFilename  Name of the file used to the playlist to be saved.
     */
    private void savePlaylist(Playlist p, String playlistFilename) {
        // A null playlist or a null or empty filename goes straight to ERROR_SAVING.
        if (p != null && playlistFilename != null && ! "".equals(playlistFilename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(p);
            if (store == null) {
                return;
            }
            try {
                store.save(this, playlistFilename);
                setStatus(PlaylistStatus.SAVED);
                Intent saveOk = new Intent();
                saveOk.setAction(ACTION_PLAYLIST_SAVED);
                saveOk.addCategory(Intent.CATEGORY_DEFAULT);
                saveOk.putExtra(EXTRA_FILENAME, playlistFilename);
                // The return keeps a successful save from falling through to the error report.
                sendBroadcast(saveOk);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    /**
     * Updates both the in-memory status and the persisted one that getStatus reads.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, status.name());
                // commit writes synchronously, so a getStatus right after sees the new value;
                // blocking is acceptable on the worker thread.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction(ACTION_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers which operation failed; filename and playlist id are added
        // only when non-null.
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(error);
    }


    /**
     * Determines if the Playlist Manager is currently expanding a playlist
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reflects the last persisted status, not whether the service is running.
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines if the Playlist Manager is currently loading or expanding a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines if the Playlist Manager is currently saving or expanding a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING);
    }


    public Podcast17078_PlaylistManager() {
        super("Podcast17078_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels the running storage and expansion tasks before the service ends, unless a save is in progress.
     */
    @Override
    public void onDestroy() {
        // A save in progress is left alone so the file is written completely.
        if (status != PlaylistStatus.SAVING && store != null) {     // We allow saving
            // intents in progress to complete
            if (store.isPending() || store.isRunning()) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

       @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

			/* 
			 * LOAD a playlist from file, if available and fresh enough
			 */
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra the limit is one day, 24 × 60 × 60 × 1000 = 86,400,000 ms;
                // zero or less disables the age check.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECONDS);
                Playlist playlist = null;
                if (playlistFilename != null && ! "".equals(playlistFilename)) {
                    playlist = Podcast17078_PlaylistManager.this.loadPlaylist(playlistFilename, maxAge);
                    // Checked after loading because a cancel can arrive in onStartCommand while
                    // the load runs.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else if (playlist == null) {
                        // The status extra tells receivers why nothing was loaded: STALE,
                        // NOT_FOUND, ERROR_LOADING, or LOADING when the store failed without
                        // throwing.
                        Intent loadEmpty = new Intent();
                        loadEmpty.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        loadEmpty.addCategory(Intent.CATEGORY_DEFAULT);
                        loadEmpty.putExtra(EXTRA_STATUS, status.name());
                        loadEmpty.putExtra(EXTRA_FILENAME, playlistFilename);
                        sendBroadcast(loadEmpty);
                    }
                    else if (playlist != null) {
                        Intent loaded = new Intent();
                        loaded.setAction(ACTION_PLAYLIST_LOADED);
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Published before the broadcast so receivers find it through
                        // getCurrentPlaylist.
                        currentPlaylist = playlist;
                        loaded.putExtra(EXTRA_FILENAME, playlistFilename);
                        sendBroadcast(loaded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }

			/* 
			 * Expand the current playlist with files, titles, descriptions and track types from resource arrays
			 */
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // A local copy keeps the source fixed even if setCurrentPlaylist replaces the
                // shared playlist meanwhile.
                final Playlist source = currentPlaylist;
                if (source != null) {
                    final String playlistId = source.getId();

                    // Resource ids of the string arrays used to expand the playlist
                    final int resourcesArrayRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    // Each resource id defaults to 0 when its extra is absent.
                    final int titlesArrayRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Should we save this playlist after expanding it?
                    final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename is excluded here; a null one still reaches
                    // savePlaylist, which reports ERROR_SAVING.
                    final boolean callSave = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) && ! "".equals(playlistFilename);

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
                    } else {
                        if (source != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // Kept in the field so onStartCommand and onDestroy can cancel it.
                                expander = new PlaylistBuilder(source.getId(), source.getTitle());
                                if (expander != null) {
                                    final String[] files = res.getStringArray(resourcesArrayRes);
                                    final String[] titles = res.getStringArray(titlesArrayRes);
                                    final String[] descriptions = res.getStringArray(descriptionsArrayRes);
                                    final String[] trackTypes = res.getStringArray(trackTypesArrayRes);
                                    // The result keeps the source's id, name, description, author
                                    // and image, and takes its tracks from the four
                                    // arrays.
                                    playlist = expander.setDescription(source.getDescription())
                                                       .setAuthor(source.getAuthor())
                                                       .setImage(source.getImage())
                                                       .addTracks(files, titles, descriptions, trackTypes)
                                                       .build();
                                }
                            }
                        }
                    }

                    // A cancellation during the build wins over a built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expanded = new Intent();
                            expanded.setAction(ACTION_PLAYLIST_EXPANDED);
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;     // The rest of the app can now use the expanded playlist
                            expanded.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expanded);
                        }
                        // Saving follows the EXPANDED broadcast, so the status then moves through
                        // SAVING to SAVED or ERROR_SAVING.
                        if (callSave) {
                            savePlaylist(playlist, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }


			/*
			 * Save the current playlist to file
			 */
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again for valid input, or replaces it with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, playlistFilename);
            }


            /*
             * Cancelling is handled in onStartCommand()
             */
            else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }


    /**
     * Handles a cancel request at once, before it reaches the worker thread: flags the cancellation,
     * cancels the running tasks and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // If this is called with an intent to exit
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // onStartCommand runs on the main thread before the intent is queued, so this
                // reaches a load or expansion already running on the worker thread.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service even with intents still queued;
                // onDestroy runs and those intents are not handled.
                stopSelf(); // Stop immediately this service
            }
        }
        // The cancel intent is still queued here and does nothing when it reaches onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
