/*
 * Dialog button listener that, for any button, clears the podcast's showingTrackInfo flag so the
 * track-info dialog no longer counts as open.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
	final Podcast17069 podcast;

	ClickResetListener(Podcast17069 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}
