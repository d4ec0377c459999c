/*
 * Runnable holding one item and its stream metadata for Podcast17069. It removes dialog 3, applies
 * the metadata through applyTrackInfo and resets the scroll. It then sets showingTrackInfo, opens
 * dialog 2 and shows the item's URI as status text.
 */
package com.stream.murotal.alquran;

final class PlaylistTrackPreparedTask implements Runnable {
    final Podcast17069 podcast;
    final AudioItem item;
    final StreamMetadata result;

    PlaylistTrackPreparedTask(Podcast17069 paramPodcast17069, AudioItem paramAudioItem, StreamMetadata paramStreamMetadata) {
        this.podcast = paramPodcast17069;
        this.item = paramAudioItem;
        this.result = paramStreamMetadata;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Podcast17069 localPodcast17069 = this.podcast;
        AudioItem localAudioItem = this.item;
        StreamMetadata localStreamMetadata = this.result;
        localPodcast17069.applyTrackInfo(localAudioItem, localStreamMetadata);
        this.podcast.resetTrackInfoScroll();
        // Set before showDialog(2), as on the other paths that open dialog 2.
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
        this.podcast.setStatusText(this.item.getUri());
    }
}
