/*
 * Scrolls the Podcast17076 track info view back to the vertical offset the screen saved in
 * trackInfoScrollY, so it can be run after the view is laid out.
 */
package com.stream.murotal.alquran;

import android.widget.ScrollView;

final class ScrollRunnable7
implements Runnable
{
    final ScrollView scrollView;
    final Podcast17076 podcast;

    ScrollRunnable7(Podcast17076 owner, ScrollView view)
    {
        podcast = owner;
        scrollView = view;
    }

    /**
     * Restores the saved vertical offset trackInfoScrollY; x is always 0.
     */
    public final void run()
    {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}
