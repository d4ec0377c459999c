/*
 * Clears Podcast17066's showingTrackInfo flag when the dialog is cancelled, so the activity stops
 * treating track info as shown.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogCancelListener2
        implements DialogInterface.OnCancelListener {

    final Podcast17066 podcast;

    DialogCancelListener2(Podcast17066 podcast17066) {
        this.podcast = podcast17066;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
