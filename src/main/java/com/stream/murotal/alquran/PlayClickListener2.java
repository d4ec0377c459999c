/*
 * Forwards every click on its view to the episode screen's pausePlayback; no player state is
 * checked here.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class PlayClickListener2 implements
        View.OnClickListener {

    final Podcast17062_Episode episode;

    PlayClickListener2(final Podcast17062_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(final View v) {
        episode.pausePlayback();
    }

}
