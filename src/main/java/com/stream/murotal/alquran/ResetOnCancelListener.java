/*
 * Clears the Podcast17071 showingTrackInfo flag when its dialog is cancelled, for example by back
 * or an outside touch.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class ResetOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17071 podcast;
    
    ResetOnCancelListener(final Podcast17071 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
