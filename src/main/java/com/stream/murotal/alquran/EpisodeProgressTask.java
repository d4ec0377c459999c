/*
 * Runnable that keeps the episode seek bar and time label in step with the player. They are
 * updated only when the player is playing or paused on this screen's playlist and track. While
 * playing, progressUpdater is re-posted every 1000 ms.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressTask implements Runnable
{
  final Podcast17068_Episode episode;

  EpisodeProgressTask(Podcast17068_Episode paramPodcast17068_Episode)
  {
    this.episode = paramPodcast17068_Episode;
  }

  @Override
  public final void run()
  {
    // Without a seek bar or a player, or with the player stopped, nothing is updated and nothing
    // is re-posted.
    if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused())))
    {
      boolean bool1 = false;
      if (this.episode.playlist != null)
      {
        Playlist localPlaylist = this.episode.audioService.getPlaylist();
        bool1 = this.episode.playlist.matches(localPlaylist);
      }
      // For another playlist or track the display is left alone, but the re-post below still
      // happens while playing.
      if ((bool1) && (this.episode.audioService.getTrackIndex() == this.episode.currentTrack))
      {
        int i = this.episode.audioService.getPosition();
        // A position of 0 or below shows 0:00 with the bar at 0. For example, 65000 ms is passed
        // to formatMillis and the bar is set to 65000.
        if (i > 0)
        {
          this.episode.seekBar.setProgress(i);
          Podcast17068_Episode localPodcast17068_Episode = this.episode;
          String str = TimeFormatter.formatMillis(i);
          localPodcast17068_Episode.setCurrentTime(str);
        }
        else
        {
          this.episode.seekBar.setProgress(0);
          Podcast17068_Episode localPodcast17068_Episode2 = this.episode;
          String str2 = "0:00";
          localPodcast17068_Episode2.setCurrentTime(str2);
        }
      }
      if (this.episode.audioService.isPlaying())
      {
        Runnable localRunnable = this.episode.progressUpdater;
        // postDelayed on the seek bar runs progressUpdater on the UI thread after 1000 ms. The
        // chain stops once isPlaying turns false.
        this.episode.seekBar.postDelayed(localRunnable, 1000L);
      }
    }
  }
}
