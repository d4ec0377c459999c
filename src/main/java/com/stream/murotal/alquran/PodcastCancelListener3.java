/*
 * Dialog cancel handler that clears the list screen's showingTrackInfo flag when the dialog is
 * cancelled.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PodcastCancelListener3 implements DialogInterface.OnCancelListener {

    final Podcast17065 podcast;

    PodcastCancelListener3(Podcast17065 activity) {
        podcast = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
