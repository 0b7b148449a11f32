/*
 * Holds a small set of app preferences as public in-memory fields: welcome and guide page flags, a
 * linked-id flag, and the last server's type, id and UDN. Setters and getters touch only these
 * fields. LoadSettings copies them from the private preference file "MediaPlayerSettings" and
 * SaveSettings writes them back, so changes are lost unless SaveSettings is called. The single
 * instance is created by getSharedInstance(Context), which must be called before the no-argument
 * version.
 */
package com.welvavik.mobile.mediaplayer.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

public class HuMediaPlayerProperties {
    private static Context mContext;    
    private String PREFERENCE_TAG = "MediaPlayerSettings";
    /**
     * Evaluated when the instance is constructed, so the static context must already be set;
     * getSharedInstance(Context) assigns it just before the constructor runs.
     */
    private SharedPreferences mApplicationPreference = mContext.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE);
    static HuMediaPlayerProperties properties;
    
    private String WELCOME = "Welcome";               // 첫로그인
    public boolean mWelcomeFlag = false;
    private String USER_GUIDE = "UserGuide";           //checkbox 
    public boolean mUserGuideFlag = false;
    private String NEW_MY_WOON_ID = "MyWoonId";        //woon id Linked
    public boolean mNewMyWoonId = false;
    private String LAST_SERVER_TYPE = "LastServerType";//server type
    public int mLastServerType = 0;
    private String LAST_SERVER_ID = "LastServerID";    //server id
    public String mLastServerId = null;
    private String LAST_SERVER_UDN = "LastServerUdn";  //server Udn
    public String mLastServerUdn = null;

    
    /**
     * Every call replaces the static context, but the preferences object stays bound to the
     * context used at first construction.
     */
    public static HuMediaPlayerProperties getSharedInstance(Context ctx){
        mContext = ctx;
        if (properties == null){
            properties = new HuMediaPlayerProperties();
        }
        return properties;
    }
    
    /**
     * Returns null until getSharedInstance(Context) has run once.
     */
    public static HuMediaPlayerProperties getSharedInstance(){
        return properties;
    }

    public void setWelcomePageShow(boolean bShow){
        mWelcomeFlag = bShow;
    }
    
    public void setUserGuidePageShow(boolean bShow){
        mUserGuideFlag = bShow;
    }
    
    public void setNewMyWoonId(boolean bIsId){
        mNewMyWoonId = bIsId;
    }
    
    public void setLastServerInfo(int type, String id, String udn){
        mLastServerType = type;
        mLastServerId = id;
        mLastServerUdn = udn;
    }
    
    public boolean getWelcomePageShow(){
        return mWelcomeFlag;
    }
    
    public boolean getUserGuidePageShow(){
        return mUserGuideFlag;
    }
    
    public boolean getNewMyWoonID() {
        return mNewMyWoonId;
    }
    
    public int getLastServerType() {
        return mLastServerType;
    }
    
    public String getLastServerId() {
        return mLastServerId;
    }
    
    public String getLastServerUdn() {
        return mLastServerUdn;
    }
    
    public void LoadSettings() {
        this.loadSettings();
    }
    
    public void SaveSettings() {
        this.saveSettings();
    }
    
	/**
	 * Defaults apply to absent keys: both page flags default to true, so the pages show on a fresh
	 * install; the id flag defaults to false, the id and UDN to null, and the type to the
	 * local-server constant.
	 */
	private void loadSettings() {
        mWelcomeFlag = mApplicationPreference.getBoolean(WELCOME, true);
        mUserGuideFlag = mApplicationPreference.getBoolean(USER_GUIDE, true);
        mNewMyWoonId = mApplicationPreference.getBoolean(NEW_MY_WOON_ID, false);
        mLastServerId = mApplicationPreference.getString(LAST_SERVER_ID, null);
        mLastServerUdn = mApplicationPreference.getString(LAST_SERVER_UDN, null);
        mLastServerType = mApplicationPreference.getInt(LAST_SERVER_TYPE, AppDataDefine.ItemServerLocal);
    }
    
    private void saveSettings() {
        SharedPreferences.Editor ed = mApplicationPreference.edit();    //editor 생성
        ed.putBoolean(WELCOME, mWelcomeFlag);
        ed.putBoolean(USER_GUIDE, mUserGuideFlag);
        ed.putBoolean(NEW_MY_WOON_ID, mNewMyWoonId);
        ed.putString(LAST_SERVER_ID, mLastServerId);
        ed.putString(LAST_SERVER_UDN, mLastServerUdn);
        ed.putInt(LAST_SERVER_TYPE, mLastServerType);
        // commit writes synchronously on the calling thread and its success result is not checked.
        ed.commit();
    }
}
