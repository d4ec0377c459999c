/*
 * Clears the Podcast17058 showingTrackInfo flag on a click of any button, since the which argument
 * is ignored.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Podcast17058 podcast;

    DialogClickListener(Podcast17058 p) {
        podcast = p;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.showingTrackInfo = false;
    }
}
