/*
 * Applies user moves of the episode seek bar. The audio service seeks only when it plays a
 * matching playlist at this trackIndex. The time text is updated either way, and the position is
 * stored in the cache service.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Podcast17075_Episode episode;

    SeekBarListener2(Podcast17075_Episode podcast) {
        this.episode = podcast;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        boolean z2;
        boolean z3 = true;
        // Changes made in code, such as by the progress runnables, arrive with fromUser false and
        // are skipped, so they never seek or store; nothing happens without an audio service
        // either.
        if (z && this.episode.audioService != null) {
            if (this.episode.playlist != null) {
                z2 = this.episode.playlist.matches(this.episode.audioService.getPlaylist());
            } else {
                z2 = false;
            }
            if (!z2 || this.episode.audioService.getTrackIndex() != this.episode.trackIndex) {
                z3 = false;
            }
            if (z3) {
                this.episode.audioService.seekTo(i);
            }
            this.episode.setCurrentTimeText(TimeFormatter.formatMillis(i));
            if (this.episode.cacheService != null) {
                // The position is saved under the current URI, where updateProgressFromCache can find it.
                this.episode.cacheService.putInt(this.episode.getCurrentUri(), i);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
