/*
 * Listens, while the activity is started, for the success and error broadcasts of the ringtone
 * service that setAsSound starts; onReceive only matches the two actions.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17070$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast17070	activity;

	public Podcast17070$SetRingtoneReceiver(Podcast17070 activity)
	{
		this.activity = activity;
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
