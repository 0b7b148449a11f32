/*
 * Shows a hub screen with shortcuts to two companion apps, whose package and main class come from
 * the shared AppConfig. Callers open it through one of the two static starters, which store the
 * caller's Handler and the fullscreen choice in static fields that onCreate and onClick read
 * later, so each launch overwrites what the previous one stored. A tap launches the app when both
 * its package and main activity resolve through PackageManager; otherwise a two-button dialog
 * offers the store page. After launching the app, or after the user accepts the store page, the
 * hub posts FINISH_ACTIVITY to the stored Handler if there is one.
 */
package com.welvavik.mobile.mediaplayer.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_TwoButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerHubActivity extends Activity implements View.OnClickListener{
    private static final String TAG = HuMediaPlayerHubActivity.class.getSimpleName();
    
    /**
     * Static so the value set by a starter is still there when onCreate of the new instance runs;
     * it keeps its last value for any launch that does not go through a starter.
     */
    private static boolean mIsFullScreen =  false;
    /**
     * Message code posted to the caller's Handler once the hub hands off to another app or to the
     * store.
     */
    private final static int FINISH_ACTIVITY = -3;
    
    private Button mBtnLiveTvApp;
    private Button mBtnRemoteApp;
    private Button mBtnClose;
    private TextView mTxtViewLiveTv;
    private TextView mTxtViewRemote;
    private FrameLayout mBtnMediaCenter;
    private FrameLayout mBtnTvGuide;
    private FrameLayout mTouchFrame;
    
    /**
     * Set by each starter call and never cleared here, so it holds the last caller's Handler; null
     * means nobody is notified.
     */
    private static Handler mPlayerActivityHandler = null;
    
    /**
     * Windowed launch: the flag is cleared before starting, so the theme check in onCreate sees
     * false.
     */
    static public void startActivity(Context ctx, Handler playerActivityHandler){
        mPlayerActivityHandler = playerActivityHandler;
        mIsFullScreen = false;
        Intent hubIntent = new Intent(ctx, HuMediaPlayerHubActivity.class);
        ctx.startActivity(hubIntent);
    }
    
    /**
     * The flag must be set before startActivity, since onCreate of the new instance reads it.
     */
    static public void startActivityFullscreen(Context ctx, Handler playerActivityHandler){
        mPlayerActivityHandler = playerActivityHandler;
        mIsFullScreen = true;
        Intent hubIntent = new Intent(ctx, HuMediaPlayerHubActivity.class);
        ctx.startActivity(hubIntent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView for the translucent
        // fullscreen theme to apply to the inflated layout.
        if(mIsFullScreen){
           setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        }
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.mp_activity_hub);
        
        mBtnLiveTvApp = (Button)findViewById(R.id.btn_livetv);
        mBtnRemoteApp = (Button)findViewById(R.id.btn_remoteapp);
        mBtnClose = (Button)findViewById(R.id.hub_close_btn);
        mTxtViewLiveTv = (TextView)findViewById(R.id.text_livetv);
        mTxtViewRemote = (TextView)findViewById(R.id.text_remoteapp);
        
        mBtnLiveTvApp.setOnClickListener(this);
        mBtnRemoteApp.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
                
        // Checked once at creation; onClick checks again, so the click result follows the install
        // state at tap time even if the icon does not.
        updateApplicationIcon();
    }

    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.btn_livetv:
        {         
            // Both names must resolve: for example, an installed package whose configured class is
            // missing counts as not installed and leads to the store dialog.
            String pkgName = AppConfig.getSharedInstance().mLiveTVappPackageName;
            String className = AppConfig.getSharedInstance().mLiveTVappMainClass;
            boolean isInstalled = isInstalled(pkgName, className);
          
            if(isInstalled){
                Intent intent = new Intent("android.intent.action.MAIN");
                // FLAG_ACTIVITY_NEW_TASK starts the app in its own task rather than stacking it on
                // this hub.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(pkgName, className));
                startActivity(intent);
                // finish() only schedules closing, so the notification below still runs within
                // this same click.
                finish();

                if(mPlayerActivityHandler != null){
                    mPlayerActivityHandler.sendEmptyMessage(FINISH_ACTIVITY);
                }
            }
            else
            {
                MessageDialog_TwoButton  messageDia = new MessageDialog_TwoButton(this);
                // Only the positive answer acts; a negative answer leaves the hub open with
                // nothing sent to the caller.
                messageDia.setDialogEvent(new HuDialogClickListener() {
                    
                    @Override
                    public void onDialogClick(boolean ret) {
                        if (ret) {
                            // The caller is notified even when startGooglePlay fails, because that
                            // method catches ActivityNotFoundException itself and returns
                            // normally.
                            startGooglePlay(AppConfig.getSharedInstance().mLiveTVappPackageName);
                            if(mPlayerActivityHandler != null){
                                mPlayerActivityHandler.sendEmptyMessage(FINISH_ACTIVITY);
                            }
                        } else {
                            /* Nothing to do */
                        }
                    }
                });
                // Only the negative button gets a custom label here; both shortcuts use the same
                // message resource.
                messageDia.setNegativeBtnLabel(getResources().getString(R.string.str_later_02_id));
                messageDia.showDialog(getString(R.string.str_mesg_3600_id));
            }
        }    
            break;
            
        case R.id.btn_remoteapp:
        {         
            // Same flow as the first shortcut, driven by the second app's package and class from
            // AppConfig.
            String pkgName = AppConfig.getSharedInstance().mRemoteappPackageName;
            String className = AppConfig.getSharedInstance().mRemoteappMainClass;
            boolean isInstalled = isInstalled(pkgName, className);
          
            if(isInstalled){
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(pkgName, className));
                startActivity(intent);
                finish();
                
                if(mPlayerActivityHandler != null){
                    mPlayerActivityHandler.sendEmptyMessage(FINISH_ACTIVITY);
                }
            }
            else
            {
                MessageDialog_TwoButton  messageDia = new MessageDialog_TwoButton(this);
                messageDia.setDialogEvent(new HuDialogClickListener() {
                    
                    @Override
                    public void onDialogClick(boolean ret) {
                        if (ret) {
                            startGooglePlay(AppConfig.getSharedInstance().mRemoteappPackageName);
                            if(mPlayerActivityHandler != null){
                                mPlayerActivityHandler.sendEmptyMessage(FINISH_ACTIVITY);
                            }
                        } else {
                            /* Nothing to do */
                        }
                    }
                });
                messageDia.setNegativeBtnLabel(getResources().getString(R.string.str_later_02_id));
                messageDia.showDialog(getString(R.string.str_mesg_3600_id));
            }
        }
        
        break;
        
        // Closing the hub this way sends nothing to the caller's Handler.
        case R.id.hub_close_btn:
            finish();
            break;
            
            default:
                break;
        }
    }
    
    /**
     * Swaps each shortcut's background to its download variant when that app is missing; installed
     * apps keep the layout's default. Nothing here switches it back, so the icons reflect the
     * install state at creation only.
     */
    private void updateApplicationIcon(){
        View livetvBtn = findViewById(R.id.btn_livetv);
        View remoteBtn = findViewById(R.id.btn_remoteapp);
        String downloadMessage = getResources().getString(R.string.str_mesg_3600_id);
        if(!isInstalled(AppConfig.getSharedInstance().mLiveTVappPackageName, AppConfig.getSharedInstance().mLiveTVappMainClass)){
            livetvBtn.setBackgroundResource(R.drawable.selector_hub_icon_tv_download);
        } 
        
        if(!isInstalled(AppConfig.getSharedInstance().mRemoteappPackageName, AppConfig.getSharedInstance().mRemoteappMainClass)){
            remoteBtn.setBackgroundResource(R.drawable.selector_hub_icon_remote_download);
        } 
    }
    
    /**
     * True only when the package is installed and the named activity exists in it: package present
     * but class absent gives false, and an absent package gives false without checking the class.
     */
    private boolean isInstalled(String packageName, String className) {
        boolean isInstalled = false;

        if (isExistingPackage(packageName)) {
            // Package 설치되어 있는경우 TRUE...
            isInstalled = true;

            ComponentName componentName = new ComponentName(packageName, className);
            if (isExistingActivity(componentName)) {
              // MainActivity 설치되어 있는 경우 TRUE...
                isInstalled = true;
            }
            else {
                isInstalled = false;
            }
        }

        return isInstalled;
    }
    
    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, which turns into
     * false; the stack trace is printed on every miss, so each check of an absent app logs one.
     */
    private boolean isExistingPackage(String name) {
        boolean result = false;
        PackageManager pm = getPackageManager();
        if (pm == null) {
            Log.e(null, "pm == null");
        } else {
            try {
                pm.getApplicationInfo(name, PackageManager.GET_META_DATA);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Same pattern as isExistingPackage but for a single activity; a missing class also ends in
     * NameNotFoundException and false.
     */
    private boolean isExistingActivity(ComponentName name) {
        boolean result = false;
        PackageManager pm = getPackageManager();
        if (pm == null) {
            Log.e(null, "pm == null");
        } else {
            try {
                pm.getActivityInfo(name, PackageManager.GET_META_DATA);
                result = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Opens the package's store page through a market: URI; if no installed app handles that
     * scheme, ActivityNotFoundException is caught and printed and nothing else happens.
     */
    private void startGooglePlay(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
}
