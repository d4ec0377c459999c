/*
 * Blinks the episode current-time label: each run applies VISIBLE (0) or INVISIBLE (4) from
 * blinkVisible and then inverts the flag. Nothing happens while the view is null.
 */
package com.stream.murotal.alquran;

final class ToggleVisibilityRunnable
  implements Runnable
{
  final Podcast17071_Episode episode;

  ToggleVisibilityRunnable(Podcast17071_Episode paramPodcast17071_Episode)
  {
    this.episode = paramPodcast17071_Episode;
  }

  @Override
  public final void run()
  {
    if (this.episode.currentTimeView != null)
    {
      if (this.episode.blinkVisible)
        this.episode.currentTimeView.setVisibility(0);
      else
        this.episode.currentTimeView.setVisibility(4);
      this.episode.blinkVisible = !this.episode.blinkVisible;
    }
  }
}
