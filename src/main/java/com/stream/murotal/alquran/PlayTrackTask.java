package com.stream.murotal.alquran;

//
// PLAY TRACK TASK
//

final class PlayTrackTask implements Runnable {
	final Podcast17070 podcast;
	final AudioItem item;
	final StreamMetadata track;

	PlayTrackTask(Podcast17070 podcast, AudioItem item, StreamMetadata track) {
		this.podcast = podcast;
		this.item = item;
		this.track = track;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);

		// Playback starts before the info dialog opens. The cached duration for the url is updated
		// last.
		podcast.playMetadata(item, track);
		podcast.resetTrackInfoScrollY();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);

		podcast.updateCacheDuration(item.getUrl());
	}
}
