/*
 * Listens for the set-ringtone service's success and error broadcasts while the activity is
 * started; neither outcome changes the activity's state or shows anything to the user.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Handles the set-ringtone service status intents.
public class Podcast17062$SetRingtoneReceiver extends BroadcastReceiver {
	final Podcast17062 podcast;
	
	public Podcast17062$SetRingtoneReceiver(
		Podcast17062 podcast) {
		this.podcast = podcast;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Errors from the ringtone service are ignored.
			"com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action);
		}
	}
}
