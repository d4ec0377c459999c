/*
 * A background service that reads, extends and writes a single shared playlist for LOAD, EXPAND,
 * SAVE and CANCEL intents, announcing every result by broadcast. onHandleIntent handles queued
 * work one intent at a time on the IntentService worker thread. CANCEL is handled immediately in
 * onStartCommand, which sets a flag and cancels the active storage task and builder. Each step
 * stores a PlaylistStatus in a field and in private SharedPreferences, where the static readStatus
 * helpers let any component poll it. A successful load or expand sets the static currentPlaylist,
 * which later EXPAND and SAVE intents use as their input.
 */
package com.stream.murotal.alquran;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17062_PlaylistManager extends IntentService {

    static final String ACTION = "com.stream.murotal.alquran.Podcast17062.PlaylistManager.action";
    static final String ACTION_LOAD = ACTION + ".LOAD";
    static final String ACTION_EXPAND = ACTION + ".EXPAND";
    static final String ACTION_SAVE = ACTION + ".SAVE";
    static final String ACTION_CANCEL = ACTION + ".CANCEL";

    /**
     * Private preferences file holding the last status under KEY_STATUS, written by setStatus and
     * read by readStatus.
     */
    public static final String PLAYLIST_MANAGER_PREFS = "com.stream.murotal.alquran.Podcast17062.PlaylistManager";

    private static final String KEY_STATUS = "STATUS";

    /**
     * These extra keys use a common prefix without the class tag, unlike the action, broadcast and
     * preference names.
     */
    static final String EXTRA_PLAYLIST_ID = "com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME = "com.stream.murotal.alquran.PlaylistManager.extra.FILENAME";
    static final String EXTRA_STATUS = "com.stream.murotal.alquran.PlaylistManager.extra.STATUS";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, small enough for int arithmetic before
     * widening to long. This is the max age when a LOAD intent gives none.
     */
    static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    static final String EXTRA_FILES_RES_ID =
            "com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read only by EXPAND; a save also needs a filename extra other than the empty string.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * All broadcasts are implicit intents with CATEGORY_DEFAULT; NOT_LOADED and ERROR include the
     * status name in EXTRA_STATUS.
     */
    static final String BROADCAST = "com.stream.murotal.alquran.Podcast17062.PlaylistManager.broadcast";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST + ".PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST + ".PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST + ".PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST + ".PLAYLIST_EXPANDED";
    static final String BROADCAST_ERROR = BROADCAST + ".ERROR";

    /**
     * Holds the result of the last successful load or expand, or a playlist set from outside.
     * Being static, it outlives each service instance and feeds EXPAND and SAVE.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Last status set here; broadcastError and the NOT_LOADED broadcast report it, and onDestroy
     * tests it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The storage task and builder in use on the worker thread are kept here so main-thread
     * callbacks can cancel them; volatile publishes each new object to the other thread.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Becomes true on CANCEL and is never reset here, so each later LOAD or EXPAND in this
     * instance is treated as cancelled.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * UNKNOWN when nothing is stored; otherwise valueOf rebuilds the enum from the stored name,
     * which must equal a PlaylistStatus constant name, and setStatus only ever stores
     * status.name().
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context
                .getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);

        if (settings != null && settings.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(
                    settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Both this and isSaving treat EXPANDING as true, as an EXPAND may finish by saving.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return status == PlaylistStatus.EXPANDING;
    }

    public Podcast17062_PlaylistManager() {
        super(Podcast17062_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Executes on the main thread, not in the queue, so a CANCEL reaches a job that is already
     * running on the worker thread. It sets the flag, marks the store cancelled, cancels the
     * builder and requests a stop. super still queues the intent, and onHandleIntent skips it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not interrupted, but a pending or running load is marked
        // cancelled; a pending or running expansion is always cancelled.
        if (status != PlaylistStatus.SAVING &&
                store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        // LOAD: with no filename or an empty one the result is ERROR_LOADING at once; otherwise
        // the file is read and a cancelled, loaded or not-loaded broadcast follows.
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            final long maxAge =
                    intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
            Playlist playlist = null;

            if (filename != null && !"".equals(filename)) {
                playlist = loadPlaylist(filename, maxAge);

                // Tested after the read. A CANCEL during loading, a cancelled store, or a
                // cancelled builder remaining from an earlier EXPAND makes the outcome
                // CANCELLED_LOADING, even when a playlist came back.
                if (cancelled ||
                        (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        final Intent broadcast = new Intent();

                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Only a successful, uncancelled load replaces the shared playlist; the
                        // status is still FRESH from loadPlaylist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // A null result that was not cancelled; the receiver learns why from
                    // EXTRA_STATUS. That is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist,
                    // or still LOADING when the store reports failure.
                    final Intent broadcast = new Intent();

                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            // EXPAND combines the shared playlist with four parallel string-array resources into a
            // new playlist. Without a shared playlist the outcome is ERROR_EXPANDING with a null
            // id.
            setStatus(PlaylistStatus.EXPANDING);
            final Playlist basePlaylist = currentPlaylist;

            String baseId = null;
            Playlist playlist = null;

            if (basePlaylist != null) {
                baseId = basePlaylist.getId();

                // Each of the four ids has to be given and name a string-array resource; 0, the
                // fallback, is not a valid resource id.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // For a null filename this test is still true, so the save is tried and
                // savePlaylist sets ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A CANCEL that came in earlier stops the expansion here, before a builder exists.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basePlaylist.getId());
                    return;
                } else if (basePlaylist != null) {
                    final Resources resources = getResources();

                    if (resources != null) {
                        // The new builder reuses the base id and title, copies description,
                        // author, image and tracks, and then adds the resource tracks. It is kept
                        // in the field so a CANCEL can stop it mid-build.
                        expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getTitle());

                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            playlist = expander
                                    .setDescription(basePlaylist.getDescription())
                                    .setAuthor(basePlaylist.getAuthor())
                                    .setImage(basePlaylist.getImage())
                                    .setTracks(basePlaylist.getTracks())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        }
                    }
                }

                // A cancel from the main thread during build takes priority over whatever playlist
                // build returned.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, baseId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    if (playlist != null) {
                        final Intent broadcast = new Intent();

                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is swapped in before broadcasting, so
                        // getCurrentPlaylist already returns the expanded one to receivers.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcast);
                    }

                    // This save runs on the worker thread right away. The status goes EXPANDED,
                    // SAVING, then SAVED or ERROR_SAVING, and that outcome is broadcast.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, baseId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, baseId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVE uses the shared playlist as it stands at this point.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // Do nothing in onHandleIntent
        }
    }

    /**
     * The field is set before the preferences, and commit writes synchronously, so readStatus sees
     * the new status as soon as this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);

        if (settings != null) {
            final SharedPreferences.Editor prefEditor = settings.edit();

            if (prefEditor != null) {
                prefEditor.putString(KEY_STATUS, status.name());
                prefEditor.commit();
            }
        }
    }

    /**
     * Gives back the stored playlist only if the load finished and its timestamp is no older than
     * maxAgeMillis; any other case yields null, with the cause recorded in the status. The store
     * stays in the field for the cancel check in onHandleIntent.
     */
    private Playlist loadPlaylist(
            final String filename,
            final long maxAgeMillis) {
        Playlist playlist = null;

        store = new PlaylistStorage();

        if (store != null) {
            try {
                // Captured before the read, so the age counts from when loading began.
                long now = System.currentTimeMillis();

                store.load(this, filename);

                // When the store is cancelled or failed, null is returned and the status remains
                // LOADING.
                if (store.isCancelled() || store.isFailed()) {
                    // Cancelled or failed
                } else {
                    boolean fresh = true;

                    // The age check is skipped when maxAgeMillis is zero or negative. Example:
                    // with maxAge 86,400,000 and a timestamp 100,000,000 ms old, age exceeds
                    // maxAge, so the status is STALE and null is returned. A future timestamp
                    // gives a negative age, which is also stale.
                    if (maxAgeMillis > 0) {
                        long age = now - store.timestamp;
                        boolean stale = age < 0 || age > maxAgeMillis;

                        if (stale) {
                            fresh = false;
                            setStatus(PlaylistStatus.STALE);
                        }
                    }

                    if (fresh) {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fileNotFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Requires a playlist and a non-empty filename, or it broadcasts ERROR_SAVING with the given
     * filename. The new storage object replaces store, and onDestroy leaves it running while the
     * status is SAVING.
     */
    private void savePlaylist(
            final Playlist playlist,
            final String filename) {
        if (playlist == null || (filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlist);

            if (store != null) {
                try {
                    store.save(this, filename);
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);
                final Intent broadcast = new Intent();

                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
            }
        }
    }

    /**
     * The current status is always included; filename and id are added only when present, so load
     * and save errors name the file and expand errors name the playlist id.
     */
    private void broadcastError(final String filename,
                                final String playlistId) {
        final Intent broadcast = new Intent();

        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);

        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(broadcast);
    }
}
