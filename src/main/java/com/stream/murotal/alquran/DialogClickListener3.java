/*
 * Any button click clears showingTrackInfo on Podcast17075, whatever index is passed; a cancel
 * does the same through DialogCancelListener5.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Podcast17075 podcast;

    DialogClickListener3(Podcast17075 podcast17075) {
        this.podcast = podcast17075;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.podcast.showingTrackInfo = false;
    }
}
