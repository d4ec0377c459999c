/*
 * When the dialog it is attached to is cancelled, it cancels a running metadata task and undoes
 * its progress UI: resets track info, hides the progress action and removes dialog 3. Nothing
 * happens if no task exists.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Podcast17058 podcast;

    CancelTaskListener(Podcast17058 p) {
        podcast = p;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.metadataTask != null) {
            podcast.metadataTask.cancel(true);
            podcast.resetTrackInfo();
            podcast.hideProgressAction();
            podcast.removeDialog(3);
        }
    }
}
