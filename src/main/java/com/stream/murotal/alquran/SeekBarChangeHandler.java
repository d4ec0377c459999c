/*
 * Seek bar listener for the episode screen. A user drag seeks the player only when the player runs
 * this screen's playlist at the current track. The time label and the cached position for the
 * current URL are updated in any case. Touch start and stop are ignored.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class SeekBarChangeHandler
implements SeekBar.OnSeekBarChangeListener
{
  final Podcast17068_Episode episode;

  SeekBarChangeHandler(Podcast17068_Episode paramPodcast17068_Episode)
  {
    this.episode = paramPodcast17068_Episode;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Changes made in code report fromUser false and are ignored, so setProgress calls from
    // EpisodeProgressTask do not turn into seeks. With no player bound, even drags are ignored.
    if ((paramBoolean) && (this.episode.audioService != null)) {
      // Only seek the player when it is playing this episode's track
      boolean bool = false;
      if ((this.episode.playlist != null) && (this.episode.playlist.matches(this.episode.audioService.getPlaylist())))
        bool = true;
      if ((bool) && (this.episode.audioService.getTrackIndex() != this.episode.currentTrack))
        bool = false;
      if (bool) {
        this.episode.audioService.seekTo(paramInt);
      }
      this.episode.setCurrentTime(TimeFormatter.formatMillis(paramInt));
      if (this.episode.audioCache != null) {
        AudioCacheService localAudioCacheService = this.episode.audioCache;
        String str = this.episode.getCurrentUrl();
        // The position in ms is stored under the current URL even when the player was not sought.
        localAudioCacheService.putInt(str, paramInt);
      }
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
