/*
 * Stops a pending track info fetch when its dialog is cancelled.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PlaylistCancelTaskListener implements
        DialogInterface.OnCancelListener {
    final Podcast17063 podcast;

    PlaylistCancelTaskListener(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Does nothing when no task is pending, so a repeated cancel has no effect.
        if (podcast.trackInfoTask != null) {
            // cancel(true) may interrupt the background thread. The task and pending item are then
            // dropped, the refresh indicator hidden and dialog 3 removed.
            podcast.trackInfoTask.cancel(true);
            podcast.trackInfoTask = null;
            podcast.pendingTrackItem = null;
            podcast.hideRefreshProgress();
            podcast.removeDialog(3);
        }
    }
}
