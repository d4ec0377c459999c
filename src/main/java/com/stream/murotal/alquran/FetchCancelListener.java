package com.stream.murotal.alquran;

import android.content.DialogInterface;

/** Cancelling Podcast17064's "getting track info" dialog aborts the pending fetch. */
final class FetchCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17064 podcast;

	FetchCancelListener(Podcast17064 podcast) {
		this.podcast = podcast;
	}

	/** Does nothing when no task is pending; otherwise cancels it and forgets it and its item. */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.trackInfoItem = null;
			podcast.hideRefreshProgress();
			podcast.removeDialog(3);
		}
	}
}
