/*
 * Checks that a push message turns into a notification. Each test builds a message Bundle, hands
 * it to Device.push and waits with Device.idleUntil until the shadowed NotificationManager holds
 * the expected notification. It then inspects that notification's channel, its texts and the
 * Intent saved in its PendingIntent. The shadow is taken from the Application that Device.setUp
 * returns, so it records what the app under test posts.
 */
package com.dalnolor.tdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalnolor.tdc.common.AppInitializer;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        AppInitializer.getInstance().init(app);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Every message carries the same title, msg and param, so the assertions compare against these
     * literals. message_type is added only when type is non-null, and null gives the regular case.
     */
    private static Bundle message(String type) {
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        data.putString("msg", "A new answer");
        data.putString("param", "/home/tn/record.do");
        if (type != null) data.putString("message_type", type);
        return data;
    }

    /** A push through Play services makes MyFirebaseMessagingService notify on MH_TD. */
    @Test
    public void fcmPushPostsNotificationOpeningMain() throws Exception {
        Device.push(message(null));
        // idleUntil's result is asserted, so a timeout fails here rather than as a null
        // notification on the next line.
        assertTrue(Device.idleUntil(() -> notifications.getNotification(0) != null));
        Notification n = notifications.getNotification(0);
        assertEquals("MH_TD", n.getChannelId());
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new answer", n.extras.getString(Notification.EXTRA_TEXT));
        // The target activity is read back through the PendingIntent's shadow, from the Intent it
        // was created with.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** A c2dm message reaches GcmIntentService, which notifies with msg and param; a deleted one doesn't. */
    @Test
    public void gcmMessageNotifiesOnlyForRegularMessages() throws Exception {
        Device.push(message("deleted_messages"));
        Device.push(message(null));
        // getNotification looks a notification up by id, so this waits for id 1, not for the
        // second one posted.
        assertTrue(Device.idleUntil(() -> notifications.getNotification(1) != null));
        // Counting only notifications without a channel leaves out MH_TD ones. A count of one
        // means the deleted_messages push added nothing.
        assertEquals(1, notifications.getAllNotifications().stream().filter(n -> n.getChannelId() == null).count());
        // A tap on this notification opens SplashActivity with msg and param as extras, whereas
        // the MH_TD notification opens MainActivity.
        Intent open = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("A new answer", open.getStringExtra("msg"));
        assertEquals("/home/tn/record.do", open.getStringExtra("param"));
    }
}
