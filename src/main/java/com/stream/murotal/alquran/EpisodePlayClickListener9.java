/*
 * Click handler that pauses the episode's playback.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodePlayClickListener9 implements View.OnClickListener {
    final Podcast17076_Episode episode;

    /**
     * The byte argument is ignored. It only tells this constructor apart from the private one.
     */
    EpisodePlayClickListener9(Podcast17076_Episode episode, byte marker) {
        this(episode);
    }

    private EpisodePlayClickListener9(Podcast17076_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
