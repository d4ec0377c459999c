/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the podcast list
 * activity, which creates and registers it in onStart and unregisters it in onStop.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17074$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast17074 activity;
    public Podcast17074$SetRingtoneReceiver(Podcast17074 podcast) {
        super();
        activity = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(
                action)) {
            "com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action);
        }
    }
}
