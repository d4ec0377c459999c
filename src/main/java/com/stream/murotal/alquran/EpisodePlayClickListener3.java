/*
 * Click handler that pauses the episode's playback.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodePlayClickListener3
implements View.OnClickListener {
    final Podcast17060_Episode episode;

    private EpisodePlayClickListener3(Podcast17060_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored. It only gives this constructor a separate signature.
     */
    EpisodePlayClickListener3(Podcast17060_Episode episode, byte unused) {
        this(episode);
    }

    public final void onClick(View v) {
        this.episode.pausePlayback();
    }
}
