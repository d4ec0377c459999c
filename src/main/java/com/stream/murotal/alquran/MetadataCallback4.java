package com.stream.murotal.alquran;

final class MetadataCallback4
implements Runnable
{
    final Podcast17076 podcast;

    MetadataCallback4(Podcast17076 owner)
    {
        podcast = owner;
    }

    // Blinks the time view by toggling its visibility on each run
    public final void run()
    {
        boolean toggled = false;
        if(podcast.currentTimeView != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space so
            // neighbouring views do not move.
            if(podcast.pendingAutoPlay)
                podcast.currentTimeView.setVisibility(0);
            else
                podcast.currentTimeView.setVisibility(4);
            if(!podcast.pendingAutoPlay)
                toggled = true;
            // Stores the inverse so the next run takes the other branch.
            podcast.pendingAutoPlay = toggled;
        }
    }
}
