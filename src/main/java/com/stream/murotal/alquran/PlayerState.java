package com.stream.murotal.alquran;

/** What AudioService's player is doing; STATE_CHANGED carries its name. */
public enum PlayerState {
	Stopped, Preparing, Playing, Paused
}
