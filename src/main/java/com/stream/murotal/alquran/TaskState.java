package com.stream.murotal.alquran;

/**
 * The life of a playlist task (the store's load or save, the builder's expansion): PENDING until it
 * starts, RUNNING, then FINISHED or FAILED; CANCELLED when a cancellation reached it first.
 */
public enum TaskState {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
