/*
 * Reacts to audio cache broadcasts for the episode screen by refreshing its menu items, status
 * text and download progress bar. Every branch except LOADED and STATUS_CHANGE acts only when the
 * intent's FROM_URI extra equals the episode's current URL. LOADED instead matches a fixed cache
 * file name, and STATUS_CHANGE matches the FILE extra. The receiver reads and writes the
 * activity's package-visible fields directly (downloadProgress, cacheService, audioService,
 * playlist, handler). When a download finishes or the file is already cached, it records the new
 * CacheState with the cache service and, if the broadcast asks for autoplay, starts the audio
 * service on the current track.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/*
 * Used to receive audio cache broadcast messages
 */
public class Podcast17060_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * Activity whose views, services and state every branch reads and changes; fixed when the
	 * receiver is built.
	 */
	final Podcast17060_Episode episode;

	public Podcast17060_Episode$AudioCacheServiceReceiver(Podcast17060_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// "Podcast17060_cache.dat" is the same file name the activity passes to saveCache in
		// onStop, so only loads of this screen's cache file trigger a menu refresh.
		if ("com.stream.murotal.alquran.AudioCache.broadcast.LOADED".equals(action))
		{
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILENAME");
			if (file != null && file.equals("Podcast17060_cache.dat"))
			{
				episode.updateMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String from = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			// A null or empty FROM_URI never matches, so broadcasts about other tracks leave the
			// screen untouched.
			if (from != null && from.length() > 0 && from.equals(this.episode.getCurrentUrl()))
			{
				episode.updateMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.stream.murotal.alquran.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String from = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(this.episode.getCurrentUrl()))
			{
				// The progress bar is found lazily and may be absent from the layout, so the
				// lookup is retried here and every later use is guarded.
				if (this.episode.downloadProgress == null)
				{
					this.episode.downloadProgress = (android.widget.ProgressBar) this.episode.findViewById(R.id.download_progress);
				}
				if (this.episode.downloadProgress != null)
				{
					this.episode.downloadProgress.setVisibility(View.GONE);
				}

				this.episode.updateMenuItems();

				// AUTOPLAY defaults to false, so a broadcast without the extra only marks the
				// track DOWNLOADED.
				boolean autoplay = intent.getBooleanExtra("com.stream.murotal.alquran.extra.AUTOPLAY", false);
				if (autoplay)
				{
					Intent i = new Intent("com.stream.murotal.alquran.audio.action.PLAY", null,
							this.episode.getApplicationContext(), AudioService.class);
					this.episode.updateStatusText(CacheState.PLAYING);

					// The new state is recorded only when both the cache service and the playlist
					// exist. With a bound audio service its current position is stored with the
					// state through putObjectWithFlag. Without one, seek stays -1 and only the
					// state is stored through putObject.
					if (from != null && this.episode.cacheService != null && this.episode.playlist != null)
					{
						int seek = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (seek != -1)
						{
							this.episode.cacheService.putObjectWithFlag(from, seek, CacheState.PLAYING);
						}
						else
						{
							this.episode.cacheService.putObject(from, CacheState.PLAYING);
						}
					}

					// Player type 2 is the value the audio service receiver requires before it
					// updates this screen on STATE_CHANGED.
					i.putExtra("com.stream.murotal.alquran.extra.TRACK_INDEX", this.episode.currentTrackIndex);
					i.putExtra("com.stream.murotal.alquran.extra.PLAYER_TYPE", 2);

					// startAudioService also binds to the service when it is not bound yet.
					this.episode.startAudioService(i);
				}
				else
				{
					this.episode.updateStatusText(CacheState.DOWNLOADED);

					if (from != null && this.episode.cacheService != null && this.episode.playlist != null)
					{
						int seek = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
						if (seek != -1)
						{
							this.episode.cacheService.putObjectWithFlag(from, seek, CacheState.DOWNLOADED);
						}
						else
						{
							this.episode.cacheService.putObject(from, CacheState.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.DELETED".equals(action))
		{
			String from = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(this.episode.getCurrentUrl()))
			{
				episode.setStatusText(context.getString(R.string.status_deleted));

				if (this.episode.handler != null)
				{
					// After 4500 ms a CacheReceiverStateRunnable built with this receiver runs on
					// the activity's handler, so the deleted message stays visible until then.
					this.episode.handler.postDelayed(new CacheReceiverStateRunnable(this), 4500);
				}

				Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted),
						Toast.LENGTH_LONG).show();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String from = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(this.episode.getCurrentUrl()))
			{
				episode.updateStatusText(CacheState.CANCELLED);
				episode.updateMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.ERROR".equals(action))
		{
			String from = intent.getStringExtra("com.stream.murotal.alquran.extra.FROM_URI");
			if (from != null && from.length() > 0 && from.equals(this.episode.getCurrentUrl()))
			{
				String errorMessage = intent.getStringExtra("com.stream.murotal.alquran.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0)
				{
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				}
				else
				{
					episode.updateStatusText(CacheState.ERROR);
				}

				// force toolbar refresh
				episode.updateMenuItems();
			}
		}
		else if ("com.stream.murotal.alquran.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String file = intent.getStringExtra("com.stream.murotal.alquran.extra.FILE");
			if (file != null && file.length() > 0 && file.equals(this.episode.getCurrentUrl()))
			{
				String status = intent.getStringExtra("com.stream.murotal.alquran.extra.STATUS");
				if (status != null)
				{
					CacheState state;
					try
					{
						// valueOf throws for a name that is not a CacheState constant. Such a
						// broadcast is dropped without touching the display.
						state = CacheState.valueOf(status);
					}
					catch (IllegalArgumentException e)
					{
						return;
					}

					episode.updateStatusText(state);
					episode.updateMenuItems();
				}
			}
		}
	}
}
