package com.stream.murotal.alquran;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One track of a playlist: its address (an http address for a remote file or a live stream, or a
 * path under the playlist's asset folder), its texts, and what the feed or the file told of it.
 * Parcelable: it is kept in saved-state bundles and handed on in intents.
 */
public class AudioItem implements Parcelable {

	/** The kinds of track in a podcast's _track_types array, by their lower-case names. */
	public enum TrackType {
		REMOTE, ASSET, STREAM, FEED;

		public boolean isLiveStream() {
			return this == STREAM;
		}

		static TrackType of(final String name) {
			return valueOf(name.trim().toUpperCase(java.util.Locale.US));
		}
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(),
					TrackType.valueOf(in.readString()), in.readString(), in.readInt(),
					in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	private final String date;
	private final int duration;
	private final String artist;
	private final String album;
	private final String year;

	AudioItem(final String uri, final String title, final String description, final TrackType type,
			final String date, final int duration, final String artist, final String album, final String year) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
		this.date = date;
		this.duration = duration;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** The item that stands for no track: every text empty. */
	public static AudioItem empty() {
		return new AudioItem("", "", "", TrackType.REMOTE, "", 0, "", "", "");
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getTrackType() {
		return type;
	}

	/** The publication date as the feed gave it (parse it with DateParser), or "". */
	public String getDate() {
		return date;
	}

	/** The length in seconds, 0 when unknown. */
	public int getDuration() {
		return duration;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	/** A file or a live stream at an http address (both are fetched over the network). */
	public boolean isRemote() {
		return type == TrackType.REMOTE || type == TrackType.STREAM;
	}

	/** A remote file (not a live stream): it can be downloaded into the cache. */
	public boolean isDownloadable() {
		return type == TrackType.REMOTE;
	}

	/** A file of the app's own, under the playlist's folder in its assets. */
	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/** The same track: the same address. */
	public boolean isSameAs(final AudioItem other) {
		return other != null && uri.equals(other.uri);
	}

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("uri", uri).put("title", title).put("description", description)
				.put("type", type.name()).put("date", date).put("duration", duration)
				.put("artist", artist).put("album", album).put("year", year);
	}

	static AudioItem fromJson(final JSONObject json) throws JSONException {
		return new AudioItem(json.getString("uri"), json.optString("title"), json.optString("description"),
				TrackType.valueOf(json.getString("type")), json.optString("date"), json.optInt("duration"),
				json.optString("artist"), json.optString("album"), json.optString("year"));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(date);
		out.writeInt(duration);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}
}
