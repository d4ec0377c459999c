package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the set ringtone service
 */
public class Podcast17080$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast17080 activity;

	/**
	 * Create a new broadcast receiver
	 */
	public Podcast17080$SetRingtoneReceiver(final Podcast17080 source)
	{
		activity = source;
	}

	/**
	 * Process an intent from the set ringtone service
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Both broadcasts are accepted and ignored. The activity registers this receiver in
		// onStart and unregisters it in onStop.
		final String action = intent.getAction();

		if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to do when the ringtone is set
		}

		else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action))
		{
			// Nothing to do on error
		}
	}
}
