/*
 * Dialog button handler that clears showingTrackInfo on any button press; the button id is not
 * examined.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastDialogClickListener implements DialogInterface.OnClickListener {
    final Podcast17065 podcast;

    PodcastDialogClickListener(Podcast17065 activity) {
        podcast = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        podcast.showingTrackInfo = false;
    }
}
