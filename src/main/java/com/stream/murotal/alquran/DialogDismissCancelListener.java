/*
 * Clears the podcast's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogDismissCancelListener
implements DialogInterface.OnCancelListener {
    final Podcast17061 podcast;

    DialogDismissCancelListener(Podcast17061 podcast) {
        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
