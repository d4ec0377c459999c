/*
 * Clears the podcast's showingTrackInfo flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class Podcast17080CancelListener implements DialogInterface.OnCancelListener {

	final Podcast17080 podcast;
	
	Podcast17080CancelListener(Podcast17080 podcast) {
		
		this.podcast = podcast;
		
	}
	
    @Override
    public void onCancel(DialogInterface dbox) {

        podcast.showingTrackInfo = false;
    	
    }

}
