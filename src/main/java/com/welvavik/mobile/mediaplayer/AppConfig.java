/*
 * Process-wide holder of app settings and helpers, reached through the lazily created shared
 * instance. Callers must call config first, because the thumbnail downloader and every
 * context-based helper (resources, device ID, package queries, launching players) read the stored
 * context. Slide-show time, last server and FFmpeg availability are cached in fields; only the
 * last-server info is written through to the saved properties. Static helpers cover unit
 * conversion, string formatting, stack dumps and looking up a MAC address in the kernel ARP table.
 */
package com.welvavik.mobile.mediaplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.welvavik.ffmpegplayer.FFMpegLibMgr;
import com.welvavik.mobile.mediaplayer.data.list.HybridServerList;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerProperties;
import com.welvavik.mobile.mediaplayer.thumbnail.ImageDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class AppConfig {

    private static final String TAG = AppConfig.class.getSimpleName();
    Context context;
    ImageDownloader mThumbnailMgr;
    HybridServerList hybridServerList = null;
    private String mLocalFolderName = "HumaxMediaPlayer";
    private String mApplicationFolder;
    private int mSlideShowTime;
    private String mLastServerId;
    private int   mLastServerType;
    static AppConfig config = null;

    private boolean isNetworkChange = false;
    private boolean isHUMAXCSUse = true;

    private boolean mFFMpegEnable = false;

    public String  mLiveTVappPackageName ="com.welvavik.mobile.livetvphone";
    public String  mLiveTVappMainClass = "com.welvavik.mobile.livetv.activities.splash.HuLiveTvAppSplashActivity";
    public String  mRemoteappPackageName= "com.welvavik.mobile.remotephone";
    public String  mRemoteappMainClass = "com.welvavik.mobile.remotephone.main.HuRemoteAppMainActivity";

    /**
     * Creating the first instance raises the core size of the shared AsyncTask pool to 10, so
     * background tasks run in parallel across the whole process.
     */
    public AppConfig() {
        ((ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR).setCorePoolSize(10);
    }

    /**
     * Created on the first call; later calls return the same object, including whatever context
     * and state were set on it.
     */
    public static AppConfig getSharedInstance() {
        if (config == null) {
            config = new AppConfig();
        }
        return config;
    }

    public boolean useAsyncTaskThreadPool() {
        return true;
    }

    /**
     * Stores the context and builds the thumbnail downloader from it; setContext later swaps only
     * the context and keeps the same downloader.
     */
    public void config(Context context) {
        this.context = context;
        mThumbnailMgr = ImageDownloader.createInstance(context);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Returns null until setHybridServerList has been called.
     */
    public HybridServerList getHybridServerList() {
        return hybridServerList;
    }

    public boolean getHumaxConnectionServerUse() {
        return isHUMAXCSUse;
    }

    public void setHybridServerList(HybridServerList hybridServerList) {
        this.hybridServerList = hybridServerList;
    }

    /**
     * Reads the secure Android ID through the stored context, so config or setContext must have
     * run first.
     */
    public String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds the path as a fixed folder name under the external storage root, creates it if needed
     * and stores it; getApplicationFoloderPath returns null until this has run.
     */
    public void setApplicationFolder()
    {
        File rootFile = Environment.getExternalStorageDirectory();
        String rootPath = rootFile.getAbsolutePath();

        String folderPath = "";
        if ( rootPath != null )
        {
           folderPath = rootFile.getAbsolutePath() + "/" + mLocalFolderName;
        }
        else
        {
            folderPath = rootFile.getPath() + "/" + mLocalFolderName;
        }

        createFolder( folderPath );
        mApplicationFolder = folderPath;
    }

    public String getApplicationFoloderPath()
    {
        return mApplicationFolder;
    }

    /**
     * The value is held in seconds, as the parameter name nSecond suggests, and is not saved
     * anywhere.
     */
    public void setSlideShowTime(int nSecond)
    {
        mSlideShowTime = nSecond;
    }

    public int getSlideShowTime()
    {
        return mSlideShowTime;
    }

    /**
     * Updates the in-memory values and writes them straight to the saved properties, so the last
     * server survives a restart.
     */
    public void setLastServerInfo(String szServerId, int nServerType) {
        mLastServerId = szServerId;
        mLastServerType = nServerType;
        setLastServerInfoSave();
    }

    /**
     * Caches the library check; isFFMpegEnable reports false until this has been called.
     */
    public void checkFFmpeg(Context context)
    {
        mFFMpegEnable = FFMpegLibMgr.getInstance().isExistFFMpegLib(context);
    }

    public boolean isFFMpegEnable()
    {
        return mFFMpegEnable;
    }

    private void  setLastServerInfoSave() {
        HuMediaPlayerProperties sharedPreference = HuMediaPlayerProperties.getSharedInstance();
        // Passes the type before the ID, the reverse of this class's own parameter order, with
        // null as the third argument.
        sharedPreference.setLastServerInfo(mLastServerType, mLastServerId, null);
        sharedPreference.SaveSettings();
    }


    /**
     * File.mkdir creates only the last path element, so the first attempt fails whenever a parent
     * is missing; the code returns early if the path already exists as a directory or file.
     */
    private void createFolder(String folderName)
    {
        File f = new File(folderName);

        if (!f.exists())
        {
            f.mkdir();
        }
        if( f.isDirectory() || f.isFile())
        {
            return;
        }
        File t = f;

        // Walk up the path creating a missing ancestor, then retry the target folder
        while( !f.mkdir() )
        {
            String temp = "";
            // Climbs upward until some ancestor can be created; it gives up without creating
            // anything if it meets a regular file or runs past the root.
            while ( !t.mkdir() )
            {
                if ( t.isFile() )
                    return;

                temp = t.getParent();
                if ( temp == null )
                    return;
                t = new File(temp);
            }
        }
    }

    public static String getStackTrace() {
        StringBuffer stacktrace = new StringBuffer();
        // A fresh Exception records the current thread's stack, so the first entry is this method
        // itself, followed by its callers.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();

        for (int x = 0; x < stackTrace.length; x++) {
            stacktrace.append(stackTrace[x].toString() + "\n");
        }

        return stacktrace.toString();
    }

    /**
     * Divides by the screen density and truncates, so 90 px at density 2.0 gives 45 dp, and 91 px
     * also gives 45.
     */
    public static int pxToDp(Context context, int px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

    /**
     * applyDimension multiplies by density, and the int cast truncates: 10.5 dp at density 1.5
     * gives 15.75, returned as 15.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Each resource ID is turned into a string and used, in order, as a format argument; if a
     * lookup throws NullPointerException, the remaining slots stay null and String.format prints
     * them as "null".
     */
    public static String getStringResource(Context context, String strMessage, int... resourceID)
    {
        Object[] strArray = new Object[resourceID.length];
        try {
            for (int i = 0; i < resourceID.length; i++) {
                strArray[i] = context.getResources().getString(resourceID[i]);
            }

        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        strMessage= String.format(strMessage, strArray);

        return strMessage;
    }

    /**
     * Lowercases the whole text in the default locale, then uppercases only the first character:
     * "hELLO wORLD" becomes "Hello world". Null or empty input is returned unchanged.
     */
    public static String FirstCharToUpper(String strText)
    {
        if (null != strText && strText.length() > 0) {

            // 첫글자만 대문자로 변환 처리 추가
            char[] charArrText = strText.toLowerCase(Locale.getDefault()).toCharArray();
            charArrText[0] = Character.toUpperCase(charArrText[0]);
            strText = new String(charArrText);
        }

        return strText;
    }
    public static String getModelNumber() {
        return Build.MODEL;
    }

    public static String getMacAddr(String ipAddr) {
        String macAddress = null;
        StringBuffer echo = new StringBuffer();

        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                echo.append(line + "\n");
                int count = 0;
                int start = 0;
                boolean space = false;
                Log.d("TAG", "______line " + line);
                String tempStr = line;
                // The last line whose first column is ipAddr wins. If the file cannot be read, the
                // exception is only logged and null is returned.
                if (line.startsWith(ipAddr + " ")) {  // 찾고자하는 곳
                    // Counts the starts of space-separated columns; when the third start after the
                    // first column is reached, start is one past the first character of the fourth
                    // column, the hardware-address column in the ARP table.
                    for (int i = 1; i < tempStr.length(); i++) {

                        if (tempStr.substring(i - 1, i).equals(" ")) {
                            space = true;
                        } else {
                            if (space) {
                                count++;
                                space = false;
                            }
                            if (count == 3) {
                                start = i;
                                count = 0;
                            }
                        }
                    }
                    // Takes 18 characters beginning at the first character of the fourth column.
                    macAddress = line.substring(start - 1, start + 17);
                }
            }
            br.close();
        } catch (Exception e) {

            Log.e("TAG", e.toString());

        }
        // Colons are removed, so a colon-separated address is returned as bare hex digits.
        if (macAddress != null) macAddress = macAddress.replace(":", "");
        return macAddress;

    }

    /**
     * getPreferredActivities fills prefActList with any activities the user has set as defaults
     * for this package, for any intent filter; one or more entries counts as a yes.
     */
    private boolean isLaunchByDefaultApp(String strPackageName)
    {
        boolean bSetting = false;

        PackageManager pm = context.getPackageManager();
        List<ComponentName> prefActList = new ArrayList<ComponentName>();
        List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        pm.getPreferredActivities(intentList, prefActList, strPackageName);
        Log.e(TAG, "[checkDefaultMessageSetting] prefActList.size = " + prefActList.size());
        if (prefActList.size() > 0) {
            bSetting = true;
        }
        return bSetting;
    }

    /**
     * Lists every activity that can view this URL as video and returns the first one whose package
     * holds any preferred-activity setting, or null if none does.
     */
    public ResolveInfo getDefualtLaunchMediaPlayerApp(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url ), "video/*");
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> playerList = pm.queryIntentActivities(intent, 0);
        ResolveInfo resolveInfo =null;
        for (int a=0; a<playerList.size(); a++) {
            resolveInfo =playerList.get(a);
            Log.d(TAG,"ResolveInfo:"+resolveInfo.activityInfo.name);

            String pkgName = resolveInfo.activityInfo.packageName;
            String name = resolveInfo.activityInfo.name;

            boolean result = isLaunchByDefaultApp(pkgName );
            if (result == true )
                return  resolveInfo;



        }
        return null;
    }

    /**
     * Leaves the choice of player to the system, which may pick a default or ask the user.
     */
    public void launchExternalAppLink(String url)
    {
        Intent videoLinkInent = new Intent(Intent.ACTION_VIEW);
        videoLinkInent.setDataAndType(Uri.parse(url), "video/*");
        context.startActivity(videoLinkInent);
    }

    /**
     * Sends the same view intent straight to the component found by
     * getDefualtLaunchMediaPlayerApp, bypassing the system's own choice.
     */
    public void launchDefaultExternalApp(String url)
    {
        ResolveInfo resolveInfo = getDefualtLaunchMediaPlayerApp(url);
        Intent videoLinkInent = new Intent(Intent.ACTION_VIEW);
        videoLinkInent.setDataAndType(Uri.parse(url),"video/*");
        videoLinkInent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        context.startActivity(videoLinkInent);
    }
}
