/*
 * On cancel, a running track info task is stopped with cancel(true), its item and task fields are
 * cleared and dialog 3 is removed; with no task, nothing happens.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class Podcast17079CancelTaskListener implements
	DialogInterface.OnCancelListener {

	final Podcast17079 podcast;
	
	Podcast17079CancelTaskListener(Podcast17079 podcast) {
		
		this.podcast = podcast;
		
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		
		if (podcast.trackInfoTask != null) {

			podcast.trackInfoTask.cancel(true);
			
			podcast.trackInfoItem = null;
			podcast.trackInfoTask = null;
			podcast.removeDialog(3);
			
		}
		
	}

}
