/*
 * Runs playlist load, expand and save jobs in the background and reports each outcome by
 * broadcast. Its actions, broadcasts and preference file are named for Podcast17074, while its
 * extra keys use the shared PlaylistManager prefix. LOAD keeps a stored playlist only if it is
 * recent enough. EXPAND appends tracks from four string-array resources to the current playlist,
 * and SAVE writes the current playlist to a file. The static current playlist links these jobs,
 * and each step records a status in a field and in private preferences that the static helpers
 * read.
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

/**
 * An IntentService hands started intents one at a time to onHandleIntent on a worker thread. A
 * CANCEL intent is also acted on at once in onStartCommand.
 */
public class Podcast17074_PlaylistManager extends IntentService {

    /**
     * Storage task of the latest load or save. It is volatile because the main thread marks it
     * cancelled while the worker thread uses it.
     */
    private volatile PlaylistStorage fileTask;
    /**
     * Builder of the latest EXPAND, kept so a CANCEL or onDestroy on the main thread can stop it.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Last status set by setStatus. broadcastError and the NOT_LOADED broadcast read it, so it
     * must be set before they run.
     */
    private volatile PlaylistStatus status;
    /**
     * Set by a CANCEL intent and stays true for the life of this service instance; it is checked
     * after a load and before an expansion.
     */
    private volatile boolean cancelled;

    /**
     * Playlist shared by LOAD, EXPAND and SAVE. Being static, it outlives service instances and is
     * replaced only by a successful load, a successful expansion or setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the status last committed by setStatus, or UNKNOWN when none is stored. The stored
     * string must be a PlaylistStatus constant name, or valueOf throws IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.stream.murotal.alquran.Podcast17074.PlaylistManager",
				Context.MODE_PRIVATE);
        if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
        return status;
    }

    /**
     * IntentService needs a name for its worker thread. The initial UNKNOWN status is kept in
     * memory only.
     */
    public Podcast17074_PlaylistManager() {
        super("Podcast17074_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before queuing, so a CANCEL reaches a job already running in
        // onHandleIntent rather than waiting behind it.
        if (intent != null) {
            if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (fileTask != null) {
					// The load path checks isCancelled afterwards and reports CANCELLED_LOADING
					// instead of the playlist.
					fileTask.state = TaskState.CANCELLED;
				}
                if (expander != null) {
					expander.cancel();
				}
                // super.onStartCommand still queues this CANCEL, and its branch in onHandleIntent
                // does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed first so isLoadingOrExpanding reports true during the read.
                // A successful load ends as FRESH, set in loadPlaylist.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, or 24 hours. Zero or a negative value
                // turns off the age check.
                final long maxAgeInMillis = intent.getLongExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if ((filename != null) && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
					// A cancellation wins over a result: a loaded playlist is discarded, and
					// currentPlaylist keeps its old value.
					final boolean fileTaskCancelled = (fileTask != null) && fileTask.isCancelled();
					final boolean expanderCancelled = (expander != null) && expander.isCancelled();
					if (cancelled || fileTaskCancelled || expanderCancelled) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so a receiver calling
							// getCurrentPlaylist sees the new playlist.
							Podcast17074_PlaylistManager.currentPlaylist = playlist;
							broadcast.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						// No playlist means a stale, missing, unreadable or failed file. The
						// status left by loadPlaylist (STALE, NOT_FOUND, ERROR_LOADING, or still
						// LOADING) goes in the extra.
						Intent broadcast = new Intent();
						broadcast.setAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
                else {
                    // A null or empty filename fails before any file access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist already shared by LOAD or setCurrentPlaylist. Without
                // one, it ends in ERROR_EXPANDING with no playlist id.
                Playlist basePlaylist = Podcast17074_PlaylistManager.currentPlaylist;
                Playlist expandedPlaylist = null;
                String playlistId = null;
                if (basePlaylist != null) {
					playlistId = basePlaylist.getId();
					// The four array IDs default to 0, which names no resource, so callers must
					// supply all of them for getStringArray to succeed.
					final int filesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
					// A null filename passes this check. If saving is requested, savePlaylist then
					// rejects it with ERROR_SAVING after EXPANDED has been broadcast.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					// A CANCEL received earlier stops the job before any builder exists.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					}
					else if (basePlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getTitle());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The new playlist takes the base's id, title, description,
								// author, image and tracks, then adds tracks from the four
								// parallel arrays.
								expandedPlaylist = expander.setDescription(basePlaylist.getDescription())
														   .setAuthor(basePlaylist.getAuthor())
														   .setImage(basePlaylist.getImage())
														   .setTracks(basePlaylist.getTracks())
														   .addTracks(files,
															    titles,
															    descriptions,
															    trackTypes)
														   .build();
							}
						}
					}
					// Checked after build, so a cancel arriving mid-build yields
					// CANCELLED_EXPANDING and the result is dropped.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						// EXPANDED is set before any requested save, which then moves the status
						// to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before sending, so receivers of PLAYLIST_EXPANDED read the
							// expanded playlist.
							Podcast17074_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						// Reached when resources were unavailable or build returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the playlist shared at this moment. If there is none, the result is
                // ERROR_SAVING.
                final Playlist playlist = Podcast17074_PlaylistManager.currentPlaylist;
                final String filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.stream.murotal.alquran.Podcast17074.PlaylistManager.action.CANCEL".equals(action)) {
            }
        }
    }

    /**
     * Returns the loaded playlist only when the task was neither cancelled nor failed and the data
     * is young enough. Otherwise it returns null, with the status showing why.
     */
    private Playlist loadPlaylist(String filename, final long maxAgeInMillis) {
        Playlist playlist = null;
        fileTask = new PlaylistStorage();
        if (fileTask != null) {
            try {
                // now is read before loading, so age counts from when loading began.
                final long now = System.currentTimeMillis();
                fileTask.load(this, filename);
                // A cancelled or failed task that did not throw sets no status here, leaving
                // LOADING.
                if (!fileTask.isCancelled() && !fileTask.isFailed()) {
                    final long age = now - fileTask.timestamp;
                    // age > -1 rejects future timestamps. With maxAge 86400000, data 3600000 ms
                    // old is FRESH and data 90000000 ms old is STALE; maxAge 0 accepts any age.
                    if (maxAgeInMillis <= 0 || (age > -1 && age <= maxAgeInMillis)) {
                        playlist = fileTask.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
						setStatus(PlaylistStatus.STALE);
					}
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so it is caught first to give NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename fails with ERROR_SAVING before storage is
     * touched. Otherwise it writes the playlist and broadcasts PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        final boolean playlistOK = (playlist != null);
        final boolean filenameOK = (filename != null) && ! "".equals(filename);
        if (!playlistOK || !filenameOK) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces fileTask, so onDestroy and CANCEL now act on this save task.
            fileTask = new PlaylistStorage(playlist);
            if (fileTask != null) {
                try {
                    fileTask.save(this, filename);
                    // SAVED is committed before the broadcast, so polling receivers already see
                    // it.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the field and persists the same value. commit() is synchronous, so readStatus elsewhere
     * sees the new status once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.stream.murotal.alquran.Podcast17074.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", newStatus.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Carries the current status, so callers set the failure status first. FILENAME and
     * PLAYLIST_ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.stream.murotal.alquran.Podcast17074.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
			broadcast.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
		}
        if (playlistId != null) {
			broadcast.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
        sendBroadcast(broadcast);
    }

    /**
     * These helpers read the persisted status, not the field, so any component with a
     * ContextWrapper can poll without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onDestroy() {
        // A save in progress is allowed to finish; only a pending or running load task is marked
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
                fileTask.state = TaskState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

}
