/*
 * Click handler that starts playback on the episode screen in the mode currently held in its
 * playbackMode field.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeActionClickListener3
  implements View.OnClickListener
{
  final Podcast17071_Episode episode;

  private EpisodeActionClickListener3(Podcast17071_Episode paramPodcast17071_Episode)
  {
    this.episode = paramPodcast17071_Episode;
  }

  EpisodeActionClickListener3(Podcast17071_Episode paramPodcast17071_Episode, byte paramByte)
  {
    this(paramPodcast17071_Episode);
  }

  @Override
  public final void onClick(View paramView)
  {
    // playbackMode is read at click time, so changes made after the listener is attached take
    // effect.
    this.episode.startPlayback(this.episode.playbackMode);
  }
}
