/*
 * When the progress dialog is cancelled, this listener stops the pending track-info task, with
 * interruption allowed. It then clears the task, hides the progress indicator and removes dialog
 * 3. Nothing happens if no task is pending.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class LoadTaskCancelListener
implements DialogInterface.OnCancelListener {
    final Podcast17061 podcast;

    LoadTaskCancelListener(Podcast17061 podcast) {
        this.podcast = podcast;
    }

    public final void onCancel(DialogInterface dialog) {
        if (this.podcast.trackInfoTask != null) {
            this.podcast.trackInfoTask.cancel(true);
            this.podcast.clearTrackInfoTask();
            this.podcast.hideProgress();
            this.podcast.removeDialog(3);
        }
    }
}
