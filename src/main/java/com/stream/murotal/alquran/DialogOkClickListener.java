/*
 * Clears the podcast's showingTrackInfo flag when the dialog's button this listener is attached to
 * is clicked.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogOkClickListener
implements DialogInterface.OnClickListener {
    final Podcast17061 podcast;

    DialogOkClickListener(Podcast17061 podcast) {
        this.podcast = podcast;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
