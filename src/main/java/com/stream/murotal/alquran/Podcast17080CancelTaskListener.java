/*
 * When its dialog is cancelled, interrupts any running track info task, resets the track info
 * state, drops the task reference and removes dialog 3.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class Podcast17080CancelTaskListener implements
	DialogInterface.OnCancelListener {

	final Podcast17080 podcast;
	
	Podcast17080CancelTaskListener(Podcast17080 podcast) {
		
		this.podcast = podcast;
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		// With no task running the cancel does nothing.
		if (podcast.trackInfoTask != null) {

			podcast.trackInfoTask.cancel(true);
			
			podcast.resetTrackInfoState();
			podcast.clearTrackInfoTask();
			podcast.removeDialog(3);
			
		}
		
	}

}
