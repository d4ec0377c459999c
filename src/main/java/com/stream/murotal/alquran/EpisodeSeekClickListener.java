package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeSeekClickListener implements View.OnClickListener {
    final Podcast17075_Episode episode;

    private EpisodeSeekClickListener(Podcast17075_Episode podcast) {
        this.episode = podcast;
    }

    EpisodeSeekClickListener(Podcast17075_Episode podcast, byte b) {
        this(podcast);
    }

    @Override
    public final void onClick(View view) {
        // Passes the current playMode to access$3300. The view and the byte argument are ignored.
        Podcast17075_Episode.access$3300(this.episode, this.episode.playMode);
    }
}
