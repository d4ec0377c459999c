/*
 * Keeps the episode screen's seek bar and elapsed time in step with the player, once a second
 * while playing, but only while the service is on this screen's list at the shown track.
 */
package com.stream.murotal.alquran;

final class Podcast17078EpisodeProgressRunnable implements Runnable 
{
	final Podcast17078_Episode episode;
	
	Podcast17078EpisodeProgressRunnable(Podcast17078_Episode episode)
	{
		this.episode = episode;
	}
	
	@Override
	public void run() 
	{
		if (episode.seekBar != null && episode.audioService != null && 
				(episode.audioService.isPlaying() || episode.audioService.isPaused()))
		{
			boolean isActive = (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()));
			boolean isCurrent = (isActive && episode.audioService.getTrackIndex() == episode.currentTrackIndex);
			// When another list or track is playing, this screen's bar is left alone, though the
			// loop still reposts.
			if (isCurrent)
			{
				int miliseconds = episode.audioService.getPosition();
				// A position of 0 or -1 both show as 0:00 with the bar at its start.
				if (miliseconds > 0)
				{
					episode.seekBar.setProgress(miliseconds);
					
					String formatted = TimeFormatter.formatMillis(miliseconds);
			        episode.setCurrentTimeText(formatted);
				}
				else
				{
					episode.seekBar.setProgress(0);
					episode.setCurrentTimeText("0:00");
				}
			}
			
			if (episode.audioService.isPlaying())
			{
				// 1 second delay
				episode.seekBar.postDelayed(episode.progressRunnable, 1000L);
			}
		}
	}
}
