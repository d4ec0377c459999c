/*
 * Clears the screen's showingTrackInfo flag when any dialog button is clicked, whichever button it
 * is, so the track info dialog no longer counts as showing.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogOkListener2 implements DialogInterface.OnClickListener {
    final Podcast17073 podcast;

    DialogOkListener2(Podcast17073 podcast) {
        this.podcast = podcast;
    }

    /**
     * Called when a dialog button is clicked
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
