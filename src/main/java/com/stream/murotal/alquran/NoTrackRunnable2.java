package com.stream.murotal.alquran;

import android.widget.Toast;

final class NoTrackRunnable2
implements Runnable
{
    final Podcast17076 podcast;

    NoTrackRunnable2(Podcast17076 owner)
    {
        podcast = owner;
    }

    /**
     * Closes dialog 3 and shows a toast.
     */
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
