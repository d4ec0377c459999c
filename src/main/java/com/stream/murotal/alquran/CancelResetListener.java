/*
 * Dialog cancel listener that clears the podcast's showingTrackInfo flag, so the track-info dialog
 * no longer counts as open.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class CancelResetListener implements DialogInterface.OnCancelListener {
	final Podcast17069 podcast;

	CancelResetListener(Podcast17069 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}
