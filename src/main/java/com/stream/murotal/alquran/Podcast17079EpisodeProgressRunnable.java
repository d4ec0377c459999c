/*
 * Progress tick for the episode screen. While the player is playing or paused on this screen's
 * list and track, it copies the player's position into the seek bar and the time text. While
 * playing, it posts progressUpdater on the seek bar again after 1000 ms.
 */
package com.stream.murotal.alquran;

final class Podcast17079EpisodeProgressRunnable implements Runnable {

	final Podcast17079_Episode episode;
	
	Podcast17079EpisodeProgressRunnable(Podcast17079_Episode episode) {
		
		this.episode = episode;
		
	}
	
	@Override
	public void run() {

        if (episode.seekBar != null && episode.audioService != null) {

            if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {

                boolean sameList = (episode.playlist != null && episode.playlist.matches(episode.audioService.getPlaylist()));
                
                boolean matchPos = (sameList && episode.audioService.getTrackIndex() == episode.currentTrack);
                
                if (matchPos) {

                    int pos = episode.audioService.getPosition();
                    
                    // A position of zero or less shows as empty progress; for example, a pos of -1
                    // sets progress 0 and the text 0:00.
                    if (pos > 0) {

                    	episode.seekBar.setProgress(pos);
                        episode.setCurrentTime(TimeFormatter.formatMillis(pos));
                        
                    }
                    else {

                    	episode.seekBar.setProgress(0);
                        episode.setCurrentTime("0:00");
                        
                    }
                    
                }

                // Only playing re-posts, so the loop ends on pause or stop. The re-post does not
                // depend on matchPos, so the tick keeps running while another track plays.
                if (episode.audioService.isPlaying()) {

                	episode.seekBar.postDelayed(episode.progressUpdater, 1000);
                    
                }
                
            }
            
        }

	}

}
