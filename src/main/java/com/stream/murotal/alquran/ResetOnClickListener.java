/*
 * Clears the Podcast17071 showingTrackInfo flag on any dialog button press; the button index n is
 * not checked.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class ResetOnClickListener implements DialogInterface.OnClickListener {
    final Podcast17071 podcast;
    
    ResetOnClickListener(final Podcast17071 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.podcast.showingTrackInfo = false;
    }
}
