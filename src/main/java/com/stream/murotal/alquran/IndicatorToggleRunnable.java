/*
 * Flips the Podcast17072 current-time label between VISIBLE (0) and INVISIBLE (4) on each run;
 * blinkVisible holds the state to apply next, and INVISIBLE keeps the label's layout space.
 */
package com.stream.murotal.alquran;

final class IndicatorToggleRunnable
  implements Runnable
{
  final Podcast17072 podcast;

  IndicatorToggleRunnable(Podcast17072 paramPodcast17072)
  {
    this.podcast = paramPodcast17072;
  }

  @Override
  public final void run()
  {
    if (this.podcast.timeCurrentView != null)
    {
      if (this.podcast.blinkVisible)
        this.podcast.timeCurrentView.setVisibility(0);
      else
        this.podcast.timeCurrentView.setVisibility(4);
      this.podcast.blinkVisible = !this.podcast.blinkVisible;
    }
  }
}
