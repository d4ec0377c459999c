/*
 * Calls startPlayback on Podcast17066_Episode with its current playMode on any click; the byte
 * argument of the package constructor is ignored and only selects that overload.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeModeClickListener
implements View.OnClickListener {

    final Podcast17066_Episode episode;

    private EpisodeModeClickListener(Podcast17066_Episode podcast17066_episode) {
        this.episode = podcast17066_episode;
    }

    EpisodeModeClickListener(Podcast17066_Episode podcast17066_episode, byte by) {
        this(podcast17066_episode);
    }

    public void onClick(View view) {
        this.episode.startPlayback(this.episode.playMode);
    }
}
