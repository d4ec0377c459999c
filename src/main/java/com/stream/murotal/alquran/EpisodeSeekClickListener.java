package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeSeekClickListener implements View.OnClickListener {
    final Podcast17075_Episode episode;

    EpisodeSeekClickListener(Podcast17075_Episode podcast) {
        this.episode = podcast;
    }

    EpisodeSeekClickListener(Podcast17075_Episode podcast, byte b) {
        this(podcast);
    }

    @Override
    public final void onClick(View view) {
        // Passes the current playbackMode to startPlayback. The view and the byte argument are ignored.
        this.episode.startPlayback(this.episode.playbackMode);
    }
}
