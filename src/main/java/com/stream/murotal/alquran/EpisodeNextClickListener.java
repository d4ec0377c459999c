/*
 * A click on the attached view pauses playback in Podcast17075_Episode; neither the view nor the
 * byte constructor argument is used.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeNextClickListener implements View.OnClickListener {
    final Podcast17075_Episode episode;

    EpisodeNextClickListener(Podcast17075_Episode podcast) {
        this.episode = podcast;
    }

    EpisodeNextClickListener(Podcast17075_Episode podcast, byte b) {
        this(podcast);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
