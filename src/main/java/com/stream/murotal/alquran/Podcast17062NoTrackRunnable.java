package com.stream.murotal.alquran;

import android.widget.Toast;

/** Posted by Podcast17062 when track info was asked for with no track: says it can't be had. */
final class Podcast17062NoTrackRunnable implements Runnable {
	final Podcast17062 podcast;

	Podcast17062NoTrackRunnable(Podcast17062 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
