package com.stream.murotal.alquran;

/**
 * Why a playlist moves to its next track: MANUAL, the user asked (repeat of one track does not hold
 * it), or COMPLETED, the track played to its end.
 */
public enum AdvanceReason {
	MANUAL, COMPLETED
}
