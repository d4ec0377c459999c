package com.stream.murotal.alquran;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps a playlist as a JSON file in the app's files, with the time it was saved:
 * {"timestamp": millis, "playlist": {...}}. Loading and saving are tasks whose state the playlist
 * manager reads, and sets to CANCELLED to stop a load: a cancelled load gives no playlist.
 */
public class PlaylistStorage {
	/** The state of the last load or save; the playlist manager sets CANCELLED. */
	public volatile TaskState state = TaskState.PENDING;
	/** When the loaded playlist was saved, in milliseconds since the epoch. */
	public long timestamp;
	private Playlist playlist;

	/** A storage to load a playlist from a file. */
	public PlaylistStorage() {
	}

	/** A storage to save this playlist to a file. */
	public PlaylistStorage(final Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the file. Throws FileNotFoundException when there is none, an IOException when it
	 * cannot be read or holds no playlist.
	 */
	public void load(final Context context, final String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			final InputStream in = context.openFileInput(filename);
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				final byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0 && state == TaskState.RUNNING; ) {
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			if (state != TaskState.RUNNING) {
				return;
			}
			final JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
			playlist = Playlist.fromJson(json.getJSONObject("playlist"));
			finish(TaskState.FINISHED);
		} catch (final JSONException e) {
			finish(TaskState.FAILED);
			throw new IOException(filename + " holds no playlist: " + e.getMessage(), e);
		} catch (final IOException e) {
			finish(TaskState.FAILED);
			throw e;
		}
	}

	/** Writes the playlist with the current time. */
	public void save(final Context context, final String filename) throws IOException {
		state = TaskState.RUNNING;
		try {
			timestamp = System.currentTimeMillis();
			final byte[] text = new JSONObject().put("timestamp", timestamp)
					.put("playlist", playlist.toJson()).toString().getBytes("UTF-8");
			final OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(text);
			} finally {
				out.close();
			}
			finish(TaskState.FINISHED);
		} catch (final JSONException e) {
			finish(TaskState.FAILED);
			throw new IOException("Playlist not writable: " + e.getMessage(), e);
		} catch (final IOException e) {
			finish(TaskState.FAILED);
			throw e;
		}
	}

	/** The loaded playlist, or the one given to save. */
	public Playlist getPlaylist(final Context context) {
		return playlist;
	}

	/** A cancellation that came while running is kept. */
	private void finish(final TaskState end) {
		if (state == TaskState.RUNNING) {
			state = end;
		}
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}
}
