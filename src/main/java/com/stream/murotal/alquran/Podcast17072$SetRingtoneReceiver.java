/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is started;
 * every branch returns without acting.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17072$SetRingtoneReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(s))
            return;
        if("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(s))
            return;
        else
            return;
    }

    /**
     * Owning activity, stored by the constructor but not read.
     */
    final Podcast17072 activity;

    public Podcast17072$SetRingtoneReceiver(Podcast17072 podcast)
    {
        super();
        activity = podcast;
    }
}
