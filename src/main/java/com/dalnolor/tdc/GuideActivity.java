/*
 * Shows a full-screen guide layout; a tap anywhere on it clears the guide flag in AppPreferences
 * and closes the screen, so MainActivity's onResume check stops launching it again.
 */
package com.dalnolor.tdc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnolor.tdc.common.AppPreferences;

public class GuideActivity extends Activity{

    private LinearLayout guideLayout;
    // app common preferences
    private AppPreferences guideSettings = new AppPreferences(this);



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        guideLayout = findViewById(R.id.guide_layout);
        guideLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                guideSettings.setGuide(false);
                finish();
            }
        });
    }


}
