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

		// The info is set before the info dialog opens. The progress in the action bar is hidden
		// last.
		podcast.setTrackInfo(item, track);
		podcast.resetTrackInfoScrollY();
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);

		podcast.hideProgress();
	}
}
