/*
 * Clears Podcast17066's showingTrackInfo flag on any button click, whatever index arrives, just as
 * cancelling does in DialogCancelListener2.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogOkListener
        implements DialogInterface.OnClickListener {

    final Podcast17066 podcast;

    DialogOkListener(Podcast17066 podcast17066) {
        this.podcast = podcast17066;
    }

    public void onClick(DialogInterface dialogInterface, int n) {
        this.podcast.showingTrackInfo = false;
    }
}
