/*
 * Dialog click listener that clears showingTrackInfo whichever button is pressed, since the button
 * index is ignored.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastDialogClickListener2 implements DialogInterface.OnClickListener {
    private final Podcast17074 podcast;

    PodcastDialogClickListener2(Podcast17074 podcast) {
        this.podcast = podcast;
    }

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		podcast.showingTrackInfo = false;
	}

}
