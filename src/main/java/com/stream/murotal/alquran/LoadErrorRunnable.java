/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.stream.murotal.alquran;

import android.widget.Toast;

final class LoadErrorRunnable implements Runnable {
	final Podcast17067 activity;
	
	LoadErrorRunnable(Podcast17067 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
