package com.stream.murotal.alquran;

import android.widget.Toast;

/** Posted by Podcast17064 when track info was asked for with no track: says it can't be had. */
final class NoTrackInfoRunnable implements Runnable {
	final Podcast17064 podcast;

	NoTrackInfoRunnable(Podcast17064 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
