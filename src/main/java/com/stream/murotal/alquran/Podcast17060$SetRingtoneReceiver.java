/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts while the Podcast17060
 * activity is started; neither leads to any action, so the stored activity reference is not read.
 */
package com.stream.murotal.alquran;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast17060$SetRingtoneReceiver extends BroadcastReceiver
{
   final Podcast17060 activity;

   public Podcast17060$SetRingtoneReceiver(Podcast17060 source)
   {
      super();

      activity = source;
   }

   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();

      if ("com.stream.murotal.alquran.SetRingtoneService.RINGTONE_SET".equals(action))
      {
         // Nothing to do.
      }
      else if ("com.stream.murotal.alquran.SetRingtoneService.ERROR".equals(action))
      {
         // Nothing to do.
      }
   }
}
