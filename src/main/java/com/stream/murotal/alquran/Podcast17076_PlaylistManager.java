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
 * IntentService that loads, expands and saves the shared current playlist one request at a time on
 * its worker thread. Each step is written to SharedPreferences as a PlaylistStatus name and also
 * announced by broadcast, so components started later can still read the last recorded step
 * through readStatus.
 */
public class Podcast17076_PlaylistManager extends IntentService {
	// Static, immutable public interface
	/** Name of the playlist manager object, matches the name of this Java class */ 
	public static final String PLAYLIST_NAME = "Podcast17076_PlaylistManager";
	private static final String DEFAULT_PACKAGE = "com.stream.murotal.alquran";
	private static final String DEFAULT_PLAYLIST_PACKAGE = DEFAULT_PACKAGE + ".Podcast17076.PlaylistManager"; 
	private static final String DEFAULT_ACTION_PACKAGE = DEFAULT_PLAYLIST_PACKAGE + ".action";
	/**
	 * Unlike actions, broadcasts and the preferences namespace, extra keys carry no class-specific
	 * segment, so both playlist manager classes use identical extra names.
	 */
	private static final String DEFAULT_EXTRA_PACKAGE = DEFAULT_PACKAGE + "." + "PlaylistManager.extra";
	// Allows clients to learn what the current playlist is (as opposed to its state)
	private static Playlist currentPlaylist;
	// Actions this IntentService handles
	/** Expand the current playlist and optionally save it to a file */
	public static final String ACTION_EXPAND = DEFAULT_ACTION_PACKAGE + ".EXPAND";
	/** Load a playlist from a file */
	public static final String ACTION_LOAD = DEFAULT_ACTION_PACKAGE + ".LOAD";
	/** Save the current playlist to a file */
	public static final String ACTION_SAVE = DEFAULT_ACTION_PACKAGE + ".SAVE";
	/** Stop whatever's going on now */
	public static final String ACTION_CANCEL = DEFAULT_ACTION_PACKAGE + ".CANCEL";
	// Extras in intents and broadcasts that reference Android resources by ID
	/** Id of the string array resource containing filenames for tracks */
	public static final String EXTRA_FILES_RES_ID = DEFAULT_EXTRA_PACKAGE + ".FILES_RES_ID";
	/** Id of the string array resource containing titles for tracks */
	public static final String EXTRA_TITLES_RES_ID = DEFAULT_EXTRA_PACKAGE + ".TITLES_RES_ID";
	/** Id of the string array resource containing verbose descriptions for tracks */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = DEFAULT_EXTRA_PACKAGE + ".DESCRIPTIONS_RES_ID";
	/** Id of the string array resource containing track types for tracks */
	public static final String EXTRA_TRACK_TYPES_RES_ID = DEFAULT_EXTRA_PACKAGE + ".TRACK_TYPES_RES_ID";
	/** Filename to load the playlist from or store it to */
	public static final String EXTRA_FILENAME = DEFAULT_EXTRA_PACKAGE + ".FILENAME";
	/** Playlist ID of a playlist someone's asking about */
	public static final String EXTRA_PLAYLIST_ID = DEFAULT_EXTRA_PACKAGE + ".PLAYLIST_ID";
	/** Maximum age in milliseconds; older files are ignored */
	public static final String EXTRA_MAX_AGE_MILLISECS = DEFAULT_EXTRA_PACKAGE + ".MAX_AGE_MILLISECS";
	/** Save the playlist to disk after expanding it? */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = DEFAULT_EXTRA_PACKAGE + ".SAVE_AFTER_EXPANDING";
	/** A value from PlaylistStatus */
	public static final String EXTRA_STATUS = DEFAULT_EXTRA_PACKAGE + ".STATUS";
	// Broadcasts used to indicate state changes
	/** A playlist has been saved */
	public static final String BROADCAST_PLAYLIST_SAVED = DEFAULT_PLAYLIST_PACKAGE + ".broadcast.PLAYLIST_SAVED";
	/** A playlist has been expanded */
	public static final String BROADCAST_PLAYLIST_EXPANDED = DEFAULT_PLAYLIST_PACKAGE + ".broadcast.PLAYLIST_EXPANDED"; 
	/** An existing playlist has been loaded into memory */
	public static final String BROADCAST_PLAYLIST_LOADED = DEFAULT_PLAYLIST_PACKAGE + ".broadcast.PLAYLIST_LOADED";
	/** A playlist couldn't be loaded into memory */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = DEFAULT_PLAYLIST_PACKAGE + ".broadcast.PLAYLIST_NOT_LOADED"; 
	/** An error occurred or a task was cancelled */
	public static final String BROADCAST_ERROR = DEFAULT_PLAYLIST_PACKAGE + ".broadcast.ERROR";
	// Non-public
	private static final String DEFAULT_PREFS_NAMESPACE = DEFAULT_PACKAGE + ".Podcast17076.PlaylistManager";
	/**
	 * Stored as an enum constant name; renaming a PlaylistStatus constant makes a previously
	 * stored value unreadable by readStatus.
	 */
	private static final String DEFAULT_PREFS_KEY_STATUS = "STATUS";
	public Podcast17076_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(PLAYLIST_NAME);
	}

	// Allow clients to get and set the current playlist
	/**
	 * Returns the current playlist.
	 * @return Current playlist, or null if there is none
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Replaces the current playlist.
	 * @param playlist New current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the playlist outlives any one service instance for as long as the process
		// lives.
		currentPlaylist = playlist;
	}

	// Internal non-public stuff
	/** Current status of the playlist manager */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/** Task that expands the playlist from static configuration arrays */ 
	private volatile PlaylistBuilder playlistExpander;
	/** Task that saves and loads playlists to/from disk */
	private volatile PlaylistStorage playlistStore;
	/** Set to true once a cancel request arrives */
	private volatile boolean isCancelled;

	// Disk storage
	/**
	 * Loads a playlist from disk, if possible.
	 * 
	 * @param filename Filename
	 * @param maxAgeMilliseconds Files older than this won't be loaded
	 * @return Playlist, or null if a problem occurred while loading it
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist result = null;
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) try {
			// Captured before loading so the time spent reading the file is not counted toward the
			// file's age.
			long now = System.currentTimeMillis();
			// If the store ends cancelled or failed without throwing, no status is set here and
			// the caller's LOADING remains.
			playlistStore.load(this, filename);
			if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
				// Loaded, so check its age too
				long age = now - playlistStore.timestamp;
				// A non-positive maximum disables the age check. With the default one-day limit,
				// 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE and null is returned; a
				// timestamp ahead of now gives a negative age and is also STALE.
				if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
					// Too old (a timestamp in the future counts as stale)
					setStatus(PlaylistStatus.STALE);
				} else {
					// Young enough or no maximum age set
					result = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException fnf) {
			// FileNotFoundException is an IOException subclass, so this catch must stay ahead of
			// the general one to be reached.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}

	/**
	 * Saves playlist to file.
	 *  
	 * @param playlist Playlist to save on disk
	 * @param filename Filename to use
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				if (false) {
					throw (IOException) null;
				}
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				// Returning here keeps the success path from falling through to the error
				// reporting below, which is reached only on invalid input or an IOException.
				return;
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	// Internal helper methods
	/**
	 * Sets status and stores it so clients can see in the future even if they
	 * start after this happens.
	 * 
	 * @param newStatus New status
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(DEFAULT_PREFS_NAMESPACE, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(DEFAULT_PREFS_KEY_STATUS, newStatus.name());
				// commit() writes synchronously, so the value is stored before the next step; this
				// runs on the worker thread, where blocking does not stall the UI.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts errors and attaches details.
	 * 
	 * @param filename Filename if a load or save error, or null if not
	 * @param playlistId Playlist Id if an expansion error, or null if not
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status field, so callers must call setStatus before broadcastError.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Checks the status persisted in shared preferences.
	 * 
	 * @param contextWrapper Context instance used to retrieve preferences
	 * @return True if playlist is being expanded, or false if unknown or in any other state
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the status persisted in shared preferences.
	 * 
	 * @param contextWrapper Context instance used to retrieve preferences
	 * @return True if playlist is being loaded or expanded, or false if unknown or in any other state
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the status persisted in shared preferences.
	 * 
	 * @param contextWrapper Context instance used to retrieve preferences
	 * @return True if playlist is being saved or expanded, or false if unknown or in any other state
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns the persisted status from Shared Preferences
	 * @param contextWrapper A Context instance (*not* checked)
	 * @return Status if found in Shared Preferences, or unknown if not
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;  // Default
		// contextWrapper must be non-null. Any context of this app reads the same preferences
		// file, so the result is the last status any instance recorded, including an in-progress
		// value if the process ended mid-task.
		SharedPreferences prefs = contextWrapper.getSharedPreferences(DEFAULT_PREFS_NAMESPACE, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(DEFAULT_PREFS_KEY_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored text is not a current
			// PlaylistStatus constant name.
			result = PlaylistStatus.valueOf(prefs.getString(DEFAULT_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Don't interrupt a save in progress
		if (status != PlaylistStatus.SAVING) {
			// Runs after the queue empties and after a cancel's stopSelf; the store is only
			// cancelled when no save is underway.
			if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Handles load, expand and save requests.
	 *  
	 * @param intent Object encapsulating all the data about requests.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load this filename
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default 1000*60*60*24 = 86,400,000 ms, one day; the product fits in an int
				// before being widened to long.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {
					Playlist loaded = loadPlaylist(filename, maxAge);
					// isCancelled is only ever set to true, so after a cancel every later load
					// handled by this instance reports CANCELLED_LOADING.
					if (isCancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loaded != null) {
						// Success loading. Store in memory and indicate we got it.
						if (loaded != null) {
							// currentPlaylist is replaced before sendBroadcast, so receivers
							// calling getCurrentPlaylist see the loaded playlist.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Update our record of what's in memory
							currentPlaylist = loaded;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// On load failure, push a not-loaded event
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why: STALE, NOT_FOUND, ERROR_LOADING, or
						// LOADING when the store failed without throwing.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The current playlist gets expanded
				Playlist current = currentPlaylist;
				// current is a snapshot, so a concurrent setCurrentPlaylist cannot change which
				// playlist is expanded partway through.
				Playlist expanded = null;
				String playlistId = null;
				if (current != null) {
					// Get parameters we need for expansion
					playlistId = current.getId();
					// All four IDs must name string-array resources; the default 0 is not a valid
					// resource ID and getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes this check; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// Expand 
					if (isCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
						return;
					} else if (current != null) {
						Resources r = getResources();
						if (r != null) {
							// The expanded playlist keeps the current id and title; existing
							// tracks are copied first and the resource tracks are appended after
							// them.
							playlistExpander = new PlaylistBuilder(current.getId(), current.getTitle());
							if (playlistExpander != null) {
								String[] files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] trackTypes = r.getStringArray(trackTypesResId);
								// Copy the current playlist and add the tracks from the resource arrays
								expanded = playlistExpander.setDescription(current.getDescription())
										.setTracks(current.getTracks())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A cancel that reached the builder during build wins over any result it
					// returned.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							// currentPlaylist is replaced before the broadcast so receivers see
							// the expanded playlist.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Update our record of what's in memory
							currentPlaylist = expanded;
							String expandedId = expanded.getId();
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedId);
							sendBroadcast(broadcastIntent);
						}
						// Saving happens after EXPANDED is announced; savePlaylist sends its own
						// SAVED or ERROR broadcast.
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no current playlist to expand, so the error carries no playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save the current playlist to the given filename
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again itself and reports ERROR_SAVING for a null
				// playlist or missing filename.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, before it is queued, so a cancel can
		// reach a task onHandleIntent is still running.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// isCancelled is checked by onHandleIntent()
			isCancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// stopSelf() without a start id stops the service regardless of other queued requests,
			// so intents not yet handled are dropped.
			stopSelf();
		}
		// The CANCEL intent is still queued; onHandleIntent takes no action for it.
		return super.onStartCommand(intent, flags, startId);
	}

}
