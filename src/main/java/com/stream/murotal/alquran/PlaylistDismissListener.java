/*
 * Clears showingTrackInfo when the dialog button it is set on is clicked, whichever button index
 * is passed.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class PlaylistDismissListener implements DialogInterface.OnClickListener {

    final Podcast17063 podcast;

    PlaylistDismissListener(final Podcast17063 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which) {
        podcast.showingTrackInfo = false;
    }
}
