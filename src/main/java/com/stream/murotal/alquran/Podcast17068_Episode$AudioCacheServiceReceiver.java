/*
 * Reacts to broadcasts from the audio cache service for the episode screen. Each broadcast is
 * acted on only when its URI equals the URL of the track the episode shows; the receiver then
 * refreshes the status text, the download progress bar and the download menu items through the
 * episode's own methods. For finished or already-cached downloads it also stores the new cache
 * state, together with the player position when one is known, and starts playback when the
 * broadcast asks for autoplay. Deletions show a message and schedule a delayed status refresh on
 * the episode's handler, and status-change broadcasts carry a state name that is turned into a
 * CacheState.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast17068_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The episode activity whose fields and views every branch reads and changes; the receiver
	 * keeps no state of its own.
	 */
	final Podcast17068_Episode episode;

	public Podcast17068_Episode$AudioCacheServiceReceiver(Podcast17068_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Each branch compares a constant against this action with the constant on the left, so a
		// null action matches no branch and nothing happens.
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			// A load is acted on only for the same file name that the episode's onStop saves the
			// cache to; loads of other files are ignored.
			if (filename != null && filename.equals("Podcast17068_cache.dat"))
			{
				// Cache loaded
				episode.updateDownloadMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			// Update menu options
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");

			// Null or empty URIs are dropped before the comparison, so a broadcast without the
			// FROM_URI extra changes nothing.
			if (uri != null && uri.length() > 0)
			{
				// Downloads of other tracks are ignored, so only the track on screen has its menu
				// refreshed.
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					// Current track is queued
					episode.updateDownloadMenuItems();
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// DOWNLOADED and ALREADY_IN_CACHE are handled the same way: the track is now local, so
			// the progress bar is hidden and the state is recorded.
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					// The progress bar is looked up once and kept in the episode field; the second
					// check covers a layout that has no such view.
					if (episode.downloadProgress == null)
					{
						episode.downloadProgress = ((ProgressBar)episode.findViewById(R.id.download_progress));
					}
					if (episode.downloadProgress != null)
					{
						episode.downloadProgress.setVisibility(View.GONE);
					}
					
					// Update menu options, set status
					episode.updateDownloadMenuItems();

					// AUTOPLAY defaults to false, so a broadcast without it only marks the file as
					// downloaded.
					if (intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false))
					{
						// Start service with intent to play the downloaded podcast
						Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						// The status reads PLAYING before the service is started, so the label
						// changes at once instead of waiting for the service's state broadcast.
						episode.showPlaybackStatus(CacheState.PLAYING);
						if (uri != null && episode.audioCache != null &&
							episode.playlist != null)
						{
							// -1 means no player position is known because the audio service is
							// not bound; in that case only the state is stored.
							int seekPos = -1;
							if (episode.audioService != null)
							{
								seekPos = episode.audioService.getPosition();
							}
							if (seekPos != -1)
							{
								// With a known position the state and the position are stored
								// together; for example, a player at 42000 ms stores (uri, 42000,
								// PLAYING).
								episode.audioCache.putObjectWithFlag(uri, seekPos, CacheState.PLAYING);
							}
							else
							{
								episode.audioCache.putObject(uri, CacheState.PLAYING);
							}
						}
						// Player type 2 is the value that the episode's audio service receiver
						// checks for, so the state broadcasts produced by this playback are
						// applied to this screen.
						i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", episode.currentTrack);
						// The track index sent is the one the episode shows, not the playlist's
						// current index.
						i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);
						episode.startAudioService(i);
					}
					else
					{
						// Update status
						episode.showPlaybackStatus(CacheState.DOWNLOADED);
						// Same bookkeeping as the autoplay branch, but the state recorded is
						// DOWNLOADED.
						if (uri != null && episode.audioCache != null &&
							episode.playlist != null)
						{
							int seekPos = -1;
							if (episode.audioService != null)
							{
								seekPos = episode.audioService.getPosition();
							}
							if (seekPos != -1)
							{
								episode.audioCache.putObjectWithFlag(uri, seekPos, CacheState.DOWNLOADED);
							}
							else
							{
								episode.audioCache.putObject(uri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
		{
			String uri =
					intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					// The "deleted" text shows at once and is replaced once the delayed updater
					// runs.
					episode.setStatusText(context.getString(R.string.status_deleted));
					if (episode.handler != null)
					{
						// The CacheStateUpdater, given this receiver, runs on the episode's
						// handler 4500 ms later, leaving the deleted notice visible for 4.5
						// seconds first; with no handler no refresh is scheduled.
						episode.handler.postDelayed(new CacheStateUpdater(this), 4500);
					}
					// The toast uses the episode as its context, so it follows the activity's
					// theme rather than the receiver's context.
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					episode.showPlaybackStatus(CacheState.CANCELLED);
					episode.updateDownloadMenuItems();
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
		{
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
					// A non-empty message from the service replaces the generic ERROR label; with
					// no message the label for the ERROR state is shown.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					}
					else
					{
						episode.showPlaybackStatus(CacheState.ERROR);
					}
					episode.updateDownloadMenuItems();
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// STATUS_CHANGE carries its URI under the FILE extra, not FROM_URI like the other
			// cache broadcasts.
			String uri = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (uri != null && uri.length() > 0)
			{
				if (uri.equals(this.episode.getCurrentUrl()))
				{
					// A missing STATUS extra leaves the screen unchanged.
					String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
					if (status != null)
					{
						// valueOf throws IllegalArgumentException for a name that is not a
						// CacheState constant, and nothing here catches it.
						CacheState state = CacheState.valueOf(status);
						episode.showPlaybackStatus(state);
						episode.updateDownloadMenuItems();
					}
				}
			}
		}
	}
}
