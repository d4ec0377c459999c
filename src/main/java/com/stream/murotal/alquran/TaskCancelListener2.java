/*
 * When the progress dialog is cancelled, cancels the running track info task with interruption,
 * calls clearTrackInfoTask, hides the refresh indicator and removes dialog 3.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener {
	final Podcast17073 podcast;
	
	TaskCancelListener2(
			Podcast17073 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

		// Nothing happens if no track info task is set.
		if (this.podcast.trackInfoTask != null) {
			this.podcast.trackInfoTask.cancel(true);
			this.podcast.clearTrackInfoTask();
			this.podcast.hideRefreshProgress();
			this.podcast.removeDialog(3);
		}

	}
}
