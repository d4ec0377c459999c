package com.stream.murotal.alquran;

/** What a track's file tells of itself (MetadataBuilder collects it); its texts are never null. */
public final class TrackInfo {
	private static final TrackInfo EMPTY = new MetadataBuilder().build();
	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/** The info of a file that could not be read. */
	public static TrackInfo empty() {
		return EMPTY;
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
}
