package com.stream.murotal.alquran;

import android.view.View;

//
// BLINK TASK
//

final class PodcastBlinkTask2 implements Runnable {
	final Podcast17070 podcast;

	PodcastBlinkTask2(Podcast17070 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.blinkVisible) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			// blinkVisible flips on each run, so repeated runs make the current time view blink.
			podcast.blinkVisible = !podcast.blinkVisible;
		}
	}
}
