package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Podcast17073 podcast;

    DialogCancelListener4(Podcast17073 podcast) {
        this.podcast = podcast;
    }

    /**
     * This one is called when user cancels TrackInfo dialog
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears showingTrackInfo, the same as the OK button does.
        this.podcast.showingTrackInfo = false;
    }
}
