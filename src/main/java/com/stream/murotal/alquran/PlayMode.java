package com.stream.murotal.alquran;

/**
 * How a track is played (the preference DEFAULT_PLAY_MODE holds the name): STREAM plays from its
 * address, DOWNLOAD fetches it into the cache first and plays the cached file.
 */
public enum PlayMode {
	STREAM, DOWNLOAD
}
