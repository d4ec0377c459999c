/*
 * Removes dialog 3 from Podcast17066 and shows a long toast with the unable_to_get_track_info
 * string, so a failed lookup ends with a message.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class UnableToGetInfoRunnable
implements Runnable {

    final Podcast17066 podcast;

    UnableToGetInfoRunnable(Podcast17066 podcast17066) {
        this.podcast = podcast17066;
    }

    @Override
    public void run() {
        this.podcast.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
