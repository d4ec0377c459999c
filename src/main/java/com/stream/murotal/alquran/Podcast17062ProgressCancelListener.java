package com.stream.murotal.alquran;

import android.content.DialogInterface;

/** Cancelling Podcast17062's "getting track info" dialog aborts the pending fetch. */
final class Podcast17062ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17062 podcast;

	Podcast17062ProgressCancelListener(Podcast17062 podcast) {
		this.podcast = podcast;
	}

	/** Does nothing when no task is pending; otherwise cancels it and forgets it and its item. */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.pendingTask != null) {
			podcast.pendingTask.cancel(true);
			podcast.pendingTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}
