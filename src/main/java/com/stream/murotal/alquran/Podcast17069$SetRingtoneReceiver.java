/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the list screen; onReceive
 * reads the action but changes no state and shows nothing, so a ringtone result leaves the screen
 * as it is.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17069$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast17069 podcast;

    public Podcast17069$SetRingtoneReceiver(Podcast17069 p)
    {
        super();
        this.podcast = p;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action);
        }
    }
};
