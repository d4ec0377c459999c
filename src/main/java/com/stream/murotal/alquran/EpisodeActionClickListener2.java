/*
 * Forwards a click on the view it is attached to into the episode's pausePlayback call; the extra
 * byte constructor argument is ignored.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeActionClickListener2 implements View.OnClickListener {
    final Podcast17070_Episode episode;

    private EpisodeActionClickListener2(Podcast17070_Episode podcast17070_Episode) {
        this.episode = podcast17070_Episode;
    }

    EpisodeActionClickListener2(Podcast17070_Episode podcast17070_Episode, byte unused) {
        this(podcast17070_Episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
