package com.stream.murotal.alquran;

final class EpisodeBlinkTask2
implements Runnable
{
  final Podcast17068_Episode episode;

  EpisodeBlinkTask2(Podcast17068_Episode paramPodcast17068_Episode)
  {
    this.episode = paramPodcast17068_Episode;
  }

  @Override
  public final void run()
  {
    int i = 4;
    if (this.episode.currentTimeText != null)
    {
      // Each run flips the label between VISIBLE (0) and INVISIBLE (4), using blinkVisible as the
      // toggle. It never re-posts itself.
      if (this.episode.blinkVisible)
        this.episode.currentTimeText.setVisibility(0);
      else
        this.episode.currentTimeText.setVisibility(i);
      this.episode.blinkVisible = !this.episode.blinkVisible;
    }
  }
}
