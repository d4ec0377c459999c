/*
 * Forwards clicks on the play/pause button to pausePlayback on the episode screen. The byte
 * constructor argument is ignored and only passes through to the private constructor.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodePlayClickListener7 implements View.OnClickListener {
    final Podcast17072_Episode episode;

    private EpisodePlayClickListener7(Podcast17072_Episode episode) {
        this.episode = episode;
    }

    EpisodePlayClickListener7(Podcast17072_Episode episode, byte b) {
        this(episode);
    }

    /**
     * Handles 'play/pause' button clicks.
     */
    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
