package com.stream.murotal.alquran;

/** The order in which a playlist moves on: the list's own order, or a random other track. */
public enum ShuffleMode {
	SEQUENTIAL, SHUFFLE
}
