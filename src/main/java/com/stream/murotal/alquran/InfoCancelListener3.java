package com.stream.murotal.alquran;

import android.content.DialogInterface;

/** Cancelling Podcast17062's track info dialog: the dialog is no longer showing. */
final class InfoCancelListener3 implements DialogInterface.OnCancelListener {
	final Podcast17062 podcast;

	InfoCancelListener3(Podcast17062 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
