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
 * LOAD, EXPAND and SAVE intents are handled one at a time on the IntentService worker thread.
 * CANCEL is handled in onStartCommand on the main thread, and the volatile fields are read from
 * both threads.
 */
public class Podcast17070_PlaylistManager extends IntentService
{
	// Save the current playlist as a static (available through the
	// getCurrentPlaylist() method).
	private static Playlist currentPlaylist;

	/**
	 * These are held as fields so that a cancel from onStartCommand or onDestroy can reach the
	 * task in progress.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStorage storage;

	/**
	 * broadcastError reads this field, so setStatus must run before any error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  // Set when cancellation is requested, so that the other steps of the
  // service can check whether they should stop.
  private volatile boolean cancelled;

	static Playlist getCurrentPlaylist()
	{
		// This is static, so every instance sees the same playlist. Only a successful load, a
		// successful expansion or setCurrentPlaylist replaces it.
		return currentPlaylist;
	}

	/*
	 * load playlist from a file. Returns a null playlist on failure.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;

		storage = new PlaylistStorage();

		if (storage != null)
		{
			try
			{
				// Taking the time before load keeps the reading time out of the age calculation.
				long now = System.currentTimeMillis();

				storage.load(this, filename);

				// Continue only if loading was neither cancelled nor failed
				if (!storage.isCancelled() && !storage.isFailed())
				{
					// See if the playlist is too old
					long loadTime = now - storage.timestamp;

					// Zero or a negative maxAgeMillis disables the check. A negative age, from a
					// timestamp later than now, counts as stale. For example, with a limit of
					// 86400000 ms, a file 90000000 ms old is STALE.
					if ((maxAgeMillis > 0) && ((loadTime < 0) || (loadTime > maxAgeMillis)))
						setStatus(PlaylistStatus.STALE);

					// It's fresh
					else
					{
						playlist = storage.getPlaylist(this);

						// If we've gotten here, then the playlist loaded
						// successfully from disk
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// A null result comes with STALE, NOT_FOUND or ERROR_LOADING. It also comes if storage
		// reports cancelled or failed, in which case the status stays as the caller set it.
		return playlist;
	}

	/* check current status */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// This must use the same preferences name and key as setStatus. It is distinct from the
		// names used by the other PlaylistManager services.
		SharedPreferences appPrefs = context.getSharedPreferences("com.stream.murotal.alquran.Podcast17070.PlaylistManager", Context.MODE_PRIVATE);

		if (appPrefs != null)
		{
			if (appPrefs.contains("STATUS"))
			{
				String statusString = appPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// A stored string that is not a constant name makes valueOf throw, so
				// PlaylistStatus constant names must stay stable.
				status = PlaylistStatus.valueOf(statusString);
			}
		}

