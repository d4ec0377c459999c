/*
 * Runnable that refreshes an episode screen's status text and menu items through the receiver's
 * episode. The audio service's live playing or paused state takes priority. Otherwise the state
 * stored in the cache service for the episode's current URI is shown.
 */
package com.stream.murotal.alquran;

final class EpisodePlaybackStateUpdater implements Runnable
{
	final Podcast17077_Episode$AudioCacheServiceReceiver receiver;

	EpisodePlaybackStateUpdater(Podcast17077_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
		this.receiver = audioCacheServiceReceiver;
	}

	@Override
	public final void run()
	{
		// Take the state from the audio service if it is playing or paused, otherwise from the cache service
        if (receiver.episode.audioService != null)
        {
            if (receiver.episode.audioService.isPlaying())
            {
            	receiver.episode.updateStatusText(CacheState.PLAYING);
            }
            else if (receiver.episode.audioService.isPaused())
            {
            	receiver.episode.updateStatusText(CacheState.PAUSED);
            }
            else if (receiver.episode.audioCache != null)
            {
            	// The service is bound but neither playing nor paused, so the stored cache state
            	// for the current URI is shown instead.
            	receiver.episode.updateStatusText(receiver.episode.audioCache.getObject(receiver.episode.getCurrentUri()));
            }
        }
        else if (receiver.episode.audioCache != null)
        {
        	receiver.episode.updateStatusText(receiver.episode.audioCache.getObject(receiver.episode.getCurrentUri()));
        }

        // Runs in every case, even when neither service is bound and the status text was left
        // unchanged.
        receiver.episode.updateMenuItems();
	}
}
