/*
 * Handles queued load, expand and save requests for a single playlist on a background worker
 * thread. The result is held in a static currentPlaylist that other components read and replace
 * through the static accessors. Every step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so the static is* checks can report progress from any Context. Each outcome
 * is announced by a broadcast carrying the filename, status or playlist id as extras. EXPAND works
 * on whatever currentPlaylist holds, so a LOAD or setCurrentPlaylist must come first, and it can
 * end by saving the new playlist. A CANCEL intent is caught in onStartCommand, which flags the
 * running storage or builder task and stops the service.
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

public class Podcast17059_PlaylistManager extends IntentService {

	//
	// static fields
	//        
	
    private static Playlist currentPlaylist = null;
    
	//
	// instance variables
	//

	private volatile PlaylistBuilder expander;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel these tasks
	 * while onHandleIntent is running them on the worker thread.
	 */
	private volatile PlaylistStorage playlistFile;
	/**
	 * Mirrors the last value passed to setStatus; onDestroy and every outgoing status extra read
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared here, so from then on this instance
	 * reports every load or expand as cancelled.
	 */
	private volatile boolean cancelled;
	
	//
	// constructors
	//

	public Podcast17059_PlaylistManager() {
		// The name given to super names the IntentService worker thread.
		super("Podcast17059_PlaylistManager");
	}

	//
	// access methods
	//
	
	static Playlist getCurrentPlaylist() {
		// currentPlaylist is shared by every instance and by callers of these accessors; it holds
		// the last playlist loaded, expanded or set, and is the input to EXPAND and SAVE.
		return currentPlaylist;
	}

	/**
	 * Reads filename through a new PlaylistStorage kept in playlistFile, so a CANCEL can reach it.
	 * The playlist is accepted only when its stored timestamp is no older than maxAgeMillis, and a
	 * value of zero or less turns the age check off. Returns null for stale, missing, unreadable,
	 * cancelled or failed files. After a cancelled or failed load, status is left unchanged and
	 * stays LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist loadedPlaylist = null;

		this.playlistFile = new PlaylistStorage();
		if (this.playlistFile != null) {
			try {
				// load playlist from file and check its age
				final long currentTime = System.currentTimeMillis();
				this.playlistFile.load(this, filename);
				if (!this.playlistFile.isCancelled() && !this.playlistFile.isFailed()) {
					// With the default one-day limit of 86400000 ms, a file stamped 3600000 ms
					// before currentTime has age 3600000 and is FRESH. One stamped 90000000 ms
					// earlier is STALE, and so is one stamped after currentTime, because its age
					// is negative. currentTime is read before load, so the age counts from when
					// loading began.
					final long age = currentTime - this.playlistFile.timestamp;
					if ((maxAgeMillis <= 0L) || ((age >= 0L) && (age <= maxAgeMillis))) {
						loadedPlaylist = this.playlistFile.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e1) {
				// FileNotFoundException is caught ahead of its parent IOException, so a missing
				// file is recorded as NOT_FOUND rather than ERROR_LOADING.
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e1) {
				e1.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loadedPlaylist;
	}

	/**
	 * Returns the status last committed by setStatus to the same preferences file, or UNKNOWN when
	 * none is stored. valueOf turns the name() string written there back into the constant.
	 */
	static PlaylistStatus readStoredStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("com.stream.murotal.alquran.Podcast17059.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	/**
	 * Replaces the playlist that later EXPAND and SAVE requests use; no status is recorded and
	 * nothing is broadcast.
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Moves status from SAVING to SAVED and broadcasts PLAYLIST_SAVED. A null playlist, a null or
	 * empty filename, or an IOException during the write each end in ERROR_SAVING and an error
	 * broadcast carrying the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;

		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new PlaylistStorage(playlist);
            if (this.playlistFile == null) return;
			try {
				this.playlistFile.save(this, filename);
		    	// SAVED is recorded only once save returns without throwing, and saved is set
		    	// before the broadcast, so a completed write is never reported as an error.
		    	this.setStatus(PlaylistStatus.SAVED);
				saved = true;
		    	final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_SAVED");
		        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
		        this.sendBroadcast(broadcastIntent);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		if (!saved) {
	    	this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the field and the stored preference in step. commit writes synchronously on the
	 * calling thread, so a status check made right afterwards sees the new value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;

		final SharedPreferences prefs = this.getSharedPreferences("com.stream.murotal.alquran.Podcast17059.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is the current field value, so callers set the failure status before
	 * calling this. filename and playlistId are added only when non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
    	final Intent broadcastIntent = new Intent();
    	broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		this.sendBroadcast(broadcastIntent);
	}

	/**
	 * These checks read the persisted status rather than the field, so they work from any Context
	 * without a reference to a running service.
	 */
	static boolean isExpanding (final ContextWrapper context) {
		return (readStoredStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding (final ContextWrapper context) {
		final PlaylistStatus status = readStoredStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

    static boolean isSavingOrExpanding (final ContextWrapper context) {
		final PlaylistStatus status = readStoredStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

    //
    // overridden methods
    //

    @Override
    public void onCreate() {
    	super.onCreate();
    }

    @Override
    public void onDestroy() {
    	// While a save is in progress, the storage task is left alone so the file write is not cut
    	// short. Otherwise a running or pending storage task is marked cancelled.
    	if (this.status != PlaylistStatus.SAVING) {
    		if ((this.playlistFile != null) && (this.playlistFile.isRunning() || this.playlistFile.isPending())) {
    			this.playlistFile.state = TaskState.CANCELLED;
    		}
    	}

    	if ((this.expander != null) && (this.expander.isRunning() || this.expander.isPending())) {
    		this.expander.cancel();
    	}
    	super.onDestroy();
	}
    
	/**
	 * Intents reach this method one at a time on the worker thread, in the order they were
	 * started.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.stream.murotal.alquran.Podcast17059.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
				// Without the extra, the age limit is 86400000 ms, one day; zero or less accepts a
				// file of any age.
				final long MAX_AGE_MILLISECS = intent.getLongExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ((filename != null) && !"".equals(filename)) {
					final Playlist loadedPlaylist = this.loadPlaylist(filename, MAX_AGE_MILLISECS);
					// Cancellation is checked after loading, so a CANCEL that arrives mid-load
					// gives CANCELLED_LOADING even if a playlist was read. A stale or missing file
					// instead yields PLAYLIST_NOT_LOADED, with the status set by loadPlaylist.
					if (!this.cancelled && ((this.playlistFile == null) || !this.playlistFile.isCancelled()) && ((this.expander == null) || !this.expander.isCancelled())) {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only by a fresh load that was not
								// cancelled.
								currentPlaylist = loadedPlaylist;
								broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
								this.sendBroadcast(broadcastIntent);
							}
						} else {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", this.status.name());
							broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(broadcastIntent);
						}
					} else {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			} else if ("com.stream.murotal.alquran.Podcast17059.PlaylistManager.action.EXPAND".equals(action)) {
			    // The four resource ids name string arrays whose entries are appended as new
			    // tracks; each id is 0 when its extra is absent.
			    this.setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					final int filesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
					// True when the flag is set and filename is not the empty string. A null
					// filename with the flag set still gives true, and savePlaylist then reports
					// ERROR_SAVING.
					final boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					Playlist extendedPlaylist = null;

					// A CANCEL received before the build starts ends the request at once with
					// CANCELLED_EXPANDING and the playlist id.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							this.expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
							if (this.expander != null) {
								final String[] fileNames = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypeStrings = resources.getStringArray(trackTypesResId);
								// The builder copies the current playlist's id, title,
								// description, image and tracks, then appends the resource
								// entries. Example: 10 existing tracks plus arrays of 5 give a
								// 15-track playlist, if addTracks adds one track per array index.
								extendedPlaylist = this.expander
									.setDescription(playlist.getDescription())
									.setImage(playlist.getImage())
									.setTracks(playlist.getTracks())
									.addTracks(fileNames, titles, descriptions, trackTypeStrings)
									.build();
							}
						}
					}

					// Builder cancellation wins over a built result, so a playlist finished after
					// a CANCEL is discarded.
					if ((this.expander != null) && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (extendedPlaylist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						if (extendedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17059.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the optional save. If
							// that save fails, the expansion is kept but the status ends as
							// ERROR_SAVING.
							currentPlaylist = extendedPlaylist;
							broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", extendedPlaylist.getId());
							this.sendBroadcast(broadcastIntent);
						}
						if (save) this.savePlaylist(extendedPlaylist, filename);
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
	    			// With no current playlist there is nothing to expand, so the error carries
	    			// neither filename nor id.
	    			this.setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			this.broadcastError(null, null);
				}
			} else if ("com.stream.murotal.alquran.Podcast17059.PlaylistManager.action.SAVE".equals(action)) {
			    // Saves whatever currentPlaylist holds when this intent is reached, which an
			    // earlier queued LOAD or EXPAND may have replaced.
			    this.setStatus(PlaylistStatus.SAVING);
			    this.savePlaylist(currentPlaylist, intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME"));
			} else if ("com.stream.murotal.alquran.Podcast17059.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
    	// onStartCommand runs on the main thread as each intent is delivered, before it is queued,
    	// so a CANCEL reaches the tasks the worker is running instead of waiting behind them.
    	if ((intent != null) && "com.stream.murotal.alquran.Podcast17059.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
    		this.cancelled = true;
    		if (this.playlistFile != null) {
    			this.playlistFile.state = TaskState.CANCELLED;
    		}
    		if (this.expander != null) {
    			this.expander.cancel();
    		}
    		// stopSelf with no start id stops the service even if intents are still queued, which
    		// leads to onDestroy.
    		this.stopSelf();
    	}
    	// The CANCEL intent is still queued by super, and onHandleIntent does nothing with it.
    	return super.onStartCommand(intent, flags, startId);
    }
}
