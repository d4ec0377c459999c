package com.stream.murotal.alquran;

import android.content.DialogInterface;

/**
 * Listener that is notified if the OK button is clicked on the dialog
 */
final class DialogOkListener4 implements DialogInterface.OnClickListener {
    final Podcast17077 podcast;

    DialogOkListener4(final Podcast17077 podcast) {
        this.podcast = podcast;

            }
    
    /**
     * Clears showingTrackInfo; the button index i is ignored, so every button using this listener
     * acts alike.
     */
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        podcast.showingTrackInfo = false;
    }
}
