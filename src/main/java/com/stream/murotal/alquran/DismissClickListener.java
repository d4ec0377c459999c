/*
 * Clears the activity's showingTrackInfo flag on any dialog button click; the button id is not
 * looked at.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final Podcast17067 activity;
	
	DismissClickListener(Podcast17067 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
        activity.showingTrackInfo = false;
	}
}
