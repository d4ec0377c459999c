/*
 * Click handler that pauses playback on the episode screen; it holds no state beyond the episode
 * reference.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodePlayClickListener6
  implements View.OnClickListener
{
  final Podcast17071_Episode episode;

  private EpisodePlayClickListener6(Podcast17071_Episode paramPodcast17071_Episode)
  {
    this.episode = paramPodcast17071_Episode;
  }

  EpisodePlayClickListener6(Podcast17071_Episode paramPodcast17071_Episode, byte paramByte)
  {
    this(paramPodcast17071_Episode);
  }

  @Override
  public final void onClick(View paramView)
  {
    this.episode.pausePlayback();
  }
}
