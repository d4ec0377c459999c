package com.stream.murotal.alquran;

import android.content.DialogInterface;

/** OK on Podcast17064's track info dialog: the dialog is no longer showing. */
final class Podcast17064OkListener implements DialogInterface.OnClickListener {
	final Podcast17064 podcast;

	Podcast17064OkListener(Podcast17064 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
