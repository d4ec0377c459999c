/*
 * Refreshes the status text and menu of the Podcast17071_Episode screen. The live player state
 * wins: playing or paused is shown directly; otherwise the state stored in the cache for the
 * current file is shown. If neither source is available the status text is left unchanged, but
 * menu items are still updated.
 */
package com.stream.murotal.alquran;

final class CacheStateRunnable2
  implements Runnable
{
  final Podcast17071_Episode$AudioCacheServiceReceiver receiver;

  CacheStateRunnable2(Podcast17071_Episode$AudioCacheServiceReceiver paramAudioCacheServiceReceiver)
  {
    this.receiver = paramAudioCacheServiceReceiver;
  }

  @Override
  public final void run()
  {
    if (this.receiver.episode.audioService != null)
    {
      if (this.receiver.episode.audioService.isPlaying())
      {
        this.receiver.episode.setStatusText(CacheState.PLAYING);
      }
      else if (this.receiver.episode.audioService.isPaused())
      {
        this.receiver.episode.setStatusText(CacheState.PAUSED);
      }
      else if (this.receiver.episode.cacheService != null)
      {
        CacheState localCacheState2 = this.receiver.episode.cacheService.getObject(this.receiver.episode.getCurrentFileUrl());
        this.receiver.episode.setStatusText(localCacheState2);
      }
    }
    else if (this.receiver.episode.cacheService != null)
    {
      CacheState localCacheState1 = this.receiver.episode.cacheService.getObject(this.receiver.episode.getCurrentFileUrl());
      this.receiver.episode.setStatusText(localCacheState1);
    }
    this.receiver.episode.updateMenuItems();
  }
}
