/*
 * A click on the attached view pauses playback in Podcast17074_Episode; the clicked view itself is
 * not used.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeActionClickListener5 implements View.OnClickListener {
    final Podcast17074_Episode episode;

    private EpisodeActionClickListener5(Podcast17074_Episode podcast) {
        this.episode = podcast;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    EpisodeActionClickListener5(Podcast17074_Episode podcast, byte b) {
        this(podcast);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
