/*
 * Handles user drags on the episode's seek bar. It seeks the player when the player is on this
 * track, shows the new time, and stores the position in the cache under the current URL.
 */
package com.stream.murotal.alquran;

import android.widget.SeekBar;

final class EpisodeSeekListener5
implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final Podcast17076_Episode episode;

    EpisodeSeekListener5(Podcast17076_Episode owner)
    {
        episode = owner;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser filters out changes made by code, such as setProgress from the progress
        // updater, so those do not seek the player.
        if(fromUser && episode.audioService != null)
        {
            boolean isCurrentTrack;
            // Only seek the player when it is playing this very episode
            if(episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex)
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            if(isCurrentTrack)
                episode.audioService.seekTo(progress);
            episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
            // The position is stored even when another track is playing, so it is saved for this
            // episode's URL either way.
            if(episode.audioCache != null)
                episode.audioCache.putInt(episode.getCurrentUrl(), progress);
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
