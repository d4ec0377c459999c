/*
 * Clears the Podcast17058 showingTrackInfo flag when the dialog is cancelled, for example by back
 * or an outside touch.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17058 podcast;

    DialogCancelListener(Podcast17058 p) {
        podcast = p;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
