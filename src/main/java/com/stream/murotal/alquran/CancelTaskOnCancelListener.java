/*
 * When the dialog is cancelled, stops the Podcast17071 metadata task with interruption, clears the
 * task, hides the refresh progress and removes dialog 3.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17071 podcast;
    
    CancelTaskOnCancelListener(final Podcast17071 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        // Nothing is done while metadataTask is null.
        if (this.podcast.metadataTask != null) {
            this.podcast.metadataTask.cancel(true);
            this.podcast.clearTrackInfoTask();
            this.podcast.hideRefreshProgress();
            this.podcast.removeDialog(3);
        }
    }
}
