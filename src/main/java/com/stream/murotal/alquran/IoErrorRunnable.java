/*
 * Shows dialog 2 for a Podcast17059 item with only its title and description. It removes dialog 3,
 * hides refresh progress, resets track info and blanks artist, album, year and shoutcast. It then
 * updates the view and sets showingTrackInfo before showing the dialog.
 */
package com.stream.murotal.alquran;

final class IoErrorRunnable implements Runnable {
    final Podcast17059 podcast;
    final AudioItem item;

    IoErrorRunnable(Podcast17059 p, AudioItem i) {
        podcast = p;
        item = i;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.hideRefreshProgress();
        podcast.resetTrackInfo();
        String title = item.getTitle();
        podcast.trackInfoTitle = title;

        String str = "";
        podcast.trackInfoArtist = str;
        podcast.trackInfoAlbum = str;
        podcast.trackInfoYear = str;
        podcast.trackInfoShoutcast = str;
        String desc = item.getDescription();
        podcast.trackInfoDescription = desc;
        podcast.updateTrackInfoView();

        boolean shown = true;
        podcast.showingTrackInfo = shown;
        podcast.showDialog(2);
    }
}
