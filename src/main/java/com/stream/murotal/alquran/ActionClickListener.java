/*
 * Forwards every click on its view to Podcast17062_Episode.performAction, passing the episode and
 * its playerMode as read at click time.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    final Podcast17062_Episode episode;

    ActionClickListener(
            final Podcast17062_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(final View v) {
        Podcast17062_Episode.performAction(episode,
                episode.playerMode);
    }

}
