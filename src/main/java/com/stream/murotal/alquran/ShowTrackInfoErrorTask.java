/*
 * Runnable that removes dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the podcast activity as context.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class ShowTrackInfoErrorTask implements Runnable {
	final Podcast17069 podcast;

	ShowTrackInfoErrorTask(Podcast17069 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);

		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
