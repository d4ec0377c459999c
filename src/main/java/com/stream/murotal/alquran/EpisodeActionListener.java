/*
 * Click handler for the episode screen that starts playback in the playMode the screen holds when
 * the click happens.
 */
package com.stream.murotal.alquran;

import android.view.View;

/**
 * Click handler that forwards the screen's playMode to startPlayback.
 */
final class EpisodeActionListener implements View.OnClickListener {

    final Podcast17064_Episode episode;

    private EpisodeActionListener(Podcast17064_Episode activity) {
        episode = activity;
    }

    /**
     * The byte parameter is unused; this constructor only gives other classes a non-private way to
     * build the listener.
     */
    EpisodeActionListener(Podcast17064_Episode activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onClick(View v) {
        episode.startPlayback(episode.playMode);
    }
}
