/*
 * Runs playlist LOAD, EXPAND and SAVE requests one intent at a time on the worker thread of an
 * IntentService, while CANCEL requests are caught earlier on the main thread in onStartCommand.
 * LOAD reads a stored playlist and keeps it only if it is no older than a max age. EXPAND appends
 * tracks from four string-array resources to the current playlist. SAVE writes the current
 * playlist to a file. The actions hand the playlist to each other through the static
 * currentPlaylist, and every step records a PlaylistStatus in a field and in private
 * SharedPreferences, then reports its outcome by broadcast.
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

public class Podcast17063_PlaylistManager extends IntentService {

    /**
     * The worker thread writes this in onHandleIntent, and onStartCommand and onDestroy read it on
     * the main thread, hence volatile; each load or save replaces it with a new PlaylistStorage.
     */
    private volatile PlaylistStorage storage;
    /**
     * Holds the builder of the latest EXPAND so that a cancel request arriving on the main thread
     * can reach it while build() runs.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Set by a CANCEL intent and never cleared in this class, so it stays true for the rest of
     * this service instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Last status passed to setStatus; broadcastError and the not-loaded broadcast copy its name,
     * so callers set it before sending those.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist outlives each service instance; LOAD and EXPAND replace it, and
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the playlist only when the storage is neither cancelled nor failed and its timestamp
     * is within maxAge; otherwise it returns null, and the status shows why (STALE, NOT_FOUND,
     * ERROR_LOADING). A cancelled or failed storage sets no status here, so the status stays
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist pl = null;

        storage = new PlaylistStorage();

        if (storage != null) {
            try {
                // now is taken before the read, so age is measured from the time of the request,
                // not the time reading finished.
                long now = System.currentTimeMillis();

                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.isFailed() ) {

                    long age = now - storage.timestamp;

                    // a non-positive maxAge accepts any age

                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Example: with the default maxAge of 86400000, a timestamp 90000000 ms
                        // old gives age > maxAge and STALE, and a timestamp later than now gives a
                        // negative age, also STALE.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = storage.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast carrying the filename; only a completed save sends
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            storage = new PlaylistStorage(pl);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent i = new Intent();

                    i.setAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    i.addCategory(Intent.CATEGORY_DEFAULT);

                    i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);

                    sendBroadcast(i);

                    // Returning here skips the shared failure tail, which every other path through
                    // the method reaches.
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * The filename and playlist ID extras are added only when non-null, so receivers must treat
     * both as optional; STATUS is always present.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent i = new Intent();

        i.setAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.ERROR");

        i.addCategory(Intent.CATEGORY_DEFAULT);

        i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistID != null) {
            i.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }

        sendBroadcast(i);
    }

    /**
     * Keeps the status in memory for this instance and in private preferences, where other
     * components poll it through readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences settings = getSharedPreferences("com.stream.murotal.alquran.Podcast17063.PlaylistManager", Context.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so the stored value is in place before the worker
                // thread continues.
                editor.commit();
            }
        }
    }

    /**
     * Gives UNKNOWN until some status has been stored; after that it gives the last stored name
     * converted back to the enum.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences("com.stream.murotal.alquran.Podcast17063.PlaylistManager", Context.MODE_PRIVATE);

        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * These helpers read the persisted status, so they reflect the last step recorded by whichever
     * request ran most recently.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public Podcast17063_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Podcast17063_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the single worker thread, one queued intent at a time; a null intent or an unknown
     * action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent i) {
        if (i != null) {
            String action = i.getAction();

            if ("com.stream.murotal.alquran.Podcast17063.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = i.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
                // The default max age of 86400000 ms is one day; a value of zero or less accepts a
                // file of any age.
                long maxAge = i.getLongExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAge);

                    // Cancellation is checked first, because a cancelled load also returns null
                    // and would otherwise be reported as PLAYLIST_NOT_LOADED.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        if (pl != null) {
                            Intent allDone = new Intent();
                            allDone.setAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            allDone.addCategory(Intent.CATEGORY_DEFAULT);

                            // The playlist becomes current before the broadcast goes out, so a
                            // receiver of PLAYLIST_LOADED finds it through getCurrentPlaylist.
                            setCurrentPlaylist(pl);

                            allDone.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);

                            sendBroadcast(allDone);
                        }
                    } else {
                        Intent allDone = new Intent();

                        allDone.setAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        allDone.addCategory(Intent.CATEGORY_DEFAULT);

                        // STATUS tells the receiver why: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING when the storage reported a failure without throwing.
                        allDone.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());
                        allDone.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);

                        sendBroadcast(allDone);
                    }
                } else {
                    // A null or empty filename is an error, and no load is attempted.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.stream.murotal.alquran.Podcast17063.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on the playlist left by an earlier LOAD or EXPAND; with none, it
                // fails at once with ERROR_EXPANDING and no ID.
                Playlist master = getCurrentPlaylist();
                Playlist expanded = null;
                String expandedID = null;

                if (master != null) {
                    expandedID = master.getId();

                    // Each of the four resource IDs defaults to 0 when the extra is absent.
                    final int files = i.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titles = i.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descrips = i.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int types = i.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = i.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
                    // A save also needs the SAVE_AFTER_EXPANDING flag; savePlaylist checks the
                    // filename again for null or empty.
                    boolean save = !"".equals(filename) &&
                            i.getBooleanExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // A cancel that arrived before this point stops the expansion before any
                    // builder is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, master.getId());
                        return;
                    } else if (master != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // The builder is stored in the field before build() runs, so that
                            // onStartCommand or onDestroy can cancel it mid-build.
                            expander = new PlaylistBuilder(master.getId(), master.getTitle());
                            if (expander != null) {
                                final String[] filesArray = res.getStringArray(files);
                                final String[] titlesArray = res.getStringArray(titles);
                                final String[] descripsArray = res.getStringArray(descrips);
                                final String[] typesArray = res.getStringArray(types);

                                // The result starts from the master's ID, title, description and
                                // tracks, then adds tracks from the four resource arrays.
                                expanded = expander.
                                        setDescription(master.getDescription()).
                                        setTracks(master.getTracks()).
                                        addTracks(filesArray, titlesArray, descripsArray, typesArray).
                                        build();
                            }
                        }
                    }

                    // This check comes after build() because a cancel can arrive while it runs; a
                    // cancelled builder is reported as cancelled even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expandedID);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded != null) {
                            Intent allDone = new Intent();

                            allDone.setAction("com.stream.murotal.alquran.Podcast17063.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            allDone.addCategory(Intent.CATEGORY_DEFAULT);

                            // As with LOAD, the current playlist is replaced before
                            // PLAYLIST_EXPANDED is sent; this broadcast carries the playlist ID
                            // instead of a filename.
                            setCurrentPlaylist(expanded);

                            allDone.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());

                            sendBroadcast(allDone);
                        }

                        // The save runs after the expanded broadcast, so the status moves from
                        // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, expandedID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.stream.murotal.alquran.Podcast17063.PlaylistManager.action.SAVE".equals(action)) {
                // Setting SAVING here records the request even when savePlaylist rejects a missing
                // playlist or filename before setting it itself.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), i.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME"));
            } else if ("com.stream.murotal.alquran.Podcast17063.PlaylistManager.action.CANCEL".equals(action)) {
                // intentionally empty: cancelling is handled in onStartCommand()
            }
        }
    }

    // cancel requests are handled here, before the intent is queued for the worker thread

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // Marks the flag, the current storage and the builder as cancelled, then asks the service
        // to stop. The CANCEL intent still goes to super and is queued, where onHandleIntent
        // ignores it.
        if (intent != null && "com.stream.murotal.alquran.Podcast17063.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if (storage != null) {
                storage.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public void onDestroy() {
        // A storage in use while the status is SAVING is left alone; one in use for loading is
        // marked cancelled if it is pending or running.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }
}
