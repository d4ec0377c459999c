/*
 * Handles user drags on the episode seek bar. The player seeks only when it is on this episode's
 * track of the same playlist. The time label and the position stored in the cache for the current
 * file are updated whenever the service is bound, so a later restore resumes there.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class EpisodeSeekBarListener5
  implements SeekBar.OnSeekBarChangeListener
{
  final Podcast17071_Episode episode;

  EpisodeSeekBarListener5(Podcast17071_Episode paramPodcast17071_Episode)
  {
    this.episode = paramPodcast17071_Episode;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Progress set by the tick arrives with fromUser false and is ignored, which keeps the tick
    // from seeking or rewriting the cache.
    if ((paramBoolean) && (this.episode.audioService != null))
    {
      int i;
      if ((this.episode.playlist != null) && (this.episode.playlist.matches(this.episode.audioService.getPlaylist())))
        i = 1;
      else
        i = 0;
      if ((i != 0) && (this.episode.audioService.getTrackIndex() == this.episode.trackIndex))
        this.episode.audioService.seekTo(paramInt);
      this.episode.setCurrentTimeText(TimeFormatter.formatMillis(paramInt));
      if (this.episode.cacheService != null)
        this.episode.cacheService.putInt(this.episode.getCurrentFileUrl(), paramInt);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
