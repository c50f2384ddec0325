/*
 * Implements double-press-to-exit. The first back press, or any press more than 2000 ms after the
 * last recorded one, records the time and shows a toast. A second press within 2000 ms cancels
 * that toast, starts MainActivity, moves the task to the back, finishes the activity and kills the
 * app process.
 */
package com.dalnolor.tdc.common;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dalnolor.tdc.MainActivity;

public class BackPressHandler {
    private long lastBackPressTime = 0;
    private Toast toast;
    private Activity activity;

    public BackPressHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        // Always true once reached, because the first branch returns otherwise. The toast is
        // non-null here because lastBackPressTime starts at 0, so the first press always went
        // through showGuide.
        if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            toast.cancel();
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.moveTaskToBack(true);
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public void showGuide() {
        toast = Toast.makeText(activity,
                "뒤로가기를 한 번 더 누르면 앱이 종료됩니다.", Toast.LENGTH_SHORT);
        toast.show();
    }

}
