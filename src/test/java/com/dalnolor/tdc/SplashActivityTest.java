/*
 * Runs SplashActivity under Robolectric to check which page it hands to MainActivity. Without a
 * saved login it opens the login page. After a successful auto-login or auth-key login it opens
 * the main page, and when WebService rejects the login or fails the request it opens the login
 * page again. splashOpens builds the activity, waits until a start is recorded and then removes
 * that start, so each call in a test sees only its own launch. The AppPreferences the test writes
 * are read back after each launch, and WebService.failing stays set until the test resets it.
 */
package com.dalnolor.tdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.dalnolor.tdc.common.AppPreferences;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;

import host.Device;
import host.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
    }

    /** The launcher's splash opens the login page once its delay has passed. */
    @Test
    public void launchWithoutSavedLoginOpensLoginPage() {
        Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // Nothing may start within 1900 ms of main-looper time, and MainActivity must start within
        // 100 ms more. This puts the splash delay above 1900 ms and at most 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        // peek leaves the recorded start in place, so getNextStartedActivity below still finds it.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("/home/common/login.do", main.getStringExtra(MainActivity.EXTRA_URL));
        // Building MainActivity from the captured Intent checks that the EXTRA_URL path is loaded
        // in web_view with AppPreferences.DOMAIN_URL in front of it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(AppPreferences.DOMAIN_URL + "/home/common/login.do",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Returns the Intent the package manager gives for a home-screen launch. The tests add extras
     * such as authKey to it.
     */
    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** The page that the splash opens MainActivity on, once its background work and delay are done. */
    private String splashOpens(Intent launch) throws Exception {
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Waits for background work instead of a fixed delay. getNextStartedActivity then removes
        // the start, so the next call in the same test doesn't see it.
        assertTrue(Device.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        return shadowOf(app).getNextStartedActivity().getStringExtra(MainActivity.EXTRA_URL);
    }

    /** A saved login keeps the SESSION cookie and registers the push key; a wrong one is cleared; a failed request opens the login page. */
    @Test
    public void autoLoginOpensMainPageOrClearsSavedLogin() throws Exception {
        WebService.Member member = WebService.addMember("auto@tdc.example", "pw-auto", "key-auto");
        AppPreferences prefs = new AppPreferences(app);
        prefs.setPushKey("push-auto");
        prefs.setAutoLogin(member.id, "pw-auto", true, false);
        assertEquals("/home/main/main.do", splashOpens(launcher()));
        // The cookie string has the form SESSION=value. Once the prefix is stripped, the value
        // must be a session that WebService maps to this member.
        String cookie = CookieManager.getInstance().getCookie(AppPreferences.DOMAIN_URL);
        assertEquals(member.id, WebService.sessions.get(cookie.replace("SESSION=", "")));
        // This is awaited on its own because splashOpens returns as soon as the start of
        // MainActivity is recorded.
        assertTrue(Device.idleUntil(() -> "push-auto".equals(member.pushKey)));

        prefs.setAutoLogin(member.id, "wrong", true, false);
        assertEquals("/home/common/login.do", splashOpens(launcher()));
        // A rejected password clears both the auto-login flag and the saved id, and getAutoUserId
        // then gives an empty string.
        assertFalse(prefs.getAutoLogin());
        assertEquals("", prefs.getAutoUserId());

        prefs.setAutoLogin(member.id, "pw-auto", true, false);
        // failing stays true for the rest of this test. A failed request leaves the saved login in
        // place, unlike a rejected one.
        WebService.failing = true;
        assertEquals("/home/common/login.do", splashOpens(launcher()));
        assertTrue(prefs.getAutoLogin());
    }

    /** A known auth key saves the encrypted login, which later logs in; a failed request opens the login page; an unknown key clears it. */
    @Test
    public void authKeyLoginSavesEncryptedLoginOrClearsIt() throws Exception {
        WebService.Member member = WebService.addMember("key@tdc.example", "pw-key", "auth-key-1");
        // The authKey extra alone, with no saved login, leads to the main page.
        assertEquals("/home/main/main.do", splashOpens(launcher().putExtra("authKey", "auth-key-1")));
        AppPreferences prefs = new AppPreferences(app);
        assertTrue(prefs.getAutoLogin() && prefs.getIsEncrypted());
        assertEquals(member.id, prefs.getAutoUserId());
        // What is stored is the member's encrypted value, not pw-key. The next launch, without the
        // extra, logs in from this saved login.
        assertEquals(member.encrypted, prefs.getAutoUserPasswd());
        assertEquals("/home/main/main.do", splashOpens(launcher()));

        WebService.failing = true;
        assertEquals("/home/common/login.do", splashOpens(launcher().putExtra("authKey", "auth-key-1")));
        // failing is reset so that the unknown key is rejected by the service rather than lost to
        // a failed request.
        WebService.failing = false;
        assertEquals("/home/common/login.do", splashOpens(launcher().putExtra("authKey", "unknown")));
        assertFalse(prefs.getAutoLogin());
    }

    /** The key hash is the Base64 SHA-1 of the app's signing certificate. */
    @Test
    public void keyHashIsBase64ShaOfSigningCertificate() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The expected value is the SHA-1 of Device.CERTIFICATE's encoded bytes in standard padded
        // Base64. A 20-byte digest gives 28 characters.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(Device.CERTIFICATE.toByteArray());
        assertEquals(Base64.getEncoder().encodeToString(sha), splash.getKeyHash(splash));
    }
}
