/*
 * Receiver that the list screen registers in onStart for the ringtone service's RINGTONE_SET and
 * ERROR broadcasts and unregisters in onStop; it keeps that screen in its activity field.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17068$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast17068 activity;

    public Podcast17068$SetRingtoneReceiver(final Podcast17068 activity) {
        this.activity = activity;
    }


    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action);
        }
    }
}
