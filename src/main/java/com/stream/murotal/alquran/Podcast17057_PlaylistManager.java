/*
 * Runs playlist load, expand and save jobs one at a time on a background worker thread, with the
 * Intent action choosing the job, and reports each outcome as a broadcast in the default category.
 * A loaded or expanded playlist is published in the static currentPlaylist. EXPAND and SAVE read
 * their input from there, so something (LOAD, EXPAND or setCurrentPlaylist) must have put a
 * playlist there first. Progress is kept as a PlaylistStatus in a field and in a private
 * SharedPreferences file, so static helpers can report it from any ContextWrapper. A CANCEL intent
 * is caught on the main thread in onStartCommand, flags the running task and stops the service.
 */
package com.stream.murotal.alquran;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17057_PlaylistManager extends IntentService {
    /**
     * Action of the broadcast sent for every failure or cancellation; it carries the status name
     * and, when known, the filename or the playlist id.
     */
    private static final String BROADCAST_ERROR = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.ERROR";

    /**
     * SharedPreferences file that holds the persisted status under STATUS_PREF_KEY; setStatus and
     * the static readers must use the same two names.
     */
    private static final String STATUS_FILENAME = "com.stream.murotal.alquran.Podcast17057.PlaylistManager";
    private static final String STATUS_PREF_KEY = "STATUS";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Extras of an EXPAND request: resource ids of the string arrays handed to addTracks.
     */
    private static final String EXTRA_FILES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Used by LOAD and SAVE requests and by the optional save after EXPAND, and echoed back in the
     * loaded, saved and error broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.stream.murotal.alquran.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Maximum accepted age of a stored playlist for LOAD; it defaults to 86400000 ms (24 hours),
     * and 0 or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.stream.murotal.alquran.PlaylistManager.extra.STATUS";

    /**
     * onHandleIntent and onStartCommand match actions by exact string; any other action does
     * nothing.
     */
    private static final String ACTION_LOAD = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.stream.murotal.alquran.Podcast17057.PlaylistManager.action.CANCEL";

    /**
     * Shared by every instance and by static callers, and it outlives one service run, so a
     * playlist loaded by one start is still there for an EXPAND or SAVE handled later in the same
     * process.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Written on the worker thread and read from onStartCommand and onDestroy on the main thread,
     * hence volatile; each holds the task most recently started by this instance.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistBuilder expander;
    /**
     * Set by CANCEL in onStartCommand and read by the worker between steps.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written by setStatus; broadcasts read it for EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only if it loaded without cancellation or failure and is young
     * enough; otherwise returns null and leaves a status that says why. The clock is read before
     * loading, so age counts from the start of the load. Example: with the default 86400000 ms, a
     * file stamped 3600000 ms before now is FRESH, and one stamped 90000000 ms before now is
     * STALE. A timestamp later than now gives a negative age, which is also STALE unless
     * maxAgeMillis is 0 or less.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed load sets no status here, so the status stays LOADING and
                // onHandleIntent decides how to report it.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = now - playlistStore.timestamp;
                    if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted value rather than the field, so other components can query the state
     * without a service instance. The stored text must be a PlaylistStatus
     * name, which setStatus ensures.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(STATUS_FILENAME, Context.MODE_PRIVATE);
        // Returns UNKNOWN when the key has never been written in this app's data.
        if (preferences != null && preferences.contains(STATUS_PREF_KEY)) {
            String name = preferences.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename and broadcasts PLAYLIST_SAVED with that filename. A null
     * playlist, or a null or empty filename, is rejected with ERROR_SAVING and an error broadcast
     * before any storage is created.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set before the write so that onDestroy does not mark this store CANCELLED.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    // The status is set before the broadcast, so a receiver calling getStatus
                    // already sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(i);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the field and the preferences in step. commit, unlike apply, returns only after the
     * write, so a receiver woken by a later broadcast reads the new value through getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(STATUS_FILENAME, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(STATUS_PREF_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Call this after setStatus, because the extra reads the status field; null arguments are
     * simply left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * These read the persisted status, so they reflect the last step of the latest job even after
     * the service has stopped; for example, a job that ended in SAVED makes all three return
     * false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Podcast17057_PlaylistManager() {
        super("Podcast17057_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Reached once the service stops, either after its queue drains or after stopSelf from a
        // CANCEL.
        if (status != PlaylistStatus.SAVING) {
            // If we are saving a playlist to disk, we don't cancel the save operation
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status, so an EXPAND in progress is abandoned.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order; a long
        // job delays every later request except CANCEL, which onStartCommand acts on at once.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // The check that follows also looks at expander, which may be left over from
                    // an earlier EXPAND handled by this instance; if that one was cancelled, this
                    // load is reported as cancelled too.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Check if a cancellation request has been received while PlaylistStorage was loading the Playlist
                    // Check if a cancellation request has been received while PlaylistBuilder was expanding the Playlist
                    if (!cancelled
                            && (playlistStore == null || playlistStore.isCancelled() == false)
                            && (expander == null || expander.isCancelled() == false)) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static is updated before the broadcast, so receivers find
                                // the new playlist through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                i.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        } else {
                            // A null playlist without cancellation: EXTRA_STATUS gives the reason,
                            // which is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the store
                            // reported failure without an exception.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    } else {
                        // Cancellation wins even if a playlist was loaded, and currentPlaylist
                        // keeps its previous value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The playlist to expand must already be in currentPlaylist; its id, title,
                // description, author and image are copied onto the builder.
                Playlist unexpanded = getCurrentPlaylist();
                if (unexpanded != null) {
                    Playlist expanded = null;
                    String unexpandedId = unexpanded.getId();
                    // Missing resource id extras default to 0; each one is resolved below with
                    // resources.getStringArray.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename also passes this test; savePlaylist then rejects it with
                    // ERROR_SAVING after the EXPANDED broadcast.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Check if a cancellation request has been received before expanding Playlist
                    if (cancelled) {
                        // Cancelled before any work: this returns early without creating a
                        // builder, so no PLAYLIST_EXPANDED broadcast follows.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpanded.getId());
                        return;
                    } else if (unexpanded != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new builder replaces any earlier one, so onStartCommand and
                            // onDestroy cancel the current expansion.
                            expander = new PlaylistBuilder(unexpanded.getId(), unexpanded.getTitle());
                            if (expander != null) {
                                String[] trackFilenameRoots = resources.getStringArray(filesResId);
                                String[] trackTitles = resources.getStringArray(titlesResId);
                                String[] trackDescriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expanded = expander.setDescription(unexpanded.getDescription())
                                        .setAuthor(unexpanded.getAuthor())
                                        .setImage(unexpanded.getImage())
                                        .addTracks(trackFilenameRoots,
                                                trackTitles,
                                                trackDescriptions,
                                                trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Check if a cancellation request has been received while Playlist was expanding
                    if (expander != null && expander.isCancelled() == true) {
                        // The cancellation test comes first, so a cancelled builder is reported as
                        // CANCELLED_EXPANDING even if build returned a playlist; a null result
                        // without cancellation ends as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the input playlist, so the unexpanded one is no longer
                            // reachable through getCurrentPlaylist.
                            currentPlaylist = expanded;
                            i.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(i);
                        }
                        // Saving runs on the same worker thread after the broadcast, so the status
                        // moves from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedId);
                    }
                } else {
                    // With no current playlist, the error broadcast carries neither a filename nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds when this intent is reached in the queue,
                // not when it was sent.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every start request before the intent is queued, which lets
        // CANCEL act while the worker is still busy with an earlier intent.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is set before the tasks are touched, so a worker that checks it between
                // steps sees the cancel even if neither task field is set yet.
                cancelled = true;
                // User has requested cancellation: stop any running tasks and the service
                if (playlistStore != null) {
                    // The store is marked CANCELLED directly, while the builder is cancelled
                    // through its own method; unlike onDestroy, this does not spare a running
                    // save.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // When IntentService is destroyed, queued intents that have not yet been handled
                // are dropped.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
