/*
 * Periodic task that copies the playback position to the playlist screen's seek bar and time
 * label. It reposts itself after one second while the service is playing.
 */
package com.stream.murotal.alquran;

final class PlaylistProgressUpdater implements Runnable
{
	final Podcast17058 podcast;
	
	PlaylistProgressUpdater(Podcast17058 podcast)
	{
		this.podcast = podcast;
	}
	
	@Override
	public void run()
	{
		if (podcast.audioService != null)
		{
			if (podcast.seekBar != null)
			{
				int miliseconds = podcast.audioService.getPosition();
				// A position of -1 still goes to the seek bar unchanged, while the label shows
				// "0:00".
				if (miliseconds != -1)
				{
					podcast.seekBar.setProgress(miliseconds);
					String formatted = TimeFormatter.formatMillis(miliseconds);
					podcast.setCurrentTime(formatted);
				}
				else
				{
					podcast.seekBar.setProgress(miliseconds);
					podcast.setCurrentTime("0:00");
				}
				
				if (podcast.audioService.isPlaying())
				{
					podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000L);
				}
			}
		}
	}
}
