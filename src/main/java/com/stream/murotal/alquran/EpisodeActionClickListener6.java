/*
 * Click handler that starts the episode's playback with its defaultPlayMode.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeActionClickListener6 implements View.OnClickListener {
    final Podcast17076_Episode episode;

    /**
     * The byte argument is ignored. It only selects this constructor, which forwards to the
     * private one.
     */
    EpisodeActionClickListener6(Podcast17076_Episode episode, byte marker) {
        this(episode);
    }

    private EpisodeActionClickListener6(Podcast17076_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.defaultPlayMode);
    }
}
