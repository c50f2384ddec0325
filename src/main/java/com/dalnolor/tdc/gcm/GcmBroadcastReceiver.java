/*
 * Redirects every broadcast it receives to GcmIntentService by pointing the intent at that
 * component. It starts the service under the receiver's wake lock and reports RESULT_OK back to
 * the broadcast.
 */
package com.dalnolor.tdc.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Hands a c2dm message to GcmIntentService, holding a wake lock until it is done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // setComponent changes and returns the received intent itself, so the service gets the
        // original extras.
        startWakefulService(context, intent.setComponent(service));
        setResultCode(Activity.RESULT_OK);
    }
}
