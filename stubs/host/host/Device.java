// Stand-in for the device around the app under Robolectric: the installer's signing certificate,
// and Google Play services, which can't be had here. Play services is installed as package
// com.google.android.gms, answers the app's InstanceID token requests with a fresh token, and
// delivers pushes as c2dm RECEIVE broadcasts; idleUntil starts the services that the app queues.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Device {
    public static final Signature CERTIFICATE = new Signature("tdc signing certificate".getBytes(StandardCharsets.UTF_8));
    public static volatile String lastToken;

    /** The web service running, the app signed, Play services installed. */
    public static Application setUp() throws Exception {
        WebService.start();
        WebService.failing = false;
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest(); // a new device: no FirebaseApp of an earlier one
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{CERTIFICATE};
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms"; // versionCode 0: the broadcast and Messenger path
        gms.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        shadowOf(app.getPackageManager()).installPackage(gms);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                answer(request);
            }
        }, new IntentFilter("com.google.iid.TOKEN_REQUEST"), Context.RECEIVER_EXPORTED);
        return app;
    }

    /** Answers a token request (broadcast, or REGISTER service intent) with a fresh token; a bare ping gets none. */
    private static void answer(Intent request) {
        if (request.getParcelableExtra("google.messenger") == null) return;
        Message reply = Message.obtain();
        reply.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id",
                request.getStringExtra("kid") + (lastToken = UUID.randomUUID().toString()));
        try {
            ((Messenger) request.getParcelableExtra("google.messenger")).send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, 100 ms of its clock a step, and starts the services that the app
     * queued, until done says so or 10 s have passed.
     */
    public static boolean idleUntil(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.nanoTime() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Robolectric only records startService calls and never runs the service, unlike
            // Android, so each queued intent is started here by hand: intents for Play services
            // are answered directly, and others are built with Robolectric and given one start
            // command with start id 1.
            for (Intent queued; (queued = shadowOf(app).getNextStartedService()) != null; ) {
                if ("com.google.android.gms".equals(queued.getPackage())) {
                    answer(queued);
                    continue;
                }
                String name = queued.getComponent() != null ? queued.getComponent().getClassName()
                        : app.getPackageManager().resolveService(queued, 0).serviceInfo.name;
                Robolectric.buildService(Class.forName(name).asSubclass(Service.class), queued).create().startCommand(0, 1);
            }
        }
        return true;
    }

    /**
     * Delivers a push as Play services does: a c2dm RECEIVE broadcast to the app, which carries a
     * copy of itself as wrapped_intent for Firebase's receiver.
     */
    public static void push(Bundle data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtras(data).putExtra("google.message_id", UUID.randomUUID().toString())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        app.sendBroadcast(push.putExtra("wrapped_intent", new Intent(push)));
    }
}
