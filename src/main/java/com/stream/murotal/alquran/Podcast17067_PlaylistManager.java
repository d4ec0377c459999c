/*
 * Loads, expands and saves a playlist on an IntentService worker thread, choosing the work from
 * the intent's action string and reporting each outcome as a broadcast. The playlist that is
 * loaded or expanded is kept in the static currentPlaylist. A LOAD or a setCurrentPlaylist call
 * must therefore come before EXPAND, and SAVE writes whatever that field holds. Every status
 * change goes through setStatus, which updates the instance field and a private SharedPreferences
 * entry, so the static helpers can report progress from any context. A CANCEL intent is caught in
 * onStartCommand on the main thread; it raises a flag and cancels the running storage or builder
 * task, and the worker checks both afterwards.
 */
package com.stream.murotal.alquran;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17067_PlaylistManager extends IntentService {
	/**
	 * Static, so the playlist outlives this service instance and is shared with getCurrentPlaylist
	 * callers; it is replaced only after a successful load or expand, or through
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Mirrors the last value passed to setStatus; volatile because the worker thread writes it and
	 * onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Storage task of the latest load or save; onStartCommand and onDestroy mark it cancelled from
	 * the main thread while the worker may still be using it.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a CANCEL intent and never cleared in this instance, so once raised every later LOAD
	 * ends as CANCELLED_LOADING and every later EXPAND as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;
	
	public Podcast17067_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Podcast17067_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when the file loads without cancellation or failure and is
	 * fresh enough; otherwise it returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist pl = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// The clock is read before load, so the age is measured from the start of the
				// read.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled or failed load returns null without touching status, which then
				// stays LOADING as set by onHandleIntent.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long age = now - playlistFile.timestamp;
					// A maxAgeMillisecs of zero or less turns the check off. With 86400000, a file
					// stamped 90000000 ms ago gives age 90000000 > 86400000 and is STALE. A
					// negative age means a timestamp in the future and is also treated as stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return pl;
					}
					else {
						pl = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND; this catch must precede the IOException
				// one because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	
	/**
	 * Reads the status last committed by setStatus, so other components can see progress without
	 * holding the service. Returns UNKNOWN when nothing is stored yet; a stored name matching no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// This preferences name and the STATUS key must match the ones setStatus writes.
		SharedPreferences settings = context.getSharedPreferences("com.stream.murotal.alquran.Podcast17067.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				String storedStatusName = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				result = PlaylistStatus.valueOf(storedStatusName);
			}
		}
		return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes playlist under filename and broadcasts PLAYLIST_SAVED with the file name on success.
	 * A null playlist, a null or empty filename, or an IOException from save all fall through to
	 * ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				// Broadcast a PLAYLIST_SAVED event.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				// Save succeeded.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Save failed, something went wrong.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, (String)null);
	}
	
	/**
	 * The field is updated first because broadcastError and the PLAYLIST_NOT_LOADED broadcast read
	 * status.name() from it. commit writes synchronously, so a readStoredStatus call right after
	 * returns the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.stream.murotal.alquran.Podcast17067.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the field, so setStatus must run before this for the broadcast
	 * to carry the right reason; a null filename or playlistId leaves its extra out.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast an ERROR event.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Returns true if this playlist manager has a playlist expansion in progress.
	 * Reads the current status from persistent storage, and checks whether it
	 * is equal to PlaylistStatus.EXPANDING.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus storedStatus = readStoredStatus(context);
		return (storedStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if this playlist manager has a load or expand operation in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus storedStatus = readStoredStatus(context);
		return (storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns true if this playlist manager has a save or expand operation in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus storedStatus = readStoredStatus(context);
		return (storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel PlaylistStorage and PlaylistBuilder.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread one intent at a time, so LOAD, EXPAND and SAVE never overlap here;
	 * only onStartCommand and onDestroy touch the shared fields concurrently.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Execute the requested task
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.action.LOAD".equals(action)) {
				// Request a PlaylistStatus.LOADING status update.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
				// Without a MAX_AGE_MILLISECS extra the limit is 86400000 ms, that is 24 hours;
				// zero or a negative value accepts any age.
				final long maxAgeMillisecs = intent.getLongExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					// File name not null or empty.
					Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation wins over a result: a playlist returned just before CANCEL
					// arrived is dropped and currentPlaylist is left unchanged.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, (String)null);
					}
					else if (pl != null) {
						// Playlist loaded successfully.
						if (pl != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// pl is null here and status names the cause: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING when the storage failed without
						// throwing.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				}
				else {
					// Filename was null or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String)null);
				}
			}
			else if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.action.EXPAND".equals(action)) {
				// Request a PlaylistStatus.EXPANDING status update.
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds on the playlist currently held; with none, it ends as
				// ERROR_EXPANDING with neither FILENAME nor PLAYLIST_ID in the broadcast.
				final Playlist skeletalPlaylist = currentPlaylist;
				if (skeletalPlaylist != null) {
					// The current playlist is not null.
					Playlist pl = null;
					final String playlistId = skeletalPlaylist.getId();
					// A missing ID extra defaults to 0, which getStringArray cannot resolve,
					// throwing Resources.NotFoundException, so callers must supply all four array
					// IDs.
					final int filesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
					// An empty filename forces no save; a missing one reads as null, passes this
					// test, and then makes savePlaylist report ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// Checked before the builder is created, so an instance already cancelled
					// skips reading resources.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, skeletalPlaylist.getId());
						return;
					}
					else if (skeletalPlaylist != null) {
						// The current playlist is not null.
						Resources res = getResources();
						if (res != null) {
							// Create a PlaylistBuilder.
							expander = new PlaylistBuilder(skeletalPlaylist.getId(), skeletalPlaylist.getTitle());
							if (expander != null) {
								// Get the resources and populate the expander with track metadata.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								pl = expander
								.addTracks(files, titles, descriptions, trackTypes)
								// Build the playlist.
								.build();
							}
						}
					}
					// A builder cancelled during the build gives CANCELLED_EXPANDING even if a
					// playlist came back; otherwise a null pl means ERROR_EXPANDING.
					if (expander == null || !expander.isCancelled()) {
						if (pl != null) {
							// Expanded playlist created successfully
							setStatus(PlaylistStatus.EXPANDED);
							if (pl != null) {
								// Broadcast a PLAYLIST_EXPANDED event.
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17067.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the skeletal one, so later SAVE
								// requests and getCurrentPlaylist callers see the full track list.
								currentPlaylist = pl;
								broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", pl.getId());
								sendBroadcast(broadcastIntent);
							}
							// Saving follows the PLAYLIST_EXPANDED broadcast, so receivers get
							// that first and then PLAYLIST_SAVED or ERROR.
							if (saveAfterExpanding) {
								savePlaylist(pl, filename);
							}
							// Playlist successfully expanded.
							return;
						}
						// Something went wrong. Set Status to ERROR_EXPANDING.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String)null, playlistId);
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String)null, playlistId);
					}

				}
				else {
					// No current playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String)null, (String)null);
				}
			}
			else if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; when it is null, savePlaylist moves status
				// from SAVING to ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.stream.murotal.alquran.Podcast17067.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null && "com.stream.murotal.alquran.Podcast17067.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
    		cancelled = true;
    		if (playlistFile != null) {
    			playlistFile.state = TaskState.CANCELLED;
    		}
    		if (expander != null) {
    			expander.cancel();
    		}
    		// The CANCEL intent is still handed to super below and queued, where onHandleIntent
    		// does nothing with it.
    		stopSelf();
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
}
