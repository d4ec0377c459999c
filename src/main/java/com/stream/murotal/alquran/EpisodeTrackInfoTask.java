/*
 * Runnable that opens dialog 2 for an item using only its title and description. Artist, album,
 * year and shoutcast are set blank.
 */
package com.stream.murotal.alquran;

final class EpisodeTrackInfoTask implements Runnable {
    final Podcast17068 podcast;
    final AudioItem item;

    EpisodeTrackInfoTask(Podcast17068 paramPodcast17068, AudioItem paramAudioItem) {
        this.podcast = paramPodcast17068;
        this.item = paramAudioItem;
    }

    @Override
    public final void run() {
        Podcast17068 localPodcast17068 = this.podcast;
        localPodcast17068.removeDialog(3);
        this.podcast.hideRefreshProgress();
        // Unlike EpisodeTrackInfoCallback, clearTrackInfoTask runs here before showingTrackInfo is
        // set to true.
        this.podcast.clearTrackInfoTask();
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.resetTrackInfoScroll();
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
