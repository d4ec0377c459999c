package com.stream.murotal.alquran;

/** Gets the TrackInfo a MetadataLoadTask or StreamLoadTask read. */
public interface TrackInfoListener {
	void onTrackInfo(TrackInfo trackInfo);
}
