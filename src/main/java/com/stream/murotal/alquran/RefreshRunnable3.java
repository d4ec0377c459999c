/*
 * Updates the podcast's progress bar and time text from the player. It posts
 * podcast.refreshRunnable again every second while the player is playing.
 */
package com.stream.murotal.alquran;

final class RefreshRunnable3
implements Runnable
{
    final Podcast17076 podcast;

    RefreshRunnable3(Podcast17076 owner)
    {
        podcast = owner;
    }

    public final void run()
    {
        if(podcast.audioService != null)
        {
            if(podcast.progressBar != null)
            {
                int i = podcast.audioService.getPosition();
                // A position of -1 gets the text 0:00 instead of a formatted time. The bar
                // receives the raw value in both branches.
                if(i != -1)
                {
                    podcast.progressBar.setProgress(i);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(i));
                } else
                {
                    podcast.progressBar.setProgress(i);
                    podcast.setCurrentTimeText("0:00");
                }
                // Once the player is not playing, no further update is scheduled.
                if(podcast.audioService.isPlaying())
                    podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000L);
            }
        }
    }
}
