package com.stream.murotal.alquran;

import android.widget.Toast;

/**
 * Removes progress dialog 3 and shows a long failure toast.
 */
final class UnableToastRunnable implements Runnable {
    final Podcast17073 podcast;

    UnableToastRunnable(Podcast17073 podcast) {
        this.podcast = podcast;
    }

    /**
     * Switch off the progress dialog and Toast the failure message
     */
    @Override
    public final void run() {
        // It touches a dialog and a Toast, so it must run on the UI thread.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
