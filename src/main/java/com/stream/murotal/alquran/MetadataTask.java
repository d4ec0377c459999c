package com.stream.murotal.alquran;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status: the status page 7.html of the stream's server (the stream's
 * address, scheme, host and port, with that path). The listener gets the StreamMetadata, or onError
 * with the stream's address and a code (ERROR_NO_STATUS, ERROR_NETWORK, ERROR_UNREADABLE) and then
 * the empty status.
 */
public final class MetadataTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoTask2 {
	/** The server has no status page (it answered with an HTTP error): not a SHOUTcast server. */
	public static final int ERROR_NO_STATUS = -1;
	/** The server could not be reached; another try may work. */
	public static final int ERROR_NETWORK = -2;
	/** The page is not a status line. */
	public static final int ERROR_UNREADABLE = -3;
	private CacheListener listener;
	private String url;
	private int error;

	public MetadataTask(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamMetadata doInBackground(String... streams) {
		url = streams[0];
		try {
			URL stream = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
					stream.getPort(), "/7.html").openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// SHOUTcast answers browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					error = ERROR_NO_STATUS;
					return null;
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0 && page.size() < 65536; ) {
					page.write(buffer, 0, n);
				}
				in.close();
				StreamMetadata metadata = StreamMetadata.parse(page.toString("UTF-8"));
				error = metadata == null ? ERROR_UNREADABLE : 0;
				return metadata;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			error = ERROR_NETWORK;
			return null;
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	@Override
	protected void onPostExecute(StreamMetadata metadata) {
		if (isCancelled() || listener == null) {
			return;
		}
		if (metadata == null) {
			listener.onError(url, error);
			metadata = StreamMetadata.empty();
		}
		listener.onMetadata(metadata);
	}
}
