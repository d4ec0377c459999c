/*
 * Clears showingTrackInfo on Podcast17075 when the dialog is cancelled, matching what
 * DialogClickListener3 does on a button click.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {
    final Podcast17075 podcast;

    DialogCancelListener5(Podcast17075 podcast17075) {
        this.podcast = podcast17075;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.podcast.showingTrackInfo = false;
    }
}
