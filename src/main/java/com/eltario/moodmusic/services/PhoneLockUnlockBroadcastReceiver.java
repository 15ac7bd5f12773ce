package com.eltario.moodmusic.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import timber.log.Timber;

/**
 * This class handles all broadcast by the system for phone lock and phone unlock actions.
 */
public class PhoneLockUnlockBroadcastReceiver extends BroadcastReceiver {

   /**
    * Intercept phone lock/unlock actions and trigger customized action based on each.
    *
    * @param context   The Context in which the receiver is running.
    * @param intent    The Intent being received.
    */
   @Override
   public void onReceive(Context context, Intent intent) {
      Timber.v("%s BroadcastReceiver Action executed", intent.getAction());

      switch (intent.getAction()) {
         case Intent.ACTION_USER_PRESENT:
            Timber.v("ACTION_USER_PRESENT BroadcastReceiver action - Phone Unlocked");
            break;
         case Intent.ACTION_SCREEN_ON:
            Timber.v("ACTION_SCREEN_ON BroadcastReceiver action - Phone Screen is On but not Unlocked yet");
            break;
         case Intent.ACTION_SCREEN_OFF:
            Timber.v("ACTION_SCREEN_OFF BroadcastReceiver action - Phone Locked. Stopping Player..");

            // Stop the player when a lock action is triggered
            Intent stopPlayerIntent = new Intent(context, PlaybackService.class);
            context.stopService(stopPlayerIntent);
            break;
         default:
            Timber.v("Default BroadcastReceiver action -> %s", intent.getAction());
      }
   }
}
