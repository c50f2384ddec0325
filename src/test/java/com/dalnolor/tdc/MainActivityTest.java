/*
 * Robolectric tests that drive MainActivity and its helpers end to end. Each test builds an
 * activity through main, then inspects the WebView shadow, started intents, toasts and
 * AppPreferences. setUp turns the guide flag off and resets MainActivity's static GPS-popup flag,
 * so state left by one test does not change another. Server visits and the push token are watched
 * through host.WebService and host.Device, and asynchronous effects are awaited with
 * Device.idleUntil.
 */
package com.dalnolor.tdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;

import com.dalnolor.tdc.common.AppPreferences;
import com.dalnolor.tdc.location.GpsLocator;
import com.dalnolor.tdc.web.WebAppInterface;

import host.Device;
import host.WebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private String home;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The application whose shadow, preferences and intent queue every test uses.
        app = Device.setUp();
        prefs = new AppPreferences(app);
        // With the guide off, main does not start GuideActivity, which would otherwise be the
        // first intent nextStarted returns; guideShowsUntilTapped turns it back on.
        prefs.setGuide(false);
        // The static flag outlives a test in the same process, so it is reset; left true,
        // gpsCheckAsksForPermissionOnce would see no request.
        MainActivity.isRequestGpsPopupShow = false;
        // Main page URL used as the in-site link target.
        home = AppPreferences.DOMAIN_URL + "/home/main/main.do";
    }

    private MainActivity main(String path) {
        Intent intent = new Intent(app, MainActivity.class);
        if (path != null) intent.putExtra(MainActivity.EXTRA_URL, path);
        // setup runs the activity through creation to a visible, resumed state. A null path leaves
        // EXTRA_URL absent, which the first test uses to reach the login page.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    /** The next activity started, past the permission requests. */
    private Intent nextStarted() {
        Intent next;
        // Under Robolectric a permission request shows up as a started activity with the
        // request-permissions action, so those are skipped. Each call consumes the intents it
        // reads and returns null once nothing else was started.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    private String nextStartedClass() {
        // Throws NullPointerException when nothing was started, so tests that expect no start use
        // nextStarted instead.
        return nextStarted().getComponent().getClassName();
    }

    /** The login page without EXTRA_URL, text zoom by font scale, the "Android" interface, the site's links in the view, others in a browser. */
    @Test
    public void mainScreenLoadsPagesInItsWebView() {
        // Set before the activity is built; the expected text zoom of 130 is 1.3 times 100.
        Settings.System.putFloat(app.getContentResolver(), Settings.System.FONT_SCALE, 1.3f);
        MainActivity activity = main(null);
        ShadowWebView view = shadowOf(web(activity));
        assertEquals(AppPreferences.DOMAIN_URL + "/home/common/login.do", view.getLastLoadedUrl());
        assertEquals(130, web(activity).getSettings().getTextZoom());
        assertTrue(view.getJavascriptInterface("Android") instanceof WebAppInterface);
        view.getWebViewClient().shouldOverrideUrlLoading(web(activity), home);
        assertEquals(home, view.getLastLoadedUrl());

        // true means the view does not load the URL itself, so the last loaded URL stays at the
        // main page and a browser intent is started instead.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(web(activity), "https://other.example/page"));
        assertEquals(home, view.getLastLoadedUrl());
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());
    }

    /** Offline, a link and a connectivity change open DisconnectedActivity; reload closes it; back on the empty view exits. */
    @Test
    public void offlineOpensDisconnectedPageThatReloadCloses() {
        MainActivity activity = main("/home/main/main.do");
        // With no active network, NetworkUtils reports offline for the rest of this test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), home);
        assertEquals(DisconnectedActivity.class.getName(), nextStartedClass());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast reaches NetworkChangeReceiver only when the main looper runs, so the
        // looper is idled before checking for a second DisconnectedActivity start.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(DisconnectedActivity.class.getName(), nextStartedClass());

        // Built separately, since nextStarted only records the intent and never creates the
        // activity.
        DisconnectedActivity disconnected = Robolectric.buildActivity(DisconnectedActivity.class).setup().get();
        disconnected.findViewById(R.id.reload_btn).performClick();
        assertTrue(disconnected.isFinishing());

        // Still offline, so the view of this second activity has no URL.
        MainActivity offline = main("/home/main/main.do");
        assertNull(web(offline).getUrl());
        // With no page there is no history to go back through, so back shows the same toast as on
        // the main page.
        offline.onBackPressed();
        assertEquals("뒤로가기를 한 번 더 누르면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast());
    }

    /** Question pages go to questionType.do, that and record.do to the main page, others back; main exits on a second press. */
    @Test
    public void backFollowsPageRulesAndExitsFromMainOnSecondPress() {
        // Starts on a question page so each back press can be checked against the page rules in
        // turn.
        MainActivity activity = main("/home/tn/question1.do");
        WebView view = web(activity);
        activity.onBackPressed();
        assertEquals(AppPreferences.DOMAIN_URL + "/home/tn/questionType.do", view.getUrl());
        activity.onBackPressed();
        assertEquals(AppPreferences.MAIN_URL, view.getUrl());
        view.loadUrl(AppPreferences.DOMAIN_URL + "/home/tn/record.do");
        activity.onBackPressed();
        assertEquals(AppPreferences.MAIN_URL, view.getUrl());
        // Two history entries let the view go back, so a page outside the rules goes back exactly
        // once, landing on the main page.
        shadowOf(view).pushEntryToHistory(AppPreferences.MAIN_URL);
        shadowOf(view).pushEntryToHistory(AppPreferences.DOMAIN_URL + "/home/my.do");
        activity.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertEquals(AppPreferences.MAIN_URL, view.getUrl());

        activity.onBackPressed();
        assertEquals("뒤로가기를 한 번 더 누르면 앱이 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Each denial toasts; the call grant dials the saved tel; the GPS grant checks the GPS service again. */
    @Test
    public void permissionResultsToastOrActOnGrant() {
        MainActivity activity = main("/home/main/main.do");
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // new String[1] holds a single null name; the assertions depend only on the request code
        // and the one-element result.
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, new String[1], denied);
        // Each request code's denial is identified by a different substring of its toast.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("파일"));
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_GPS, new String[1], denied);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("위치"));
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_CALL, new String[1], denied);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("전화"));
        // Denials start nothing, so the queue is empty before the grants.
        assertNull(nextStarted());

        // Set as callPhone would set it, so the call grant has a number to dial.
        prefs.setValue("tel", "tel:0212345678");
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_CALL, new String[1], granted);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission held but provider off, so the rechecked GPS path reaches the location
        // settings screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        activity.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_GPS, new String[1], granted);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    /** Without the permission the GPS check asks once; with it and GPS on, nothing opens. */
    @Test
    public void gpsCheckAsksForPermissionOnce() {
        // Serves as a plain Activity context, which is all chkGpsService needs to request
        // permissions.
        Activity activity = Robolectric.buildActivity(DisconnectedActivity.class).setup().get();
        GpsLocator.getInstance(activity).chkGpsService();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_GPS, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        assertTrue(MainActivity.isRequestGpsPopupShow);
        // With the flag now set no new request is made, so the last recorded request is the same
        // object.
        GpsLocator.getInstance(activity).chkGpsService();
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Provider on, so neither the permission request nor the settings screen is reached.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GpsLocator.getInstance(activity).chkGpsService();
        assertNull(nextStarted());
    }

    /** The page's call saves tel and asks for CALL_PHONE, or dials once it is granted. */
    @Test
    public void pageCallAsksForPermissionOrDials() {
        MainActivity activity = main("/home/main/main.do");
        // The same object the page reaches as window.Android, fetched from the view's shadow.
        WebAppInterface page = (WebAppInterface) shadowOf(web(activity)).getJavascriptInterface("Android");
        // No CALL_PHONE yet, so the tel is saved and permission requested, but no dialer starts.
        page.callPhone("0212345678");
        assertEquals("tel:0212345678", prefs.getValue("tel", ""));
        assertEquals(MainActivity.MY_PERMISSIONS_REQUEST_CALL, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(nextStarted());

        // The shadow grant makes the permission check pass on the next call.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        page.callPhone("0311112222");
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0311112222", dial.getDataString());
    }

    /** The Play services token is kept under PUSH_KEY and push_refresh. */
    @Test
    public void pushTokenIsSaved() throws Exception {
        main("/home/main/main.do");
        // The token arrives asynchronously, so the test waits until the key is non-empty.
        assertTrue(Device.idleUntil(() -> !prefs.getValue(AppPreferences.PREF_PUSH_KEY, "").isEmpty()));
        // endsWith allows a prefix before the token that Device.lastToken holds.
        assertTrue(prefs.getValue(AppPreferences.PREF_PUSH_KEY, "").endsWith(Device.lastToken));
        // Both preference keys must hold the identical value.
        assertEquals(prefs.getValue(AppPreferences.PREF_PUSH_KEY, ""), prefs.getValue("push_refresh", ""));
    }

    /** Each resume posts MH_TD to the visit API. */
    @Test
    public void resumeCountsVisit() throws Exception {
        // Measured from the current count, so visits recorded by earlier tests do not matter.
        int before = WebService.visits.getOrDefault("MH_TD", 0);
        main("/home/main/main.do");
        // Exactly one more visit, from the single resume in setup; the post completes
        // asynchronously.
        assertTrue(Device.idleUntil(() -> WebService.visits.getOrDefault("MH_TD", 0) == before + 1));
    }

    /** The guide shows while its flag is on; a tap turns it off and closes it. */
    @Test
    public void guideShowsUntilTapped() {
        prefs.setGuide(true);
        main("/home/main/main.do");
        assertEquals(GuideActivity.class.getName(), nextStartedClass());
        // Built separately, since nextStarted only records the intent.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guide_layout).performClick();
        assertTrue(guide.isFinishing());
        // The tap cleared the flag in preferences, so a new MainActivity starts nothing.
        main("/home/main/main.do");
        assertNull(nextStarted());
    }

    /** A file input opens the picker; the pick reaches the page and is cropped (10002) into GenericFileProvider. */
    @Test
    public void fileInputPicksAndCropsImage() {
        MainActivity activity = main("/home/main/main.do");
        // One-slot holder lets the lambda keep the URIs the chooser callback receives.
        Uri[][] received = new Uri[1][];
        shadowOf(web(activity)).getWebChromeClient().onShowFileChooser(web(activity), uris -> received[0] = uris, null);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's fixed request code, distinct from REQUEST_CROP.
        assertEquals(51426, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivering the result through the shadow reaches the activity's result handling, which
        // both answers the page and starts the crop, as the next asserts show.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10002, crop.requestCode);
        // The crop works on the picked URI itself.
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The package name plus .provider, as cropImage builds it.
        assertEquals("com.dalnolor.tdc.provider", output.getAuthority());
    }
}
