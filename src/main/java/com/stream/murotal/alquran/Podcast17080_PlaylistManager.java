/*
 * Loads, extends and saves one shared playlist in response to LOAD, EXPAND, SAVE and CANCEL
 * requests. The IntentService worker thread runs each request in turn, and each request ends in
 * one broadcast, such as PLAYLIST_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_NOT_LOADED
 * or ERROR. Every step is also committed to a private preferences file, which the static is*
 * helpers read back. The playlist lives in a static field, so EXPAND and SAVE act on the result of
 * the last successful LOAD or EXPAND. onStartCommand catches CANCEL on the main thread and flags
 * and cancels the running task before the request is queued.
 */
package com.stream.murotal.alquran;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE requests one at a time on a worker thread and reports each result by
 * broadcast. The status is kept in shared preferences so other components can poll it through
 * getStatus.
 */
public class Podcast17080_PlaylistManager extends IntentService {
	
	/**
	 * Storage task for the current load or save. It is volatile because the worker thread assigns
	 * it while the main thread reads and cancels it in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStorage store;
	/**
	 * Builder from the latest EXPAND, kept so that it can be cancelled and so the worker can check
	 * afterwards whether it was cancelled.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Static, so it survives between short-lived service instances and is visible through
	 * getCurrentPlaylist. Here only a successful LOAD or EXPAND replaces it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only when a CANCEL request arrives and never reset, so it holds for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Last status written by setStatus. broadcastError and the PLAYLIST_NOT_LOADED reply send its
	 * name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A constructor is required, and must call the super <code><a href="http://d.android.com/reference/android/app/IntentService.html#IntentService(java.lang.String)">IntentService(String)</a></code>
	 * constructor with a name for the worker thread.
	 */
	public Podcast17080_PlaylistManager() {
		super("Podcast17080_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when it is no older than maxAgeMillisecs, setting FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING on the way. Null means stale, missing, failed or
	 * cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist ret = null;
		store = new PlaylistStorage();
		if (store != null) {
			try {
				long lastModified;
				// Read before load, so the time spent reading the file does not add to the
				// computed age.
				long now = java.lang.System.currentTimeMillis();
				store.load(this, filename);
				// Returns without touching the status; the caller's cancel check then decides
				// whether CANCELLED_LOADING is reported.
				if (store.isCancelled() || store.isFailed()) {
					return null;
				}
				lastModified = now - store.timestamp;
				// A maxAge of zero or less accepts any age. Otherwise the age must be between 0
				// and maxAge: with maxAge 3600000 (one hour), a file written 30 minutes ago has an
				// age of 1800000 and is FRESH, while a future timestamp gives a negative age and
				// is STALE.
				if (maxAgeMillisecs <= 0L || (lastModified >=0L && lastModified <= maxAgeMillisecs)) {
					ret = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return ret;
	}
	
	/**
	 * Reads what setStatus committed, from the same preferences file and key. Before any write it
	 * returns UNKNOWN, and valueOf needs the stored text to be a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
			context.getSharedPreferences(
				"com.stream.murotal.alquran.Podcast17080.PlaylistManager",
				Activity.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String status = prefs.getString(
				"STATUS",
				PlaylistStatus.UNKNOWN.name());
			ret = PlaylistStatus.valueOf(status);
		}
		return ret;
	}
	
	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}
	
	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED, or sets ERROR_SAVING and broadcasts
	 * ERROR. A null playlist or a null or empty filename never reaches the write.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		boolean ok = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStorage(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					ok = true;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (ok) {
			setStatus(PlaylistStatus.SAVED);
			Intent replyIntent = new Intent();
			replyIntent.setAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_SAVED");
			replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
			replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(replyIntent);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The preferences name must match getStatus. commit blocks until written, which is acceptable
	 * on the worker thread.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		SharedPreferences prefs =
			getSharedPreferences(
				"com.stream.murotal.alquran.Podcast17080.PlaylistManager",
				Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Takes the status from the field, so setStatus must come first. The filename and playlist id
	 * extras are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent replyIntent = new Intent();
		replyIntent.setAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.ERROR");
		replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(replyIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Reads the persisted status, so it reports the last step the worker committed, even when
	 * called from another component.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// A save in progress is allowed to finish; only other storage tasks are marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
     * The <code>IntentService</code> calls the method from a worker thread, so it does not block the GUI. When the method finishes, the
     * service dies, so you don't have to clean up.
     */
	@Override
	protected void onHandleIntent(Intent workIntent) {
		
		String action;
		String filename;
		
		// A null intent has no action to run.
		if (workIntent == null) {
			return;
		}
		action = workIntent.getAction();
		if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			filename = workIntent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
			// Defaults to 86400000 ms, one day. Passing zero or less disables the age check.
			long maxAge = workIntent.getLongExtra(
				"com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS",
				86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// The cancel check runs before the null-playlist check, so a cancelled load sends
			// ERROR with CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
			if (cancelled ||
				(store != null && store.isCancelled()) ||
				(expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {
					// Notify any waiting activities that load has succeeded
					// and pass back an identifier for the playlist.
					Intent replyIntent = new Intent();
					replyIntent.setAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_LOADED");
					replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is stored before broadcasting, so receivers calling
					// getCurrentPlaylist see the loaded one.
					currentPlaylist = playlist;
					replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(replyIntent);
				}
			} else {
				// Notify any waiting activities that load has failed
				// and pass through the identifier for the playlist.
				Intent replyIntent = new Intent();
				replyIntent.setAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status set by loadPlaylist, such as STALE or NOT_FOUND, tells receivers why
				// the load gave nothing.
				replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());
				replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(replyIntent);
			}
		} else if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.action.EXPAND".equals(action)) {
			// EXPAND needs a playlist from an earlier LOAD or EXPAND, or one set through
			// setCurrentPlaylist; without one it fails at once.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist playlist = currentPlaylist;
			int filesResId;
			int captionsResId;
			int captionsHtmlResId;
			int orientationsResId;
			String playlistId;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			} else {
				playlistId = playlist.getId();
				// Each id must name a string-array resource. The default 0 names none, so all four
				// extras must be sent.
				filesResId = workIntent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", 0);
				captionsResId = workIntent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 0);
				captionsHtmlResId = workIntent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				orientationsResId = workIntent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				filename = workIntent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
				// Only the empty string is excluded. A null filename with the flag set still calls
				// savePlaylist, which reports ERROR_SAVING.
				boolean shouldSave =
					!"".equals(filename)
						&& workIntent.getBooleanExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					playlist = null;
					return;
				} else {
					if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The result keeps the id, title, description, image, author and
							// current tracks, and then adds the tracks built from the four
							// resource arrays.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(captionsResId);
								String[] descriptions = resources.getStringArray(captionsHtmlResId);
								String[] trackTypes = resources.getStringArray(orientationsResId);
								playlist =
									expander
										.setDescription(playlist.getDescription()).setImage(playlist.getImage()).
										setAuthor(playlist.getAuthor()).
										setTracks(playlist.getTracks()).
										addTracks(files, titles, descriptions, trackTypes).
										build(); 
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						playlist = null;
					}
				}
				
				// Checked before the null result, so a cancelled build reports CANCELLED_EXPANDING
				// rather than ERROR_EXPANDING.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				
				setStatus(PlaylistStatus.EXPANDED);
				
				if (playlist != null) {
					// Notify any waiting activities that expanding has succeeded and pass back an identifier for the playlist, if available.
					Intent replyIntent = new Intent();
					replyIntent.setAction("com.stream.murotal.alquran.Podcast17080.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The shared playlist is replaced before receivers are notified.
					currentPlaylist = playlist;
					replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
					sendBroadcast(replyIntent);
				}
				// The save runs after PLAYLIST_EXPANDED is sent, so a second broadcast,
				// PLAYLIST_SAVED or ERROR, follows.
				if (shouldSave) {
					savePlaylist(playlist, filename);
				}
			}
		} else if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.action.SAVE".equals(action)) {
			// Saves whatever the shared playlist holds now; with none, savePlaylist reports
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, workIntent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME"));
		} else if ("com.stream.murotal.alquran.Podcast17080.PlaylistManager.action.CANCEL".equals(action)) {
			// Handled below
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread before the request is queued, which lets a CANCEL stop a task
		// the worker is still running. stopSelf then ends the service after the worker returns.
		if (intent != null && "com.stream.murotal.alquran.Podcast17080.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
