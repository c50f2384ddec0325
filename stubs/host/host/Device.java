// Stand-in for the device around the app under Robolectric: the installer's signing certificate,
// and Google Play services, which can't be had here. Play services is installed as package
// com.google.android.gms, answers the app's InstanceID token requests with a fresh token, and
// delivers pushes as c2dm RECEIVE broadcasts, then starts the services that the app queues.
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

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Device {
    public static final Signature CERTIFICATE = new Signature("tdc signing certificate".getBytes(StandardCharsets.UTF_8));
    public static volatile String lastToken;

    /** The web service running, the app signed, Play services installed. */
    public static Application setUp() throws Exception {
        WebService.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{CERTIFICATE};
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms"; // versionCode 0: the broadcast and Messenger path
        gms.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        shadowOf(app.getPackageManager()).installPackage(gms);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent request) {
                Message reply = Message.obtain();
                reply.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id",
                        request.getStringExtra("kid") + (lastToken = UUID.randomUUID().toString()));
                try {
                    ((Messenger) request.getParcelableExtra("google.messenger")).send(reply);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, new IntentFilter("com.google.iid.TOKEN_REQUEST"), Context.RECEIVER_EXPORTED);
        return app;
    }

    /** Runs the main looper until done says so, or 10 s have passed. */
    public static boolean idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return true;
    }

    /** Delivers a push as Play services does, and starts the services that the app's receivers queue. */
    public static void push(Bundle data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtras(data)
                .putExtra("google.message_id", UUID.randomUUID().toString())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent queued; (queued = shadowOf(app).getNextStartedService()) != null; ) {
            String name = app.getPackageManager().resolveService(queued, 0).serviceInfo.name;
            Robolectric.buildService(Class.forName(name).asSubclass(Service.class), queued).create().startCommand(0, 1);
        }
    }
}
