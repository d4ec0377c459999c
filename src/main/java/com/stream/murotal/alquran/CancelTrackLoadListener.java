/*
 * When the dialog is cancelled while a track-info task is pending, cancels that task with
 * interruption, clears it, hides the refresh progress and removes dialog 3.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
	final Podcast17069 podcast;

	CancelTrackLoadListener(Podcast17069 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.clearTrackInfoTask();
			podcast.hideRefreshProgress();

			podcast.removeDialog(3);
		}
	}
}
