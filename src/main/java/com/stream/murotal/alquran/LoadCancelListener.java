package com.stream.murotal.alquran;

import android.content.DialogInterface;

/**
 * Listener that is notified if the track info loading dialog is canceled.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Podcast17077 podcast;

    LoadCancelListener(final Podcast17077 podcast) {
        this.podcast = podcast;

            }
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Cancel any loading tasks and dismiss dialogs
        if (podcast.trackInfoTask != null) {
            podcast.trackInfoTask.cancel(true);
            podcast.clearTrackInfoTask();
            podcast.hideRefreshProgress();
            podcast.removeDialog(3);
        }
    }
}
