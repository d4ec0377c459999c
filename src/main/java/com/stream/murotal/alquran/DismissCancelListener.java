/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled;
 * DismissClickListener does the same for button clicks.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17067 activity;
	
	DismissCancelListener(Podcast17067 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
	}
}
