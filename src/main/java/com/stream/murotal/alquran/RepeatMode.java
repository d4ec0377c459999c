package com.stream.murotal.alquran;

/** What happens at the end of a track: go on and stop at the end, repeat it, or wrap around. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
