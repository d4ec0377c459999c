/*
 * Handles playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome by broadcast. Every step records a PlaylistStatus in a field and in
 * SharedPreferences, which static helpers read to report progress. Loading goes through
 * PlaylistStorage with a maximum-age check. Expanding rebuilds the static current playlist with
 * tracks from string-array resources through PlaylistBuilder, optionally followed by a save. A
 * load or setCurrentPlaylist must supply that playlist first. Cancel requests are handled on the
 * main thread in onStartCommand, which flags the running storage or builder task.
 */
package com.stream.murotal.alquran;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast17066_PlaylistManager extends IntentService {
	/**
	 * Only onStartCommand sets this, and nothing resets it, so after a cancel every later load or
	 * expand in this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Most recent status from setStatus; error and not-loaded broadcasts send its name as
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The tasks of the current request, kept so the main thread can cancel them; volatile because
	 * the worker thread swaps them.
	 */
	private volatile PlaylistStorage playlistStore;
	private volatile PlaylistBuilder playlistExpander;
	/**
	 * Static, so it is shared by every instance: the result of the last successful load or expand,
	 * and the input to expand and save.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Request actions; cancel is acted on in onStartCommand, not in onHandleIntent.
	 */
	public static final String ACTION_LOAD = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Sent on every failure path, with the failing status in EXTRA_STATUS.
	 */
	public static final String BROADCAST_ERROR = "com.stream.murotal.alquran.Podcast17066.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_FILENAME = "com.stream.murotal.alquran.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.stream.murotal.alquran.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Private SharedPreferences file that stores the status name under PREF_KEY_STATUS.
	 */
	public static final String PREFS_PLAYLIST_MANAGER_PREFIX = "com.stream.murotal.alquran.Podcast17066.PlaylistManager";
	public static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * The name is given to the IntentService worker thread.
	 */
	public Podcast17066_PlaylistManager() {
		super("Podcast17066_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Produces a playlist only if the store loaded without failure or cancellation and the data is
	 * no older than maxAgeMillisecs. Otherwise it returns null, leaving status STALE, NOT_FOUND,
	 * ERROR_LOADING, or unchanged when the store fails or is cancelled without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) {
			try {
				// Taken before the load so the age excludes the time spent reading.
				long currTimeMillisecs = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (playlistStore.isCancelled() == false && playlistStore.isFailed() == false) {
					long staleness = currTimeMillisecs - playlistStore.timestamp;
					// Zero or negative maxAgeMillisecs disables the check; a future timestamp
					// gives a negative age and counts as stale. Example: maxAge 3,600,000 and a
					// file saved 30 minutes ago gives an age of 1,800,000, so the playlist is
					// kept.
					if (maxAgeMillisecs > 0 && (staleness < 0 || staleness > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// FRESH doubles as the final status of a successful load.
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnf) {
				// This catch must precede the IOException one, or a missing file would be reported
				// as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Lets any context read the status persisted by setStatus; UNKNOWN when the key is absent.
	 * valueOf throws IllegalArgumentException for text that names no constant.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER_PREFIX, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Supplies the playlist that a later expand or save starts from.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Null playlist or null or empty filename ends in ERROR_SAVING plus an error broadcast.
	 * Otherwise a new PlaylistStorage writes it, then SAVED and a broadcast with the filename
	 * follow, or ERROR_SAVING on IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Set before writing, so onDestroy does not cancel this store mid-save.
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Field and preference change together; commit is synchronous, so readStoredStatus sees the
	 * new value once this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER_PREFIX, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name, so callers must set the failure status first; null filename
	 * or playlist ID are simply left out.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Static checks over readStoredStatus, usable from any component without binding to the
	 * service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStoredStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStoredStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels unfinished storage or builder work on teardown; a store is left alone while status
	 * is SAVING so the write can complete.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Worker-thread handler; IntentService delivers intents here one at a time, in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Written before the filename check, so LOADING is visible even for a request
				// about to fail.
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Falls back to AlarmManager.INTERVAL_DAY (24 hours in milliseconds) when the
				// extra is missing.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY); // Default 24 hrs
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Any cancel flag overrides the load result; a playlist loaded just before a
					// cancel is discarded and currentPlaylist is left as it was.
					if (cancelled ||
						playlistStore != null && playlistStore.isCancelled() ||
						playlistExpander != null && playlistExpander.isCancelled()) { // Cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) { // Loaded OK
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so receivers reading getCurrentPlaylist get
							// the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else { // Stale, not found or failed to load
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Status comes from loadPlaylist (STALE, NOT_FOUND, ERROR_LOADING), or
						// stays LOADING if the store failed without an exception.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				String playlistID = null;
				// A single read of the static field keeps the base fixed for the whole expansion.
				Playlist priorPlaylist = currentPlaylist;
				if (priorPlaylist != null) {
					playlistID = priorPlaylist.getId();
					// Missing extras give resource ID 0, which getStringArray rejects with
					// Resources.NotFoundException.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving; a null one does not, and savePlaylist
					// then fails it with ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) { // Cancelled before expanding started
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, priorPlaylist.getId());
						// Returning here skips the outcome checks below, so the cancel is reported
						// only once.
						return;
					} else if (priorPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Starts from the prior ID and title, copies description and tracks,
							// then appends the tracks from the four parallel arrays.
							playlistExpander = new PlaylistBuilder(priorPlaylist.getId(), priorPlaylist.getTitle());
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);
								playlist = playlistExpander.setDescription(priorPlaylist.getDescription()).
										   setTracks(priorPlaylist.getTracks()).
										   addTracks(files, titles, descriptions, trackTypes).
										   build();
							}
						}
					}
					// Only a cancel that arrives during the build reaches this branch.
					if (playlistExpander != null && playlistExpander.isCancelled()) { // Cancelled during expanding
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else if (playlist != null) { // Expanded OK
						// The optional save afterwards replaces EXPANDED with SAVING and then
						// SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else { // Unknown error
						// Reached when getResources returned null or build produced nothing.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else { // No current playlist
					// Without a current playlist there is nothing to expand; playlistID is null,
					// so no ID is broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist repeats SAVING and broadcasts its own result.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// No action, handled in onStartCommand
			}
		}
	}

	/**
	 * Called on the main thread before queueing, so a cancel takes effect while earlier work is
	 * still running; other actions just pass through.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					// The store is marked cancelled through its state field directly.
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Ends the service, and onDestroy then cancels any builder still pending or
				// running.
				stopSelf();
			}
		}
		// Still queues the cancel intent, which onHandleIntent then ignores.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
