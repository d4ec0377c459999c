package com.stream.murotal.alquran;

import android.content.DialogInterface;

/** Cancelling Podcast17064's track info dialog: the dialog is no longer showing. */
final class Podcast17064CancelListener implements DialogInterface.OnCancelListener {
	final Podcast17064 podcast;

	Podcast17064CancelListener(Podcast17064 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
