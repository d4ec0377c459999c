package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DialogOkListener2
implements android.content.DialogInterface.OnClickListener
{
    final Podcast17076 podcast;

    DialogOkListener2(Podcast17076 owner)
    {
        podcast = owner;
    }

    /**
     * Any button clears showingTrackInfo; the which argument is ignored.
     */
    public final void onClick(DialogInterface dialog, int which)
    {
        podcast.showingTrackInfo = false;
    }
}
