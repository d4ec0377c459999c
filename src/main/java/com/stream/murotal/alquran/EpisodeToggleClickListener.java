/*
 * Click handler that starts the episode's playback using its current playMode.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeToggleClickListener
implements View.OnClickListener {
    final Podcast17060_Episode episode;

    private EpisodeToggleClickListener(Podcast17060_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored. It only gives this constructor a separate signature.
     */
    EpisodeToggleClickListener(Podcast17060_Episode episode, byte unused) {
        this(episode);
    }

    public final void onClick(View v) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
