/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Podcast17058 podcast;

    TrackInfoErrorToast(Podcast17058 p) {
        podcast = p;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
