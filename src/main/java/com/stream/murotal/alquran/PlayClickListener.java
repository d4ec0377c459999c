/*
 * On click it pauses the episode's playback through pausePlayback; the byte constructor argument
 * is ignored.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final Podcast17058_Episode episode;

    private PlayClickListener(Podcast17058_Episode e) {
        episode = e;
    }

    // Package-visible constructor used by the owning activity.
    PlayClickListener(Podcast17058_Episode e, byte unused) {
        this(e);
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
