package com.stream.murotal.alquran;

import android.widget.Toast;

/**
 * Runnable that closes the loading dialog and displays an error toast.
 */
final class TrackInfoErrorToast5 implements Runnable {
    final Podcast17077 podcast;

    TrackInfoErrorToast5(final Podcast17077 podcast) {
        this.podcast = podcast;

            }
    
    /**
     * Removes dialog 3 and shows a long toast; the track info dialog is not opened.
     */
    @Override
	public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
