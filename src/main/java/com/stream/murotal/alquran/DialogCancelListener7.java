/*
 * Clears the podcast's showingTrackInfo flag when the dialog it is attached to is cancelled, for
 * example with the back key.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogCancelListener7
implements android.content.DialogInterface.OnCancelListener
{
    final Podcast17076 podcast;

    DialogCancelListener7(Podcast17076 owner)
    {
        podcast = owner;
    }

    public final void onCancel(DialogInterface dialog)
    {
        podcast.showingTrackInfo = false;
    }
}
