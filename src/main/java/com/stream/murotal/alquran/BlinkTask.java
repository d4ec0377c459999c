package com.stream.murotal.alquran;

final class BlinkTask
implements Runnable
{
  final Podcast17069 podcast;

  BlinkTask(Podcast17069 paramPodcast17069)
  {
    this.podcast = paramPodcast17069;
  }

  @Override
  public final void run()
  {
    int i = 4;
    if (this.podcast.timeCurrentView != null)
    {
      // Toggles the time label between VISIBLE and INVISIBLE, using blinkVisible as the
      // flag. Each run makes one flip and nothing is re-posted.
      if (this.podcast.blinkVisible)
        this.podcast.timeCurrentView.setVisibility(0);
      else
        this.podcast.timeCurrentView.setVisibility(i);
      Podcast17069 localPodcast17069 = this.podcast;
      localPodcast17069.blinkVisible = !localPodcast17069.blinkVisible;
    }
  }
}
