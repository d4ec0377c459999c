/*
 * When the dialog is cancelled and a track-info task exists, cancels that task, clears it, hides
 * the refresh progress and removes dialog 3; otherwise it does nothing.
 */
package com.stream.murotal.alquran;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	final Podcast17067 activity;
	
	CancelTaskListener2(Podcast17067 activity) {
		this.activity = activity;
	}	

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
        	activity.trackInfoTask.cancel(true);
        	activity.clearTrackInfoTask();
	        activity.hideRefreshProgress();
        	activity.removeDialog(3);
        }
    }
}
