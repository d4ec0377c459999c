/*
 * Receives the ringtone service's success and error broadcasts for the list screen, which
 * registers it in onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17067$SetRingtoneReceiver extends
		BroadcastReceiver {
	final Podcast17067 activity;

	public Podcast17067$SetRingtoneReceiver(Podcast17067 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
		String action = broadcastIntent.getAction();
		if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
