/*
 * A click calls the static Podcast17074_Episode.play with the episode's playMode, which is read at
 * click time, not when the listener was built.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeAltClickListener implements View.OnClickListener {
    final Podcast17074_Episode episode;

    private EpisodeAltClickListener(Podcast17074_Episode podcast) {
        this.episode = podcast;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    EpisodeAltClickListener(Podcast17074_Episode podcast, byte b) {
        this(podcast);
    }

    @Override
    public final void onClick(View view) {
        Podcast17074_Episode.play(this.episode, this.episode.playMode);
    }
}
