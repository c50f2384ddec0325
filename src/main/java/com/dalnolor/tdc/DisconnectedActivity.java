/*
 * Shows the connection-error page opened when a load is attempted offline; the reload button only
 * finishes it, returning to the screen beneath.
 */
package com.dalnolor.tdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class DisconnectedActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_error_page);

        findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
