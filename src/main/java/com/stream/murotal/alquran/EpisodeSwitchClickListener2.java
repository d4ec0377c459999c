package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeSwitchClickListener2 implements View.OnClickListener {
    final Podcast17070_Episode episode;

    private EpisodeSwitchClickListener2(Podcast17070_Episode podcast17070_Episode) {
        this.episode = podcast17070_Episode;
    }

    EpisodeSwitchClickListener2(Podcast17070_Episode podcast17070_Episode, byte unused) {
        this(podcast17070_Episode);
    }

    @Override
    public final void onClick(View view) {
        // Passes the current playMode back in. What changes is decided inside playTrack.
        this.episode.playTrack(this.episode.playMode);
    }
}
