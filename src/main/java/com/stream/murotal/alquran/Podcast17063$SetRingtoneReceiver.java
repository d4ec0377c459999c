/*
 * Listens, for the list activity, for the two broadcasts named after SetRingtoneService, which the
 * activity starts from setRingtoneFor; each matched action ends in an empty statement, so
 * receiving one changes nothing.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17063$SetRingtoneReceiver extends
		BroadcastReceiver {

	final Podcast17063 activity;
	
	public Podcast17063$SetRingtoneReceiver(Podcast17063 podcast17063) {
		this.activity = podcast17063;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action));
		else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action));	
	}
}
