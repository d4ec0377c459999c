/*
 * Holds the list activity and is registered in its onStart for the ringtone service's two result
 * broadcasts; onReceive reads the action but changes no state.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17066$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast17066 activity;

	public Podcast17066$SetRingtoneReceiver(Podcast17066 activity) {
		super();
		this.activity = activity;
	}

	// Both broadcasts are currently ignored.
	@Override
	public void onReceive(final Context context,
			final Intent intent) {
		final String action = intent.getAction();
		if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action);
		}

	}
	
}
