/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched. It touches
 * dialogs and toasts, so it has to run on the UI thread.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class Podcast17080InfoErrorToast implements Runnable {

	final Podcast17080 podcast;
	
	Podcast17080InfoErrorToast(Podcast17080 podcast) {
		
		this.podcast = podcast;
		
	}
	
	@Override
	public void run() {

		podcast.removeDialog(3);
        Toast.makeText(
        	podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG
        ).show();
		
	}

}
