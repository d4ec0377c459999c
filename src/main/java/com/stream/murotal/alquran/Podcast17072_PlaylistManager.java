/*
 * Handles load, expand and save requests for playlists, one at a time on an IntentService worker
 * thread, and announces each outcome with a broadcast prefixed by ACTION_BROADCAST. LOAD reads a
 * PlaylistStorage file and accepts it only when it is recent enough. EXPAND builds a new playlist
 * from the current one plus four string-array resources through PlaylistBuilder, then may save it.
 * SAVE writes the current playlist out. The static currentPlaylist links these steps; each status
 * goes through setStatus, which mirrors it into SharedPreferences for the static helpers, while a
 * CANCEL sets flags from onStartCommand that the worker checks between steps.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast17072_PlaylistManager extends IntentService {

	/**
	 * The SharedPreferences file for this manager contains the 17072 segment, so its STATUS entry
	 * is separate from Podcast17071_PlaylistManager's.
	 */
	private static final String PLAYLIST_MANAGER_STATUS = "com.stream.murotal.alquran.Podcast17072.PlaylistManager";
	private static final String PLAYLIST_MANAGER_STATUS_STATUS = "STATUS";
    /**
     * Action strings contain the 17072 segment and differ from the other manager's, so intents
     * must name this class's actions.
     */
    private static final String ACTION_EXPAND = "com.stream.murotal.alquran.Podcast17072.PlaylistManager.action.EXPAND";
	private static final String ACTION_LOAD = "com.stream.murotal.alquran.Podcast17072.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.stream.murotal.alquran.Podcast17072.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.stream.murotal.alquran.Podcast17072.PlaylistManager.action.CANCEL";
	private static final String ACTION_BROADCAST = "com.stream.murotal.alquran.Podcast17072.PlaylistManager.broadcast";

	/**
	 * The broadcast actions are ACTION_BROADCAST with a suffix such as ".PLAYLIST_LOADED"
	 * appended.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BROADCAST + ".PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BROADCAST + ".PLAYLIST_NOT_LOADED";
	/**
	 * The extra keys contain no 17072 segment, so they are identical across both managers.
	 */
	private static final String EXTRA_PLAYLIST_FILENAME = "com.stream.murotal.alquran.PlaylistManager.extra.FILENAME";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BROADCAST + ".PLAYLIST_EXPANDED";
	private static final String EXTRA_PLAYLIST_ID = "com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BROADCAST + ".PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_BROADCAST + ".ERROR";
    private static final String EXTRA_STATUS = "com.stream.murotal.alquran.PlaylistManager.extra.STATUS";

	/**
	 * IDs of four string-array resources that EXPAND reads and hands together to addTracks.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Marked volatile because the worker thread writes these fields while the main thread reads
	 * them in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * This value's name is copied into EXTRA_STATUS by broadcastError and the NOT_LOADED
	 * broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * A single static playlist shared by all instances, kept across service restarts within the
	 * same process.
	 */
	private static Playlist currentPlaylist;

	public Podcast17072_PlaylistManager() {
		// This name becomes the name of the worker thread.
		super("Podcast17072_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Yields the stored playlist only if it is no older than maxAgeMillis; otherwise it yields
	 * null and sets STALE, NOT_FOUND or ERROR_LOADING. Example: with a limit of 3600000 and a file
	 * saved 5400000 ms earlier, the result is STALE. A value of 0 or less skips the age check, and
	 * a negative age (a future timestamp) counts as stale. A cancelled or failed store leaves
	 * status at LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		long now;
		long age;
		store = new PlaylistStorage();
		if (store != null) {
			try {
				// The time is taken before reading, so slow I/O does not age the file.
				now = System.currentTimeMillis();
				store.load(this, filename);
				if (store.isCancelled() || store.isFailed()) {
					playlist = null;
				} else {
					age = now - store.timestamp;
					if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis))) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						playlist = null;
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return (playlist);
	}

    /**
     * Any Context can call this to learn the last persisted status. It defaults to UNKNOWN, and
     * valueOf throws IllegalArgumentException for stored text that is not an enum name.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        final PlaylistStatus defaultPlaylistStatus = PlaylistStatus.UNKNOWN;
        PlaylistStatus playlistStatus = defaultPlaylistStatus;
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PLAYLIST_MANAGER_STATUS, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(PLAYLIST_MANAGER_STATUS_STATUS)) {
                playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PLAYLIST_MANAGER_STATUS_STATUS, defaultPlaylistStatus.name()));
            }
        }
        return (playlistStatus);
    }

    static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Only a non-null playlist with a non-empty filename is written. Every other path, including
	 * an IOException, ends in ERROR_SAVING with an error broadcast, while success returns right
	 * after the SAVED broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStorage(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
                    {
                        final Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_SAVED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
                        sendBroadcast(intent);
                    }
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
        // A null filename is dropped from the broadcast inside broadcastError.
        broadcastError(filename, null);
	}

    /**
     * commit is synchronous, so the new status is on disk for readStatus before the next step
     * runs.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPreferences = getSharedPreferences(PLAYLIST_MANAGER_STATUS, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MANAGER_STATUS_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the status that is current at send time, so set the failure status before calling;
     * null arguments are not attached.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * The result depends only on the persisted status, so it shows the last status written rather
     * than whether work is running.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);

    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);
        return ((playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus playlistStatus = readStatus(context);
        return ((playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

	@Override
	public void onDestroy() {
		// A save in progress is spared on destroy so that the file is written completely; a load
		// or an expansion still running is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if ((store != null) && (store.isRunning() || store.isPending())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The worker thread processes queued intents one at a time, in the order they arrived.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		boolean saveAfterExpanding;
		String action;
		String filename;
		long maxAgeMillis;
		Resources resources;
		int filesResId;
		int titlesResId;
		int descriptionsResId;
		int trackTypesResId;
		String[] files;
		String[] titles;
		String[] descriptions;
		String[] trackTypes;
		String playlistId;
		Playlist source;
		Playlist playlist;
		if (intent != null) {
			action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
				// defaults to one day
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// An absent or empty filename fails before any storage access. A max-age extra of
				// 0 or less makes loadPlaylist accept any age.
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// This runs after the read, so a cancel that arrives while loading overrides a
					// successfully read playlist.
					if (cancelled || ((store != null) && (store.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
					} else if (playlist != null) {
						{
							final Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a successful load replaces currentPlaylist; on failure the
							// previous one is kept.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
							sendBroadcast(i);
						}
					} else {
						{
							final Intent i = new Intent();
							i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// This status is STALE, NOT_FOUND or ERROR_LOADING, or LOADING when
							// the store failed without an exception.
							i.putExtra(EXTRA_STATUS, status.name());
							i.putExtra(EXTRA_PLAYLIST_FILENAME, filename);
		                    sendBroadcast(i);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The expansion starts from currentPlaylist, which an earlier LOAD or
				// setCurrentPlaylist must have filled.
				source = currentPlaylist;
				if (source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
				} else {
					playlistId = source.getId();
					// Missing IDs become 0, and Resources.getStringArray throws NotFoundException
					// for an ID with no array, so all four must be provided.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_PLAYLIST_FILENAME);
					// An empty filename disables saving, but a null one does not, which leads
					// savePlaylist to ERROR_SAVING.
					saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A cancel seen before building returns straight away, so the result checks
					// below run only for expansions that were started.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						playlist = null;
						return;
					} else if ((resources = getResources()) != null) {
						// The new playlist takes its id, title, description, author and image from
						// source and its tracks from the arrays.
						expander = new PlaylistBuilder(source.getId(), source.getTitle());
						files = resources.getStringArray(filesResId);
						titles = resources.getStringArray(titlesResId);
						descriptions = resources.getStringArray(descriptionsResId);
						trackTypes = resources.getStringArray(trackTypesResId);
						playlist = expander.setDescription(source.getDescription())
								.setAuthor(source.getAuthor()).setImage(source.getImage()).addTracks(files, titles, descriptions, trackTypes).build();
					} else {
						playlist = null;
					}
					// A cancel during the build is detected here through the builder, because
					// onStartCommand cancels expander.
					if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							{
								final Intent i = new Intent();
								i.setAction(BROADCAST_PLAYLIST_EXPANDED);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// Replacing currentPlaylist before the broadcast means receivers
								// that read getCurrentPlaylist get the expanded one.
								currentPlaylist = playlist;
								i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(i);
							}
						}
						// Saving follows the EXPANDED broadcast, and its outcome status replaces
						// EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set even before savePlaylist validates its input, so
				// isSavingOrExpanding reports true immediately.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PLAYLIST_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * This is called on the main thread when each intent is delivered, before queueing, so a
	 * CANCEL can flag work the worker is running now.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// super still queues the CANCEL intent afterwards, and onHandleIntent takes no
				// action on it.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
