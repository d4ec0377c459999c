package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver to detect completion of setting the ringtone.
public class Podcast17065$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast17065 activity;

    public Podcast17065$SetRingtoneReceiver(Podcast17065 a) {
        activity = a;
    }

    /**
     * Both the success and error broadcasts arrive here and are ignored, so the user gets no
     * feedback from them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do here.
        } else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported.
        }
    }
}
