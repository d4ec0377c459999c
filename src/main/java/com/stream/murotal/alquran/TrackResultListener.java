/*
 * Forwards stream metadata for one item to Podcast17058.postTrackInfo. On error -1 or -3 the
 * reported html argument is kept in lastHtml; other codes are ignored.
 */
package com.stream.murotal.alquran;

final class TrackResultListener implements CacheListener {
    final Podcast17058 podcast;
    final AudioItem item;

    TrackResultListener(Podcast17058 p, AudioItem i) {
        podcast = p;
        item = i;
    }

    @Override
    public final void onMetadata(StreamMetadata meta) {
        podcast.postTrackInfo(item, meta);
    }

    @Override
    public final void onError(String html, int error) {
        String msg = "onError: " + error + " for: " + html;

        switch (error) {
            case -1:
            case -3:
                podcast.lastHtml = html;
                break;
        }
    }
}
