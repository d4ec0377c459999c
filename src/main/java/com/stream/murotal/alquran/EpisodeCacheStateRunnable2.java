/*
 * Refreshes the episode's status display and menu. When a player is bound, its playing or paused
 * state comes first. Otherwise the CacheState stored under the current URL is shown.
 */
package com.stream.murotal.alquran;

final class EpisodeCacheStateRunnable2
implements Runnable
{
    final Podcast17076_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateRunnable2(Podcast17076_Episode$AudioCacheServiceReceiver owner)
    {
        receiver = owner;
    }

    public final void run()
    {
        if(receiver.episode.audioService != null)
        {
            if(receiver.episode.audioService.isPlaying())
            {
                receiver.episode.showStatus(CacheState.PLAYING);
            } else
            if(receiver.episode.audioService.isPaused())
            {
                receiver.episode.showStatus(CacheState.PAUSED);
            } else
            if(receiver.episode.audioCache != null)
            {
                // The stored value is cast to CacheState, so the cache must hold that type under
                // this URL.
                receiver.episode.showStatus((CacheState)receiver.episode.audioCache.getObject(receiver.episode.getCurrentUrl()));
            }
        } else
        if(receiver.episode.audioCache != null)
        {
            receiver.episode.showStatus((CacheState)receiver.episode.audioCache.getObject(receiver.episode.getCurrentUrl()));
        }
        receiver.episode.updateMenuItems();
    }
}
