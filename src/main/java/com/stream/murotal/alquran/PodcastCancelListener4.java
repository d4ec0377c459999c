/*
 * Dialog cancel listener that only clears the podcast screen's showingTrackInfo flag.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastCancelListener4 implements DialogInterface.OnCancelListener {
    private final Podcast17074 podcast;

    PodcastCancelListener4(Podcast17074 podcast) {
        this.podcast = podcast;
    }

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		podcast.showingTrackInfo = false;
	}

}
