package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeActionClickListener4 implements View.OnClickListener {
    final Podcast17072_Episode episode;

    private EpisodeActionClickListener4(Podcast17072_Episode episode) {
        this.episode = episode;
    }

    EpisodeActionClickListener4(Podcast17072_Episode episode, byte b) {
        this(episode);
    }

    /**
     * Handles 'Action' button clicks.
     * Invokes a respective onClick action for the current play mode.
     */
    @Override
    public final void onClick(View view) {
        // playMode is read at click time, so the action follows the mode in effect when tapped.
        this.episode.startPlayback(this.episode.playMode);
    }
}
