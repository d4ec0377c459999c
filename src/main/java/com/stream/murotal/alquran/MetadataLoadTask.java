/*
 * Reads media tags from an asset file descriptor on an AsyncTask background thread and delivers
 * them as a TrackInfo to a listener on the main thread. extractMetadata fills a MetadataBuilder
 * from a MediaMetadataRetriever and falls back to TrackInfo.empty() when there is no descriptor or
 * extraction fails. Cancelling clears the listener, so a cancelled task reports nothing.
 */
package com.stream.murotal.alquran;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask2 {

    private TrackInfoListener listener;

    public MetadataLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
    }

    private static TrackInfo extractMetadata(AssetFileDescriptor... descriptors){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        // Only the first descriptor is read; a null one skips straight to the empty result.
        if (descriptors[0] != null) {
            try {
                mediaMetadataRetriever.setDataSource(descriptors[0].getFileDescriptor(), descriptors[0].getStartOffset(), descriptors[0].getLength());
                // The artist comes from the first key queried, or from the second one when the
                // first returns null.
                return new MetadataBuilder().title(mediaMetadataRetriever.extractMetadata(7))
                        .artist(mediaMetadataRetriever.extractMetadata(2) != null?mediaMetadataRetriever.extractMetadata(2):mediaMetadataRetriever.extractMetadata(13))
                        .album(mediaMetadataRetriever.extractMetadata(1)).year(mediaMetadataRetriever.extractMetadata(8)).duration(mediaMetadataRetriever.extractMetadata(9)).genre(mediaMetadataRetriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(trackInfo);
        }
    }
}
