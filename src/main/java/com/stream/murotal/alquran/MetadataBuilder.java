/*
 * Each setter trims its value and returns the builder, so calls can be chained. build() passes the
 * six fields to TrackInfo in a fixed order, and any field never set stays empty.
 */
package com.stream.murotal.alquran;

/** Collects the tags MediaMetadataRetriever reads into a TrackInfo; a missing tag is "". */
public final class MetadataBuilder {
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";
	private String genre = "";

	/**
	 * A null becomes "" and anything else is trimmed, so build() never passes TrackInfo a null.
	 */
	private static String text(String value) {
		return value != null ? value.trim() : "";
	}

	public MetadataBuilder title(String value) {
		title = text(value);
		return this;
	}

	public MetadataBuilder artist(String value) {
		artist = text(value);
		return this;
	}

	public MetadataBuilder album(String value) {
		album = text(value);
		return this;
	}

	public MetadataBuilder year(String value) {
		year = text(value);
		return this;
	}

	public MetadataBuilder duration(String value) {
		duration = text(value);
		return this;
	}

	public MetadataBuilder genre(String value) {
		genre = text(value);
		return this;
	}

	public TrackInfo build() {
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
