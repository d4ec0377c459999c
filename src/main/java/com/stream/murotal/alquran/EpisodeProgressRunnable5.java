/*
 * Periodic tick that moves the episode seek bar and time label to the player's position. It
 * updates only when the service plays or is paused on this episode's own track of the same
 * playlist. While playing it reposts the episode's progressRunnable every second through the seek
 * bar, so the loop ends once playback pauses or stops.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressRunnable5
  implements Runnable
{
  final Podcast17071_Episode episode;

  EpisodeProgressRunnable5(Podcast17071_Episode paramPodcast17071_Episode)
  {
    this.episode = paramPodcast17071_Episode;
  }

  @Override
  public final void run()
  {
    if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused())))
    {
      boolean bool = false;
      if ((this.episode.playlist != null) && (this.episode.playlist.matches(this.episode.audioService.getPlaylist())))
        bool = true;
      if ((bool) && (this.episode.audioService.getTrackIndex() == this.episode.trackIndex))
      {
        int i = this.episode.audioService.getPosition();
        // Positions of zero or below show as 0:00 with the bar at 0; for example, -1 is never
        // formatted as a negative time.
        if (i > 0)
        {
          this.episode.seekBar.setProgress(i);
          this.episode.setCurrentTimeText(TimeFormatter.formatMillis(i));
        }
        else
        {
          this.episode.seekBar.setProgress(0);
          this.episode.setCurrentTimeText("0:00");
        }
      }
      if (this.episode.audioService.isPlaying())
        this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000L);
    }
  }
}
