/*
 * Click handler tied to one episode screen. On each click it reads the screen's playMode at that
 * moment and passes it to the screen's playTrack.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class ActionClickListener2
  implements View.OnClickListener
{
  final Podcast17068_Episode episode;

  private ActionClickListener2(Podcast17068_Episode paramPodcast17068_Episode)
  {
    this.episode = paramPodcast17068_Episode;
  }

  /**
   * The byte argument is ignored; this constructor only forwards to the private one.
   */
  ActionClickListener2(Podcast17068_Episode paramPodcast17068_Episode, byte paramByte)
  {
    this(paramPodcast17068_Episode);
  }

  @Override
  public final void onClick(View paramView)
  {
    Podcast17068_Episode localPodcast17068_Episode1 = this.episode;
    PlayMode i = this.episode.playMode;
    localPodcast17068_Episode1.playTrack(i);
  }
}
