/*
 * Clears the screen's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PlaylistCancelListener implements
        DialogInterface.OnCancelListener {

    final Podcast17063 podcast;

    PlaylistCancelListener(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
