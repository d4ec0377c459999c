/*
 * Calls playTrack on Podcast17065_Episode with its current playMode on any click; the package
 * constructor's byte is ignored and only forwards to the private constructor.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class ModeClickListener
implements View.OnClickListener {

    final Podcast17065_Episode episode;

    private ModeClickListener(Podcast17065_Episode podcast17065_episode) {
        this.episode = podcast17065_episode;
    }

    ModeClickListener(Podcast17065_Episode podcast17065_episode, byte by) {
        this(podcast17065_episode);
    }

    public void onClick(View view) {
        this.episode.playTrack(this.episode.playMode);
    }
}
