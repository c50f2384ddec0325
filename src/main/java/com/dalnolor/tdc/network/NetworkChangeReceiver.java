/*
 * On every broadcast it gets, asks NetworkUtils whether a connected network exists and opens
 * DisconnectedActivity when none does; while connected it does nothing.
 */
package com.dalnolor.tdc.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalnolor.tdc.DisconnectedActivity;
import com.dalnolor.tdc.web.NetworkUtils;

/**
 * Shows the connection error page when connectivity is lost.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.checkInternetConnection(context)) {
            Intent disconnected = new Intent(context, DisconnectedActivity.class);
            // A receiver's context is not an Activity, so the new activity needs its own task.
            disconnected.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(disconnected);
        }
    }
}
