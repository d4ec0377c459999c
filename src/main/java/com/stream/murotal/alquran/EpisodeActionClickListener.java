/*
 * View click listener that calls pausePlayback on its episode screen on every click. The
 * constructor that takes a byte only forwards to the private one.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
	final Podcast17069_Episode episode;

	private EpisodeActionClickListener(Podcast17069_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View v) {
		episode.pausePlayback();
	}

	EpisodeActionClickListener(Podcast17069_Episode episode, byte unused) {
		this(episode);
	}
}
