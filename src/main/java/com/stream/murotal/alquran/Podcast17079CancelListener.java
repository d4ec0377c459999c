/*
 * When the dialog is cancelled, clears showingTrackInfo on the podcast screen so it no longer
 * counts track details as showing.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class Podcast17079CancelListener implements DialogInterface.OnCancelListener {

	final Podcast17079 podcast;
	
	Podcast17079CancelListener(Podcast17079 podcast) {
		
		this.podcast = podcast;
		
	}
	
    @Override
    public void onCancel(DialogInterface dbox) {

        podcast.showingTrackInfo = false;
    	
    }

}
