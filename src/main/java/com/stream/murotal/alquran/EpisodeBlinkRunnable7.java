/*
 * Runnable that switches the episode's time text between shown and hidden, keeping the flip state
 * in episode.blinkVisible.
 */
package com.stream.murotal.alquran;

final class EpisodeBlinkRunnable7
implements Runnable
{
    final Podcast17076_Episode episode;

    EpisodeBlinkRunnable7(Podcast17076_Episode owner)
    {
        episode = owner;
    }

    // Blinks the time view by toggling its visibility on each run
    public final void run()
    {
        boolean toggled = false;
        if(episode.currentTimeText != null)
        {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden text keeps its layout
            // space. With blinkVisible true, the text is shown and the flag becomes false.
            if(episode.blinkVisible)
                episode.currentTimeText.setVisibility(0);
            else
                episode.currentTimeText.setVisibility(4);
            if(!episode.blinkVisible)
                toggled = true;
            episode.blinkVisible = toggled;
        }
    }
}
