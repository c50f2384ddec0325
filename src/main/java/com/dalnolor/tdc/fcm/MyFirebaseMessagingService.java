/*
 * Receives Firebase Cloud Messaging data and shows it as a system notification. onMessageReceived
 * takes title and msg from the message's data map and passes them to showNotification.
 * showNotification builds a notification that opens MainActivity when tapped and posts it on the
 * "MH_TD" channel. onNewToken keeps the latest registration token in an instance field.
 */
package com.dalnolor.tdc.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnolor.tdc.MainActivity;
import com.dalnolor.tdc.R;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String tag = getClass().getSimpleName();
    private String token;

    private void showNotification(String title, String msg, String param) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse the same
        // PendingIntent and update it in place instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id passed here must match the NotificationChannel created below, or Android
        // O and later will not show the notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "MH_TD")
                .setSmallIcon(R.drawable.icon_launcher)
                .setContentText(msg)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs on every notification. Creating a channel whose id already exists does not
            // create a second one, and its user-changed settings are kept.
            NotificationChannel channel = new NotificationChannel("MH_TD", "MH_TD_CHANNEL", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is always 0, so a new push replaces the notification still showing rather than
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }


    //푸시 메시지 받으면 수행
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(tag, "알림메세지 도착" + remoteMessage.getData());
        if (remoteMessage.getData() != null) {
            Log.d(tag, "알림메세지" + remoteMessage.getData());
            Map<String, String> map = remoteMessage.getData();
            // A missing key yields null, giving a notification with no title or no text.
            showNotification(map.get("title"), map.get("msg"), map.get("param"));
        }
    }


    @Override
    public void onNewToken(String token) {
        Log.d(tag, "Refreshed token received");
        // The token is kept only in this field and is not written to AppPreferences.
        this.token = token;
    }

}
