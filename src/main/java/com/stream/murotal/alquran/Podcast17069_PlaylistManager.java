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
 * Each LOAD, EXPAND and SAVE intent runs one at a time on the IntentService worker thread. CANCEL
 * is acted on in onStartCommand on the main thread, so the fields below are volatile because both
 * threads read them.
 */
public class Podcast17069_PlaylistManager extends IntentService
{
	// Save the current playlist as a static (available through the
	// getCurrentPlaylist() method).
	private static Playlist currentPlaylist;

	/**
	 * These are kept as fields so that onStartCommand and onDestroy can cancel whatever task the
	 * worker thread is running.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStorage storage;

	/**
	 * This mirrors the value written to shared preferences. broadcastError reads it, so call
	 * setStatus before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  // Set when cancellation is requested, so that the other steps of the
  // service can check whether they should stop.
  private volatile boolean cancelled;

	static Playlist getCurrentPlaylist()
	{
		// This is shared by all instances of this service. It is replaced only after a successful
		// load or expansion, or through setCurrentPlaylist.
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
				// The time is taken before loading, so time spent reading the file does not count
				// toward the playlist's age.
				long now = System.currentTimeMillis();

				storage.load(this, filename);

				// Continue only if loading was neither cancelled nor failed
				if (!storage.isCancelled() && !storage.isFailed())
				{
					// See if the playlist is too old
					long loadTime = now - storage.timestamp;

					// A maxAgeMillis of zero or less turns the age check off. A timestamp in the
					// future gives a negative age and is also treated as stale. With the 86400000
					// ms (24 hour) default, a file saved 25 hours ago is STALE and null is
					// returned.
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

		// This is null on STALE, NOT_FOUND or ERROR_LOADING. If storage reports it was cancelled
		// or failed, the status set by the caller is left unchanged.
		return playlist;
	}

	/* check current status */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// The file name and the "STATUS" key must match the ones used in setStatus. This service
		// has its own preferences file, separate from the other PlaylistManager services.
		SharedPreferences appPrefs = context.getSharedPreferences("com.stream.murotal.alquran.Podcast17069.PlaylistManager", Context.MODE_PRIVATE);

		if (appPrefs != null)
		{
			if (appPrefs.contains("STATUS"))
			{
				String statusString = appPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant, so renaming a constant breaks reading a status stored earlier.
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

				// This is sent only after SAVED is stored, so a receiver calling readStatus sees
				// SAVED.
				Intent broadcastIntent = new Intent();

				broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_SAVED");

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

		SharedPreferences appPrefs = getSharedPreferences("com.stream.murotal.alquran.Podcast17069.PlaylistManager", Context.MODE_PRIVATE);

		if (appPrefs != null)
		{
			SharedPreferences.Editor prefsEditor = appPrefs.edit();

			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS", status.name());
				// commit() writes synchronously, so the status is stored before any broadcast that
				// follows and other components reading it see the new value.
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

		// Receivers tell the services apart by action. The extra keys are shared with the other
		// PlaylistManager services.
		broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.ERROR");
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
	public Podcast17069_PlaylistManager()
	{
		super("Podcast17069_PlaylistManager");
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

		// Storage is not flagged cancelled while SAVING, so a save in progress is left to finish.
		// A pending or running expansion is cancelled regardless.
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
			if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");
				// The default of 86400000 ms is 24 hours. Pass 0 or less to accept a file of any
				// age.
				maxAgeMillis = intent.getLongExtra("com.stream.murotal.alquran.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if ((filename == null) || ("".equals(filename)))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// After loading, any of these counts as CANCELLED_LOADING: the cancel flag
					// from onStartCommand, a cancelled storage, or a cancelled expander left from
					// an earlier EXPAND in this instance.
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

							broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_LOADED");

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

						broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// The status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING if
						// storage reported a failure.
						broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.STATUS", status.name());

						broadcastIntent.putExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME", filename);

						sendBroadcast(broadcastIntent);
					}
				}
			}

			// Expand the playlist
			else if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.action.EXPAND".equals(action))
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
					// The four ids default to 0, which names no resource, so each must be
					// supplied. getStringArray throws Resources.NotFoundException for an id it
					// cannot find.
					int titlesId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.stream.murotal.alquran.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					// A missing FILENAME still lets saveExpandedPlaylist be true. savePlaylist
					// then rejects the null name and reports ERROR_SAVING.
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
							// The builder starts from the current playlist's id, name,
							// description, tracks, image and repeat mode, then appends the tracks
							// from the four arrays.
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
						// This is checked after building, so a cancel arriving during expansion
						// reports CANCELLED_EXPANDING even if a playlist was built.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						// Broadcast that the expansion process was cancelled
						broadcastError(null, playlistId);
					}

					// Broadcast a result if one is returned
					else if (playlist != null)
					{
						// EXPANDED is broadcast before the optional save, so a later save failure
						// arrives as a separate ERROR broadcast.
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent.setAction("com.stream.murotal.alquran.Podcast17069.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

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
			else if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.action.SAVE".equals(action))
			{
				// savePlaylist sets SAVING again. It ends in ERROR_SAVING if there is no current
				// playlist or the filename is null or empty.
				setStatus(PlaylistStatus.SAVING);

				filename = intent.getStringExtra("com.stream.murotal.alquran.PlaylistManager.extra.FILENAME");

				savePlaylist(currentPlaylist, filename);
			}

			// Cancel
			else if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.action.CANCEL".equals(action))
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
			if ("com.stream.murotal.alquran.Podcast17069.PlaylistManager.action.CANCEL".equals(action))
			{
				// This runs on the main thread while onHandleIntent may still be busy, so the
				// cancel takes effect without waiting behind the queued work.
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

		// super still queues the CANCEL intent, which then reaches onHandleIntent and does nothing
		// there.
		return super.onStartCommand(intent, flags, startId);
	}
}
