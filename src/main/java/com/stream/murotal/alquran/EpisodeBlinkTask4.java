package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeBlinkTask4 implements Runnable {
	final Podcast17073_Episode episode;

	EpisodeBlinkTask4(Podcast17073_Episode thiz) {
		episode = thiz;
	}

	@Override
	public void run() {
		if (episode.timeCurrentView != null)
        {
            if (episode.blinkVisible) {
                episode.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                episode.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Each run flips blinkVisible, so repeated posts alternate visible and invisible and the
            // time text blinks.
            episode.blinkVisible = !episode.blinkVisible;
        }
	}
}
