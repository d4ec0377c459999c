/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {
    final Podcast17063 podcast;

    TrackInfoErrorToast2(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
