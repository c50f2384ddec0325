// The start: runs the app under Robolectric, its host here, as a user would. Out of the plain test
// run; start it with
//   mvn -B test -Dtest=Start                               (no saved login)
//   mvn -B test -Dtest=Start -Dlogin=demo@tdc.example:demo1234   (a saved login)
//   mvn -B test -Dtest=Start -DauthKey=demo-key             (an auth key)
// It starts the web service and Play services stand-ins (whose one member is demo@tdc.example,
// password demo1234, auth key demo-key), launches SplashActivity from the manifest's launcher
// intent, lets the splash and the background work finish, and prints what the user reached.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import com.dalnolor.tdc.MainActivity;
import com.dalnolor.tdc.R;
import com.dalnolor.tdc.SplashActivity;
import com.dalnolor.tdc.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        Application app = Device.setUp();
        WebService.addMember("demo@tdc.example", "demo1234", "demo-key");
        AppPreferences prefs = new AppPreferences(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String login = System.getProperty("login");
        if (login != null) {
            String[] idAndPassword = login.split(":", 2);
            prefs.setAutoLogin(idAndPassword[0], idAndPassword[1], true, false);
        }
        if (System.getProperty("authKey") != null) {
            launch.putExtra("authKey", System.getProperty("authKey"));
        }
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        if (!Device.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null)) {
            throw new IllegalStateException("the splash screen opened nothing");
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        // Robolectric only records startActivity and does not launch the activity, unlike Android,
        // so MainActivity is built here by hand from the intent the splash screen recorded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.idleUntil(() -> !prefs.getValue(AppPreferences.PREF_PUSH_KEY, "").isEmpty());

        System.out.println("screen:      " + next.getComponent().getShortClassName());
        System.out.println("web view:    " + shadowOf((android.webkit.WebView) main.findViewById(R.id.web_view)).getLastLoadedUrl());
        System.out.println("cookie:      " + CookieManager.getInstance().getCookie(AppPreferences.DOMAIN_URL));
        System.out.println("saved login: " + (prefs.getAutoLogin() ? prefs.getAutoUserId() : "none"));
        System.out.println("push key:    " + prefs.getValue(AppPreferences.PREF_PUSH_KEY, ""));
    }
}
