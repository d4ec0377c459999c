/*
 * Registered by Podcast17078 in onStart and removed in onStop, so that it receives the success and
 * error broadcasts of the ringtone service that setAsRingtone starts; neither broadcast leads to
 * any action.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17078$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast17078 activity;

	public Podcast17078$SetRingtoneReceiver(Podcast17078 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			// nothing to do once the ringtone is set
		} else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR"
				.equals(action)) {
			// errors are not reported here
		}
	}

}
