package com.stream.murotal.alquran;

/** What a playlist's play order follows: MANUAL, the user's picks and the next/previous keys. */
public enum PlaylistTrigger {
	MANUAL
}
