/*
 * Sends a picked image to the system crop action with the output written to a new cache file
 * exposed through a FileProvider URI. The crop result returns to the given activity's
 * onActivityResult under REQUEST_CROP.
 */
package com.dalnolor.tdc.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Crops a picked image before it goes to the page; the crop answers MainActivity with 10002.
 */
public class FileChooserWebChromeClient extends WebChromeClient {

    public static final int REQUEST_CROP = 10002;
    private final Activity activity;

    public FileChooserWebChromeClient(Activity activity, LinearLayout layout) {
        this.activity = activity;
    }

    /**
     * Starts the crop of the picked image, its output shared through GenericFileProvider.
     */
    public void cropImage(Intent picked) {
        // The millisecond timestamp gives each crop its own file name, so an earlier output is not
        // overwritten.
        File output = new File(activity.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for it, or getUriForFile throws.
        Uri outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", output);
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setDataAndType(picked.getData(), "image/*");
        crop.putExtra("crop", "true");
        crop.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // Lets the crop app read the source image and write into the output URI.
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(crop, REQUEST_CROP);
    }
}
