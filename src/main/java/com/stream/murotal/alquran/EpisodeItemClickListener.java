/*
 * View click listener that starts playback on the episode screen in the episode's current playMode
 * on every click. The byte constructor only forwards to the private one.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class EpisodeItemClickListener implements View.OnClickListener {
	final Podcast17069_Episode episode;

	private EpisodeItemClickListener(Podcast17069_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onClick(View v) {
		episode.startPlayback(episode.playMode);
	}

	EpisodeItemClickListener(Podcast17069_Episode episode, byte unused) {
		this(episode);
	}
}
