package com.stream.murotal.alquran;

final class EpisodeTrackInfoCallback implements TrackInfoListener {
    final Podcast17068 podcast;
    final AudioItem item;

    EpisodeTrackInfoCallback(Podcast17068 paramPodcast17068, AudioItem paramAudioItem) {
        this.podcast = paramPodcast17068;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo paramTrackInfo) {
        Podcast17068 localPodcast17068 = this.podcast;
        localPodcast17068.removeDialog(3);
        Podcast17068.access$4800(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (paramTrackInfo != null) {
            this.podcast.trackInfoArtist = paramTrackInfo.getArtist();
            this.podcast.trackInfoAlbum = paramTrackInfo.getAlbum();
            this.podcast.trackInfoYear = paramTrackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // Shoutcast text is always cleared.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast17068.access$4400(this.podcast);
        // The flag is set before access$5100 and showDialog(2) run, so both see it as true.
        this.podcast.showingTrackInfo = true;
        Podcast17068.access$5100(this.podcast);
        this.podcast.showDialog(2);
    }
}
