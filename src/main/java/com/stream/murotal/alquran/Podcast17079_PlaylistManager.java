/*
 * Loads, extends and saves one shared playlist in response to LOAD, EXPAND, SAVE and CANCEL
 * requests. Each request runs on the IntentService worker thread and ends in one broadcast, such
 * as PLAYLIST_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_NOT_LOADED or ERROR. Along the
 * way every step is committed to a private preferences file, which the static is* helpers read
 * back. The loaded or expanded playlist is kept in a static field, so EXPAND and SAVE act on
 * whatever the last successful LOAD or EXPAND produced. CANCEL is caught in onStartCommand on the
 * main thread, which flags and cancels the running task before the request is queued.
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
 * broadcast. The current status is also written to shared preferences, so other components can
 * poll it through getStatus.
 */
public class Podcast17079_PlaylistManager extends IntentService {
	
	/**
	 * Storage task of the current load or save. It is volatile because the worker thread assigns
	 * it while onStartCommand and onDestroy read and cancel it from the main thread.
	 */
	private volatile PlaylistStorage store;
	/**
	 * Builder from the latest EXPAND, kept so a CANCEL or onDestroy can stop it and so the worker
	 * can check afterwards whether it was cancelled.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Static, so it outlives each short-lived service instance and other components can read it
	 * through getCurrentPlaylist. Only a successful LOAD or EXPAND replaces it here.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by a CANCEL request and never cleared, so it stays true for the rest of this
	 * service instance.
	 */
	private volatile boolean cancelled;
	
	/**
	 * In-memory copy of the last status written by setStatus. broadcastError and the
	 * PLAYLIST_NOT_LOADED reply put its name in their extras.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * A constructor is required, and must call the super <code><a href="http://d.android.com/reference/android/app/IntentService.html#IntentService(java.lang.String)">IntentService(String)</a></code>
	 * constructor with a name for the worker thread.
	 */
	public Podcast17079_PlaylistManager() {
		super("Podcast17079_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only if it is no older than maxAgeMillisecs, and records FRESH,
	 * STALE, NOT_FOUND or ERROR_LOADING as it goes. A null result means stale, missing, failed or
	 * cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		
		Playlist ret = null;
		store = new PlaylistStorage();
		if (store != null) {
			try {
				long lastModified;
				// Taken before load, so the time spent reading the file does not count toward the
				// playlist's age.
				long now = java.lang.System.currentTimeMillis();
				store.load(this, filename);
				// This return leaves the status unchanged; the caller's cancel check then decides
				// whether CANCELLED_LOADING is reported.
				if (store.isCancelled() || store.isFailed()) {
					return null;
				}
				lastModified = now - store.timestamp;
				// A maxAge of zero or less accepts any age. Otherwise the age must lie between 0
				// and maxAge: with the default 86400000 ms (24 hours), a file written 25 hours ago
				// has an age of 90000000 and is reported STALE with no playlist. A timestamp in
				// the future gives a negative age and is also STALE.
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
	 * Reads the status that setStatus committed, from the same preferences file and key. It
	 * returns UNKNOWN if nothing was ever written, and valueOf requires the stored text to be a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
			context.getSharedPreferences(
				"com.stream.murotal.alquran.Podcast17079.PlaylistManager",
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
	 * Writes the playlist to the file and broadcasts PLAYLIST_SAVED, or sets ERROR_SAVING and
	 * broadcasts ERROR. A null playlist or a null or empty filename skips the write and goes
	 * straight to the error path.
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
			replyIntent.setAction("com.stream.murotal.alquran.Podcast17079.PlaylistManager.broadcast.PLAYLIST_SAVED");
			replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
			replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(replyIntent);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The preferences file name must match the one in getStatus. commit writes synchronously,
	 * which is acceptable on the worker thread.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		SharedPreferences prefs =
			getSharedPreferences(
				"com.stream.murotal.alquran.Podcast17079.PlaylistManager",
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
	 * Reads the status field rather than taking a parameter, so callers must call setStatus before
	 * this. Filename and playlist id are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent replyIntent = new Intent();
		replyIntent.setAction("com.stream.murotal.alquran.Podcast17079.PlaylistManager.broadcast.ERROR");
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
	 * Like the other two checks, this reads the persisted status, so it reflects the last step the
	 * worker committed, even from another component.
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
		
		// A running save is left to finish; only load tasks are marked cancelled on shutdown.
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
		
		// A null intent carries no action, so there is nothing to do.
		if (workIntent == null) {
			return;
		}
		action = workIntent.getAction();
		if ("com.stream.murotal.alquran.Podcast17079.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			filename = workIntent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
			// Defaults to 86400000 ms, one day; a value of zero or less turns the age check off.
			long maxAge = workIntent.getLongExtra(
				"com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS",
				86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// The cancel check comes before the null-playlist check, so a cancelled load reports
			// CANCELLED_LOADING through ERROR instead of PLAYLIST_NOT_LOADED.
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
					replyIntent.setAction("com.stream.murotal.alquran.Podcast17079.PlaylistManager.broadcast.PLAYLIST_LOADED");
					replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The playlist is stored before the broadcast is sent, so a receiver that
					// calls getCurrentPlaylist sees the new one.
					currentPlaylist = playlist;
					replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(replyIntent);
				}
			} else {
				// Notify any waiting activities that load has failed
				// and pass through the identifier for the playlist.
				Intent replyIntent = new Intent();
				replyIntent.setAction("com.stream.murotal.alquran.Podcast17079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The status here is the one set by loadPlaylist, for example STALE or NOT_FOUND,
				// which tells receivers why nothing was loaded.
				replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());
				replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(replyIntent);
			}
		} else if ("com.stream.murotal.alquran.Podcast17079.PlaylistManager.action.EXPAND".equals(action)) {
			// EXPAND works on the playlist from an earlier LOAD or EXPAND, or on one given through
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
				// extras are needed.
				filesResId = workIntent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", 0);
				captionsResId = workIntent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 0);
				captionsHtmlResId = workIntent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				orientationsResId = workIntent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				filename = workIntent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
				// The check is against the empty string only. A null filename with the flag set
				// still reaches savePlaylist, which then reports ERROR_SAVING.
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
							// The new playlist keeps the id, title, description, image, author and
							// existing tracks, and then gets the tracks built from the four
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
				
				// Cancellation is checked before the null result, so a cancelled build reports
				// CANCELLED_EXPANDING, not ERROR_EXPANDING.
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
					replyIntent.setAction("com.stream.murotal.alquran.Podcast17079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
					replyIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// As with LOAD, the shared playlist is replaced before receivers are told.
					currentPlaylist = playlist;
					replyIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
					sendBroadcast(replyIntent);
				}
				// The save runs after the PLAYLIST_EXPANDED broadcast, so receivers get that
				// broadcast and later a PLAYLIST_SAVED or ERROR broadcast.
				if (shouldSave) {
					savePlaylist(playlist, filename);
				}
			}
		} else if ("com.stream.murotal.alquran.Podcast17079.PlaylistManager.action.SAVE".equals(action)) {
			// Saves the shared playlist as it stands. If none exists, savePlaylist reports
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, workIntent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME"));
		} else if ("com.stream.murotal.alquran.Podcast17079.PlaylistManager.action.CANCEL".equals(action)) {
			// Handled below
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// This runs on the main thread before the request is queued, so a CANCEL can stop a task
		// the worker is still running. stopSelf ends the service once the worker finishes.
		if (intent != null && "com.stream.murotal.alquran.Podcast17079.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued, but onHandleIntent does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
