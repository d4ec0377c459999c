/*
 * Updates Podcast17065_Episode's status text from the player's live state or, failing that, from
 * the cached state for the current URL, then refreshes the download menu items.
 */
package com.stream.murotal.alquran;

final class StateRefresher
implements Runnable {

    final Podcast17065_Episode.AudioCacheServiceReceiver receiver;

    StateRefresher(Podcast17065_Episode.AudioCacheServiceReceiver podcast17065_episode$AudioCacheServiceReceiver) {
        this.receiver = podcast17065_episode$AudioCacheServiceReceiver;
    }

    @Override
    public void run() {
        // Playing is checked before paused; an idle player defers to the cache service's stored
        // state.
        if(this.receiver.episode.audioService != null) {
            if(this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.updateStatusText(CacheState.PLAYING);
            } else if(this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.updateStatusText(CacheState.PAUSED);
            } else if(this.receiver.episode.audioCacheService != null) {
                this.receiver.episode.updateStatusText(this.receiver.episode.audioCacheService.getObject(this.receiver.episode.getCurrentUrl()));
            }
        } else if(this.receiver.episode.audioCacheService != null) {
            // With no audio service only the cache can supply a state; with neither service the
            // text is left alone.
            this.receiver.episode.updateStatusText(this.receiver.episode.audioCacheService.getObject(this.receiver.episode.getCurrentUrl()));
        }
        // Runs whether or not the status text changed.
        this.receiver.episode.updateDownloadMenuItems();
    }
}
