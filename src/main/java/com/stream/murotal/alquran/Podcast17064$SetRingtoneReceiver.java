/*
 * Listens for the ring-tone service's success and error broadcasts on behalf of the list screen,
 * which registers it in onStart and unregisters it in onStop. onReceive reads the action and
 * compares it with the two known actions; neither outcome changes the activity.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17064$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast17064 podcast;

	public Podcast17064$SetRingtoneReceiver(Podcast17064 podcast) {
		super();
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action);
		}
	}

}
