package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeBlinkTask4 implements Runnable {
	final Podcast17073_Episode episode;

	EpisodeBlinkTask4(Podcast17073_Episode thiz) {
		episode = thiz;
	}

	@Override
	public void run() {
		if (episode.currentTimeText != null)
        {
            if (episode.cacheBound) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // Each run flips cacheBound, so repeated posts alternate visible and invisible and the
            // time text blinks.
            episode.cacheBound = !episode.cacheBound;
        }
	}
}
