/*
 * Click handler that pauses playback on the episode screen. The byte constructor argument is
 * ignored and only provides a non-private constructor.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeButtonListener implements View.OnClickListener {

    final Podcast17064_Episode episode;

    private EpisodeButtonListener(Podcast17064_Episode activity) {
        episode = activity;
    }

    EpisodeButtonListener(Podcast17064_Episode activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onClick(View v) {
        episode.pausePlayback();
    }
}
