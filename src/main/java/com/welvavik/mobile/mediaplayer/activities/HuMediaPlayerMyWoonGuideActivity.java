/*
 * Shows a static user-guide layout whose only wired control is a close button that finishes the
 * activity; it takes no input and returns no result.
 */
package com.welvavik.mobile.mediaplayer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerMyWoonGuideActivity extends Activity{

    Button mCloseBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.mp_activity_user_guide_my_woonid);
        
        mCloseBtn = (Button)findViewById(R.id.userguide_close_btn);
        
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
