/*
 * Dialog cancel listener that stops a running track info lookup. It cancels activeLoader with
 * interruption allowed, clears the task, hides refresh progress and removes dialog 3.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastCancelTaskListener implements DialogInterface.OnCancelListener {
    private final Podcast17074 podcast;

    PodcastCancelTaskListener(Podcast17074 podcast) {
        this.podcast = podcast;
    }

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		// Cancel the running lookup and close the progress dialog
		if (podcast.activeLoader != null) {
			// With no active loader, nothing here runs and dialog 3 is not removed.
			podcast.activeLoader.cancel(true);
            podcast.clearTrackInfoTask();
			podcast.hideRefreshProgress();
			podcast.removeDialog(3);
		}
	}

}
