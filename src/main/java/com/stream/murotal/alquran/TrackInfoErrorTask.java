/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Podcast17065 podcast;

    TrackInfoErrorTask(Podcast17065 activity) {
        podcast = activity;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
