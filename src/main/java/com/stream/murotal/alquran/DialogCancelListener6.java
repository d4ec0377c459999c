package com.stream.murotal.alquran;

import android.content.DialogInterface;

/**
 * Listener that is notified if the dialog has been cancelled
 */
final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    
    final Podcast17077 podcast;

    DialogCancelListener6(final Podcast17077 podcast) {
        this.podcast = podcast;

            }
    
    /**
     * Cancelling clears showingTrackInfo the same way the OK button does.
     */
    @Override
    public final void onCancel(final DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
