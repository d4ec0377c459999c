/*
 * Clears the podcast's showingTrackInfo flag when any dialog button is clicked; the value of which
 * is ignored.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogOkListener3
implements android.content.DialogInterface.OnClickListener
{
    final Podcast17076 podcast;

    DialogOkListener3(Podcast17076 owner)
    {
        podcast = owner;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        podcast.showingTrackInfo = false;
    }
}
