/*
 * Runs off the main thread to read the tags of the first URL it is given, then hands the TrackInfo
 * to the listener on the main thread. Cancelling drops the listener, so a cancelled task never
 * calls back.
 */
package com.stream.murotal.alquran;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads a remote track's own tags through MediaMetadataRetriever; a file that cannot be read gives
 * TrackInfo.empty().
 */
public final class StreamLoadTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask2 {
	private TrackInfoListener listener;

	public StreamLoadTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... urls) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only urls[0] is read, with an empty header map.
			retriever.setDataSource(urls[0], new HashMap<String, String>());
			// The artist falls back to the album artist when the artist tag is missing.
			return new MetadataBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
					.artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
							? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
							: retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
		} catch (RuntimeException e) {
			// A file that cannot be opened or parsed ends up here.
			return TrackInfo.empty();
		} finally {
			try {
				// Errors from release are ignored so the result above is still returned.
				retriever.release();
			} catch (Exception e) {
				// released already
			}
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(TrackInfo trackInfo) {
		// Checks both the cancelled flag and the listener, so a late result is dropped.
		if (!isCancelled() && listener != null) {
			listener.onTrackInfo(trackInfo);
		}
	}
}
