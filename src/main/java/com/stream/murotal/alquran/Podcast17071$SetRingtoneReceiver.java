/*
 * Receives the two SetRingtoneService result broadcasts for the playlist screen; both branches are
 * empty, so neither success nor error changes the screen.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17071$SetRingtoneReceiver extends BroadcastReceiver 
	{
		final Podcast17071 podcast;
		
		public Podcast17071$SetRingtoneReceiver(final Podcast17071 podcast) 
		{
			super();
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) 
			{
			} 
			else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action)) 
			{
			}
		}
		
	}
