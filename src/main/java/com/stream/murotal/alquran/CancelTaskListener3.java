/*
 * When its dialog is cancelled while a load task is set, it cancels that task with cancel(true),
 * calls clearTrackInfoTask, hides the progress and removes dialog 3. Nothing happens when no load
 * task is set.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
    final Podcast17070 podcast;

    CancelTaskListener3(Podcast17070 podcast17070) {
        this.podcast = podcast17070;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.podcast.loadTask != null) {
            this.podcast.loadTask.cancel(true);
            this.podcast.clearTrackInfoTask();
            this.podcast.hideProgress();
            this.podcast.removeDialog(3);
        }
    }
}