		return status;
	}

	/* store last playlist */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/* save playlist to a file */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Save the playlist, if it isn't null
		if ((playlist != null) && (filename != null) && (!("".equals(filename))))
		{
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistStorage(playlist);
			if (storage == null)
				return;

			try
			{
				storage.save(this, filename);

				// If we've gotten here, then the playlist saved successfully to
				// disk
				setStatus(PlaylistStatus.SAVED);

				// SAVED is committed before this broadcast, so receivers reading the status see
				// it.
				Intent broadcastIntent = new Intent();

				broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_SAVED");

				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);

				sendBroadcast(broadcastIntent);

				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// We got here because we failed to store the playlist for some reason
		setStatus(PlaylistStatus.ERROR_SAVING);

		// Broadcast that there was an error
		broadcastError(filename, null);
	}

	/* store last status in shared preferences */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences appPrefs = getSharedPreferences("com.stream.murotal.alquran.Podcast17070.PlaylistManager", Context.MODE_PRIVATE);

		if (appPrefs != null)
		{
			SharedPreferences.Editor prefsEditor = appPrefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", status.name());
				// The synchronous commit() makes the new status visible before the following
				// broadcast goes out.
				prefsEditor.commit();
			}
		}
	}

	/* error broadcast */
	private void broadcastError(String filename, String playlistId)
	{
		// Broadcast that there was an problem at some point during the
		// loading/expanding/saving process
		Intent broadcastIntent = new Intent();

		// The action carries this service's own prefix, while the extra keys are common to all
		// PlaylistManager services.
		broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// The problem status should be added as an extra
		broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());

		// Add the filename if included
		if (filename != null)
			broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);

		// Add the playlist ID if included
		if (playlistId != null)
			broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		sendBroadcast(broadcastIntent);
	}

	/* current status is expanding */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/* current status is loading or expanding */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/* current status is saving or expanding */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	/* class constructor */
	public Podcast17070_PlaylistManager()
	{
		super("Podcast17070_PlaylistManager");
	}

	/* initialization */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/* this service onDestroy */
	@Override
	public void onDestroy()
	{
		// Set the "cancelled" state
		if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning()))
			storage.state = TaskState.CANCELLED;

		// A running save is never marked cancelled here, but a pending or running expansion always
		// is.
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	/* service handle intent started by startService() */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			// Get loaded task information
			Resources res = null;
			Playlist playlist = null;
			String playlistId = null;
			boolean saveExpandedPlaylist = false;

			String filename = null;
			long maxAgeMillis = 0;

			String action = intent.getAction();

			// Load the playlist
			if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
				// 86400000 ms equals 24 hours. A value of 0 or less accepts any age.
				maxAgeMillis = intent.getLongExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if ((filename == null) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// Besides the cancel flag and storage, an expander cancelled during an earlier
					// EXPAND in this instance also turns this load into CANCELLED_LOADING.
					playlist = loadPlaylist(filename, maxAgeMillis);

					// Did the user cancel?
					if (cancelled || ((storage != null) && storage.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						// Broadcast that the loading process was cancelled
						broadcastError(filename, null);
					}

					// Broadcast a result if the playlist loaded successfully
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_LOADED");

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;

							broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(broadcastIntent);
						}
					}

					// There was an error
					else
					{
						Intent broadcastIntent = new Intent();

						broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// This is one of STALE, NOT_FOUND or ERROR_LOADING, or LOADING when
						// storage reported a failure.
						broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());

						broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);

						sendBroadcast(broadcastIntent);
					}
				}
			}

			// Expand the playlist
			else if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				// Get the current playlist
				playlist = currentPlaylist;

				if (playlist != null)
				{
					// Keep the playlist ID for the error broadcasts
					playlistId = playlist.getId();

					// Get the expansion resources
					int filesId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILES_RES_ID", 0);
					// All four ids must be passed, since the default 0 is not a resource id and
					// getStringArray throws Resources.NotFoundException for an unknown id.
					int titlesId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// When FILENAME is absent, saving is still requested if the flag is set.
					// savePlaylist then reports ERROR_SAVING for the null name.
					filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");

					// Whether to store a copy of the playlist after expanding
					saveExpandedPlaylist = !("".equals(filename))
							&& intent.getBooleanExtra("com.stream.murotal.alquran.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// Did the user cancel before we got started?
					if (cancelled)
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast that the expansion process was cancelled
						broadcastError(null, playlistId);
						return;
					}

					// Make sure the playlist isn't null
					else if (playlist != null)
					{
						res = getResources();

						if (res != null)
						{
							// The new playlist copies the current one's id, name, description,
							// tracks, image and repeat mode, then adds the tracks from the
							// resource arrays.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());

							if (expander != null)
							{
								String[] files = res.getStringArray(filesId);
								String[] titles = res.getStringArray(titlesId);
								String[] descriptions = res.getStringArray(descriptionsId);
								String[] trackTypes = res.getStringArray(trackTypesId);

								playlist = expander.setDescription(playlist.getDescription()).setTracks(playlist.getTracks()).setImage(playlist.getImage())
										.setRepeatMode(playlist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
							}
							else
								playlist = null;
						}
						else
							playlist = null;
					}
					else
						playlist = null;

					// Did the user cancel?
					if ((expander != null) && expander.isCancelled())
					{
						// Checking after the build means a cancel that arrives mid-expansion wins
						// over a built playlist.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast that the expansion process was cancelled
						broadcastError(null, playlistId);
					}

					// Broadcast a result if one is returned
					else if (playlist != null)
					{
						// The expanded playlist is broadcast first. A save failure afterwards is
						// reported on its own through ERROR.
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17070.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;

							broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

							sendBroadcast(broadcastIntent);
						}

						// Make sure we're supposed to save the file, and that
						// filename is non-null and is not an empty string.
						if (saveExpandedPlaylist)
							savePlaylist(playlist, filename);
					}

					// There was an error
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						// Broadcast that there was an error
						broadcastError(null, playlistId);
					}
				}

				// There was an error
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					// Broadcast that there was an error
					broadcastError(null, null);
				}
			}

			// Save the playlist
			else if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.action.SAVE".equals(action))
			{
				// savePlaylist repeats SAVING and reports ERROR_SAVING when currentPlaylist is
				// null or the filename is null or empty.
				setStatus(PlaylistStatus.SAVING);

				filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");

				savePlaylist(currentPlaylist, filename);
			}

			// Cancel
			else if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.action.CANCEL".equals(action))
			{
				// Handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			// Cancel
			if ("com.stream.murotal.alquran.Podcast17070.PlaylistManager.action.CANCEL".equals(action))
			{
				// This is handled here rather than in onHandleIntent, so the cancel is not queued
				// behind the running task.
				cancelled = true;

				if (storage != null)
					storage.state = TaskState.CANCELLED;

				if (expander != null)
				{
					expander.cancel();
				}

				stopSelf();
			}
		}

		// The CANCEL intent is still passed to super and queued. onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
