/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, leaving every
 * track-info field as it was.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Podcast17070 podcast;

    ShowTrackInfoErrorRunnable(Podcast17070 podcast17070) {
        this.podcast = podcast17070;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
