/*
 * Handles GCM pushes delivered by GcmBroadcastReceiver and turns regular messages into
 * notifications. IntentService runs onHandleIntent on a worker thread, one intent at a time.
 * onHandleIntent asks GoogleCloudMessaging for the message type and shows a notification only for
 * ordinary messages. It then releases the receiver's wake lock for every intent, including ignored
 * ones. Tapping the notification opens SplashActivity with the message text and param as extras.
 */
package com.dalnolor.tdc.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalnolor.tdc.R;
import com.dalnolor.tdc.SplashActivity;
import com.dalnolor.tdc.common.AppPreferences;

public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    private AppPreferences preferences = new AppPreferences(this);

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private int getNotificationIcon() {
        //어떤 SDK인지 체크한 후 이미지 설정한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, icon_launcher2 is used; older versions get icon_launcher.
            return R.drawable.icon_launcher2;
        }
        return R.drawable.icon_launcher;
    }

    // Put the notification in status bar
    private void showNotification(String title, String msg, String param) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // NEW_TASK is needed to start an activity from a service. CLEAR_TOP with SINGLE_TOP reuses
        // an existing SplashActivity at the top, which then receives this intent through
        // onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("msg", msg);
        intent.putExtra("param", param);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the one shared
        // PendingIntent, so a tap always delivers the latest msg and param.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // BigTextStyle shows the full msg when expanded. The vibrate pattern {0, 500} means no
        // delay, then 500 ms of vibration.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentTitle(title)
                        .setContentText(msg)
                        .setColor(getResources().getColor(R.color.iconColor))
                        .setSmallIcon(getNotificationIcon())
                        .setAutoCancel(true)
                        .setVibrate(new long[]{0, 500});

        mBuilder.setContentIntent(contentIntent);
        // NOTIFICATION_ID is a fixed 1, so each message replaces the previous notification.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // messageType is null for intents that did not come from GCM, and a null type matches none
        // of the branches below.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type; only regular messages are shown,
             * all other message types are ignored.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Only this branch acts; send errors and deleted-message notices leave the intent
                // unhandled apart from the wake-lock release.
                showNotification(intent.getStringExtra("title"), intent.getStringExtra("msg"), intent.getStringExtra("param"));
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

}
