/*
 * Cancel handler that stops a running track-info lookup. The task is cancelled with interruption,
 * the task and pending track are cleared, and the refresh indicator and dialog 3 are removed.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastTaskCancelListener implements DialogInterface.OnCancelListener {

    final Podcast17065 podcast;

    PodcastTaskCancelListener(Podcast17065 episode) {
        podcast = episode;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (podcast.infoTask != null) {
            podcast.infoTask.cancel(true);
            podcast.infoTask = null;
            podcast.pendingTrack = null;
            podcast.hideRefreshing();
            podcast.removeDialog(3);
        }
    }
}
