/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable
implements Runnable {
    final Podcast17061 podcast;

    TrackInfoErrorToastRunnable(Podcast17061 podcast) {
        this.podcast = podcast;
    }

    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
