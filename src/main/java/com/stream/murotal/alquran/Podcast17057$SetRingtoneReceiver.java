/*
 * Listens for the ringtone service's success and error broadcasts for the list activity, which
 * registers it in onStart and unregisters it in onStop. Both actions are matched, and neither
 * changes this screen.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17057$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast17057 activity;
    
    public Podcast17057$SetRingtoneReceiver(Podcast17057 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
