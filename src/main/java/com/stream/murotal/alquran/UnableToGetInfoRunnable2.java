/*
 * Removes dialog 3 of Podcast17075 and shows a long toast with the unable_to_get_track_info
 * string, using the podcast as the context.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable {
    final Podcast17075 podcast;

    UnableToGetInfoRunnable2(Podcast17075 podcast17075) {
        this.podcast = podcast17075;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        // Removes dialog 3 first.
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
