/*
 * Moves the episode's seek bar and time text along with the player. It does nothing unless a seek
 * bar exists and the player is playing or paused.
 */
package com.stream.murotal.alquran;

final class EpisodeProgressRunnable8
implements Runnable
{
    final Podcast17076_Episode episode;

    EpisodeProgressRunnable8(Podcast17076_Episode owner)
    {
        episode = owner;
    }

    public final void run()
    {
        if(episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused()))
        {
            boolean isCurrentTrack;
            if(episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.trackIndex)
                isCurrentTrack = true;
            else
                isCurrentTrack = false;
            // Only the player's current track drives the bar. For any other track the bar is left
            // as it is.
            if(isCurrentTrack)
            {
                int position = episode.audioService.getPosition();
                // A position of zero or less resets the bar to 0 and shows 0:00.
                if(position > 0)
                {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else
                {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            // The runnable is posted again, one second later, only while playing. After a pause,
            // the chain ends with this last update.
            if(episode.audioService.isPlaying())
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
        }
    }
}
