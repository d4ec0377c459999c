package com.stream.murotal.alquran;

final class TrackInfoCallback2
implements TrackInfoListener {
    final Podcast17061 podcast;
    final AudioItem item;

    TrackInfoCallback2(Podcast17061 podcast, AudioItem audioItem) {
        this.podcast = podcast;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo track) {
        this.podcast.removeDialog(3);
        Podcast17061.hideProgress(this.podcast);
        this.podcast.trackInfoTitle = this.item.getTitle();
        if (track != null) {
            this.podcast.trackInfoArtist = track.getArtist();
            this.podcast.trackInfoAlbum = track.getAlbum();
            this.podcast.trackInfoYear = track.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        Podcast17061.refreshMenuItem(this.podcast);
        this.podcast.showingTrackInfo = true;
        Podcast17061.saveListPosition(this.podcast);
        this.podcast.showDialog(2);
    }
}
