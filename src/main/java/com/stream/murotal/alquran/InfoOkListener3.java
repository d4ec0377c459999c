package com.stream.murotal.alquran;

import android.content.DialogInterface;

/** OK on Podcast17062's track info dialog: the dialog is no longer showing. */
final class InfoOkListener3 implements DialogInterface.OnClickListener {
	final Podcast17062 podcast;

	InfoOkListener3(Podcast17062 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
