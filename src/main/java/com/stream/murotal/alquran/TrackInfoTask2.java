package com.stream.murotal.alquran;

/**
 * A running fetch of a track's info (MetadataTask, MetadataLoadTask, StreamLoadTask) that its
 * screen keeps to cancel it.
 */
public interface TrackInfoTask2 {
	boolean cancel(boolean mayInterruptIfRunning);
}
