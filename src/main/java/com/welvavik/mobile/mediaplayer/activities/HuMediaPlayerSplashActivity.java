/*
 * Shows a splash layout and then forwards to exactly one next screen through a Handler message.
 * When AppConfig already holds a context it forwards to the main activity at once; otherwise it
 * loads saved properties, picks the start screen on first run or the main activity, queues that
 * jump 2000 ms ahead, and meanwhile sets up the application folder and the FFmpeg check. Each
 * handled message starts an activity and finishes the splash.
 */
package com.welvavik.mobile.mediaplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerProperties;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerSplashActivity extends Activity {
    
    View rootView;
    /**
     * Message codes for mHandler; UserGuidePageShow and MainPageShow both lead to the main
     * activity.
     */
    private int WelcomePageShow = 0;
    private int UserGuidePageShow = 1;
    private int MainPageShow = 2;
    String TAG = HuMediaPlayerSplashActivity.class.getSimpleName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_splash);
        
        ViewGroup vg = (ViewGroup) findViewById(android.R.id.content);
        rootView = vg.getChildAt(0);
        // With a context already in AppConfig the main activity is requested with no delay, and
        // the settings load and folder setup below are skipped.
        if(AppConfig.getSharedInstance().getContext()!= null)
            mHandler.sendEmptyMessageDelayed(MainPageShow, 0);
        else{
            // Made visible only on this path; on the direct path the root view keeps its layout
            // visibility.
            rootView.setVisibility(View.VISIBLE);
            HuMediaPlayerProperties settings = HuMediaPlayerProperties.getSharedInstance(getApplicationContext());
            settings.LoadSettings();
            if(settings.getWelcomePageShow()){
                // Cleared before the jump so that later launches take the other branch, as far as
                // the properties object keeps the change.
                settings.setWelcomePageShow(false);
                mHandler.sendEmptyMessageDelayed(WelcomePageShow, 2000);
            }else{
                // The welcome flag is already false here, so only the user-guide flag decides;
                // both outcomes reach the main activity and differ only in message code.
                if(!settings.getWelcomePageShow() && settings.getUserGuidePageShow())
                    mHandler.sendEmptyMessageDelayed(UserGuidePageShow, 2000);
                else 
                    mHandler.sendEmptyMessageDelayed(MainPageShow, 2000);
            }
            // These run right after the message is queued, inside the 2000 ms before the handler
            // switches screens.
            AppConfig.getSharedInstance().setApplicationFolder();
            AppConfig.getSharedInstance().checkFFmpeg(this);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        // remove image
        BitmapDrawable bitmapDrawable = ((BitmapDrawable)rootView.getBackground());
        
        if(bitmapDrawable != null &&  bitmapDrawable.getBitmap().isRecycled()){
            if(bitmapDrawable != null){
                bitmapDrawable.getBitmap().recycle();
            }
        }else{
            Log.d(TAG, "bitmap is already recycled");
        }
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed messages are dropped so a queued jump cannot start a screen after the
        // splash is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }
    
    /**
     * Created with the instance, before onCreate runs, so onCreate can already post to it.
     */
    private Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == WelcomePageShow){
                Intent intent = new Intent(HuMediaPlayerSplashActivity.this, HuMediaPlayerStartActivity.class);
                startActivity(intent);
            }else if(msg.what == UserGuidePageShow || msg.what == MainPageShow){
                Intent intent = new Intent(HuMediaPlayerSplashActivity.this, HuMediaPlayerMainActivity.class);
                startActivity(intent);
            }
            // Every message, including an unknown code, finishes the splash.
            finish();
            super.handleMessage(msg);
        }
    };
    
    
    
}
