/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the podcast
 * screen.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class PodcastToastRunnable implements Runnable {
    private final Podcast17074 podcast;

    PodcastToastRunnable(Podcast17074 podcast) {
        this.podcast = podcast;
    }

	@Override
	public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
