/*
 * Runnable that keeps Podcast17069's seek bar and time label in step with the player. While the
 * player is playing, statusRunnable is re-posted every 1000 ms.
 */
package com.stream.murotal.alquran;

final class ProgressTickTask
implements Runnable
{
  final Podcast17069 podcast;

  ProgressTickTask(Podcast17069 paramPodcast17069)
  {
    this.podcast = paramPodcast17069;
  }

  @Override
  public final void run()
  {
    if (this.podcast.audioService != null)
    {
      // Without a seek bar nothing is shown and no tick is posted, which ends the chain.
      if (this.podcast.seekBar == null)
      {
        Podcast17069 localPodcast17069 = this.podcast;
      }
      else
      {
        int i = this.podcast.audioService.getPosition();
        // Only -1 is special-cased: the bar gets -1 and the label shows 0:00. Every other value, 0
        // included, is formatted, e.g. 1500 becomes formatMillis(1500).
        if (i != -1)
        {
          this.podcast.seekBar.setProgress(i);
          Podcast17069 localPodcast17069_1 = this.podcast;
          String str = TimeFormatter.formatMillis(i);
          localPodcast17069_1.setCurrentTime(str);
        }
        else
        {
          this.podcast.seekBar.setProgress(i);
          Podcast17069 localPodcast17069_3 = this.podcast;
          String str2 = "0:00";
          localPodcast17069_3.setCurrentTime(str2);
        }
        // Keep ticking only while playback is running
        if (this.podcast.audioService.isPlaying())
        {
          // Without a player, nothing is updated and no re-post happens.
          Runnable localRunnable = this.podcast.statusRunnable;
          this.podcast.seekBar.postDelayed(localRunnable, 1000L);
        }
      }
    }
  }
}
