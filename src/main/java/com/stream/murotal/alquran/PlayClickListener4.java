/*
 * Calls pauseIfPlaying on Podcast17065_Episode on any click; the byte argument of the package
 * constructor is ignored and only forwards to the private one.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class PlayClickListener4
implements View.OnClickListener {

    final Podcast17065_Episode episode;

    private PlayClickListener4(Podcast17065_Episode podcast17065_episode) {
        this.episode = podcast17065_episode;
    }

    PlayClickListener4(Podcast17065_Episode podcast17065_episode, byte by) {
        this(podcast17065_episode);
    }

    public void onClick(View view) {
        this.episode.pauseIfPlaying();
    }
}
