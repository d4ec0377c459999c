/*
 * Clears the podcast's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class Podcast17080ClickListener implements DialogInterface.OnClickListener {

	final Podcast17080 podcast;
	
	Podcast17080ClickListener(Podcast17080 podcast) {
		
		this.podcast = podcast;
		
	}
	
    @Override
    public void onClick(DialogInterface dbox, int which) {

        podcast.showingTrackInfo = false;
    	
    }

}
