/*
 * Clears the podcast's showingTrackInfo flag when the dialog it is attached to is cancelled; the
 * dialog argument is ignored.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PlaybackCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17070 podcast;

    PlaybackCancelListener(Podcast17070 podcast17070) {
        this.podcast = podcast17070;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
