/*
 * Click handler for an episode screen that calls pausePlayback on every click. The byte
 * constructor ignores its argument and forwards to the private one.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class PlayPauseClickListener
  implements View.OnClickListener
{
  final Podcast17068_Episode episode;

  private PlayPauseClickListener(Podcast17068_Episode paramPodcast17068_Episode)
  {
    this.episode = paramPodcast17068_Episode;
  }

  PlayPauseClickListener(Podcast17068_Episode paramPodcast17068_Episode, byte paramByte)
  {
    this(paramPodcast17068_Episode);
  }

  @Override
  public final void onClick(View paramView)
  {
    Podcast17068_Episode localPodcast17068_Episode = this.episode;
    localPodcast17068_Episode.pausePlayback();
  }
}
