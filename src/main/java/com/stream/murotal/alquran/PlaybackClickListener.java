/*
 * Clears the podcast's showingTrackInfo flag on any click in its dialog; the dialog and the button
 * index are ignored.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PlaybackClickListener implements DialogInterface.OnClickListener {
    final Podcast17070 podcast;

    PlaybackClickListener(Podcast17070 podcast17070) {
        this.podcast = podcast17070;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.showingTrackInfo = false;
    }
}
