/*
 * Receives the ringtone service's success and error broadcasts for the podcast list activity,
 * which registers it in onStart and unregisters it in onStop; onReceive reads the action and
 * changes nothing.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17076$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Activity that registered this receiver; onReceive does not read it.
     */
    final Podcast17076 activity;

    public Podcast17076$SetRingtoneReceiver(Podcast17076 outer) {
        super();
        this.activity = outer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither broadcast needs any update here.
        if (!"com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action);
        }
    }
}
