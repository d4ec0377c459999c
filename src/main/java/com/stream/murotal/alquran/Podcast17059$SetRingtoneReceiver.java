/*
 * Receives the SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the Podcast17059 screen,
 * which registers it in onStart and unregisters it in onStop; onReceive compares the action names
 * and changes no state.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/***************************************************************************
 * This class receives the broadcasts sent back by the {@link SetRingtoneService}.
 **************************************************************************/
public class Podcast17059$SetRingtoneReceiver
		extends
			BroadcastReceiver {

	/**
	 * Screen this receiver was registered for.
	 */
	final Podcast17059 activity;

	public Podcast17059$SetRingtoneReceiver(final Podcast17059 activity) { this.activity = activity; }

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) { //$NON-NLS-1$
			"com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action); //$NON-NLS-1$
		}
	}
}
