/*
 * Receives the ringtone service's success and error broadcasts for the list activity, which
 * registers it in onStart and unregisters it in onStop; both actions are matched, and neither
 * branch does anything.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17058$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast17058 activity;

	public Podcast17058$SetRingtoneReceiver(Podcast17058 sbActivity) {
		activity = sbActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
