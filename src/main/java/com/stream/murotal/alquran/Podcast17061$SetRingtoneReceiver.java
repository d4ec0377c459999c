/*
 * Listens for the set-ringtone service's success and error broadcasts while the Podcast17061
 * activity is started, and takes no action on either.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17061$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast17061 activity;

    /**
     * onStart builds and registers one of these, and onStop unregisters it and drops it.
     */
    public Podcast17061$SetRingtoneReceiver(Podcast17061 podcast)
    {
        super();

        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Neither result is shown to the user.
        if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action);
        }
    }
}
