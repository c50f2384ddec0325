/*
 * Bridge object the page's JavaScript reaches. callPhone stores the tel URI in AppPreferences
 * before any permission check, so MainActivity can dial it after an asynchronous grant; with the
 * permission already held it dials at once.
 */
package com.dalnolor.tdc.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalnolor.tdc.MainActivity;
import com.dalnolor.tdc.common.AppPreferences;

/**
 * Methods the web page calls as window.Android.
 */
public class WebAppInterface {

    private final Activity activity;

    public WebAppInterface(Activity activity, WebView webView, Intent intent) {
        this.activity = activity;
    }

    /**
     * Dials the number; without the CALL_PHONE permission it is asked for first, and
     * MainActivity dials the saved "tel" once it is granted.
     */
    @JavascriptInterface
    public void callPhone(String number) {
        String tel = "tel:" + number;
        // Saved on every call, even when the permission is already held, so the stored value is
        // always the latest number requested.
        new AppPreferences(activity).setValue("tel", tel);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                    MainActivity.MY_PERMISSIONS_REQUEST_CALL);
        } else {
            // The page's string is only prefixed; for example 123 becomes tel:123, which the
            // dialer shows.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(tel)));
        }
    }
}
