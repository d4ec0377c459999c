/*
 * Dialog button handler: any button, whatever its which value, clears showingTrackInfo on the
 * podcast screen, the same as cancelling does.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class Podcast17079ClickListener implements DialogInterface.OnClickListener {

	final Podcast17079 podcast;
	
	Podcast17079ClickListener(Podcast17079 podcast) {
		
		this.podcast = podcast;
		
	}
	
    @Override
    public void onClick(DialogInterface dbox, int which) {

        podcast.showingTrackInfo = false;
    	
    }

}
