/*
 * Periodic tick that copies the audio service position into the Podcast17072 seek bar and time
 * label, reposting pendingRunnable every second while playing. Only -1 is shown as 0:00, and it
 * still goes to setProgress unchanged; every other value, including 0, is formatted.
 */
package com.stream.murotal.alquran;

final class PlaybackProgressRunnable
  implements Runnable
{
  final Podcast17072 podcast;

  PlaybackProgressRunnable(Podcast17072 paramPodcast17072)
  {
    this.podcast = paramPodcast17072;
  }

  @Override
  public final void run()
  {
    if (this.podcast.audioService != null)
    {
      if (this.podcast.seekBar == null)
      {
        return;
      }
      int j = this.podcast.audioService.getPosition();
      if (j != -1)
      {
        this.podcast.seekBar.setProgress(j);
        Podcast17072.setCurrentTime(this.podcast, TimeFormatter.formatMillis(j));
      }
      else
      {
        this.podcast.seekBar.setProgress(j);
        Podcast17072.setCurrentTime(this.podcast, "0:00");
      }
      if (this.podcast.audioService.isPlaying())
        this.podcast.seekBar.postDelayed(this.podcast.pendingRunnable, 1000L);
    }
  }
}
