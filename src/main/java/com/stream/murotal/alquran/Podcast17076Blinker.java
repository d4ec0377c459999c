/*
 * Runnable that switches the podcast's time view between shown and hidden, keeping the flip state
 * in podcast.blinkVisible.
 */
package com.stream.murotal.alquran;

final class Podcast17076Blinker
implements Runnable
{
    final Podcast17076 podcast;

    Podcast17076Blinker(Podcast17076 owner)
    {
        podcast = owner;
    }

    // Blinks the time view by toggling its visibility on each run
    public final void run()
    {
        boolean toggled = false;
        if(podcast.currentTimeView != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which hides the view but keeps its layout
            // space.
            if(podcast.blinkVisible)
                podcast.currentTimeView.setVisibility(0);
            else
                podcast.currentTimeView.setVisibility(4);
            if(!podcast.blinkVisible)
                toggled = true;
            podcast.blinkVisible = toggled;
        }
    }
}
