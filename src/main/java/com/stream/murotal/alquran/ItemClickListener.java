/*
 * Starts episode playback on click, passing the episode's playMode as read at click time.
 */
package com.stream.murotal.alquran;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final Podcast17058_Episode episode;

    private ItemClickListener(Podcast17058_Episode e) {
        episode = e;
    }

    // Package-visible constructor used by the owning activity.
    ItemClickListener(Podcast17058_Episode e, byte unused) {
        // The byte argument is not used; construction is the same as through the private
        // constructor.
        this(e);
    }

    @Override
    public final void onClick(View view) {
        episode.startPlayback(episode.playMode);
    }
}
