/*
 * Plays one video at a time from a play list, using an FFVideoView and its media controller.
 * Callers use a static startActivity, which stores the context, a content list or a play list, and
 * a start index in static fields before launching. onStart then reads them, binds the view, builds
 * the play list if only a content list was given, and plays its current item. The view callbacks
 * hide the loading layout once ready and step through the list, handing off to
 * HuMediaPlayerVideoPlayer when FFmpeg is off. The activity finishes on completion, error,
 * screen-off, the list button or onStop.
 */
package com.welvavik.mobile.mediaplayer.activities.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.welvavik.ffmpegplayer.FFMediaController;
import com.welvavik.ffmpegplayer.FFVideoView;
import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerHubActivity;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.widget.HuLoadingLayout;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuDMCDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuLaunchDefaultAppDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_TwoButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerFFVideoPlayer extends Activity {
    String TAG = HuMediaPlayerFFVideoPlayer.class.getSimpleName();

    private FFVideoView mVideoView;
    private FFMediaController mMediaController;
    private HuLoadingLayout mLoadingLayout;
    private HuToastMessage mToastMessage;

    /**
     * These statics carry the launch arguments, because the intent has no extras. Each
     * startActivity overload sets exactly one of the two lists, and the values stay until the next
     * launch.
     */
    private static ContentList mContentList = null;
    private static PlayList mPlayList = null;
    private static int mIndex;
    private static Activity mActivity;
    private ContentItem mCurrentItem;

    public static void startActivity(Context ctx, ContentList list, int idx) {
        // The context must be an Activity because it is cast and used to start the intent; any
        // other Context throws ClassCastException.
        mActivity = (Activity) ctx;
        mContentList = list;
        // Clearing the play list makes openVideo build a new one from the content list at this
        // index.
        mPlayList = null;
        mIndex = idx;

        Intent intent = new Intent(mActivity, HuMediaPlayerFFVideoPlayer.class);
        mActivity.startActivity(intent);
    }

    public static void startActivity(Context ctx, PlayList list, int idx) {
        mActivity = (Activity) ctx;
        // The given play list is used as it is, with its own position; openVideo only builds one
        // when this field is null.
        mContentList = null;
        mPlayList = list;
        mIndex = idx;

        Intent intent = new Intent(mActivity, HuMediaPlayerFFVideoPlayer.class);
        mActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mp_activity_player_ffvideo);

        // From here on, the static reference points at this running player rather than at the
        // caller.
        mActivity = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered once here and removed in onStop, which also finishes the activity, so each
        // instance pairs one registration with one removal.
        registerReceiver(mReceiver, filter);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "________Receiver FFMpeg Video :" + intent.getAction());
            // Turning the screen off ends playback by closing the player.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                finish();
            }
        }
    };

    public void onStart() {
        super.onStart();
        // Runs on every start. openVideo binds the views only the first time, and startVideo sets
        // the path of the play list's current item.
        openVideo();
        startVideo();
    }

    protected void onStop() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught and printed so onStop still completes.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onStop();
        // Finishing on stop means the player never comes back from the background; leaving it ends
        // playback.
        finish();
    }

    private void openVideo() {
        // Views are looked up and wired only on the first call, so the listeners are set once per
        // instance.
        if (mMediaController == null) {
            mMediaController = (FFMediaController) findViewById(R.id.media_controller);
        }

        if (mVideoView == null) {
            mVideoView = (FFVideoView) findViewById(R.id.video_surface_view);
            mVideoView.setFocusable(true);
            mVideoView.setFocusableInTouchMode(true);
            mVideoView.setMediaController(mMediaController);
            mVideoView.setOnUIPrepareListener(mOnUIPreparedListener);
            mVideoView.setOnUICompletionListener(mOnUICompletionListener);
            mVideoView.setOnUIExtentionButtonListener(mOnUIExtentionButtonListener);
            mVideoView.setOnUIErrorListener(mOnUIErrorListener);

        }

        // With only a content list given, builds a play list of the video item class starting at
        // mIndex and applies the same class as its filter.
        if (mPlayList == null) {
            mPlayList = mContentList.createPlayList(mIndex, AppDataDefine.ItemClassVideo);
            mPlayList.setFilter(AppDataDefine.ItemClassVideo);
        }
    }

    private void startVideo() {
        // Nothing plays if the view or the play list is missing.
        if (mVideoView == null || mPlayList == null)
            return;

        mCurrentItem = (ContentItem) mPlayList.getCurrentItem();
        String file_path = mCurrentItem.getMediaUrl();
        // The transcoding URL is only logged; the media URL is the one passed to the view.
        String transcodingUrl = mCurrentItem.getTranscodingUrl();

        Log.d(TAG, "file_path:" + file_path);
        Log.d(TAG, "transcodingUrl:" + transcodingUrl);

        // When called again from onPrev or onNext, this replaces the current video in the same
        // view.
        mVideoView.setVideoPath(file_path);
    }

    /**
     * UI Process when Initialize is done.
     */
    private FFVideoView.OnUIPreparedListener mOnUIPreparedListener = new FFVideoView.OnUIPreparedListener() {

        @Override
        public void onPrepared() {
            Log.d(TAG, "FFVideoView PreparedListener");

            /**
             * Hide Loading Layout when Initialized.
             */
            if (mLoadingLayout == null)
                mLoadingLayout = (HuLoadingLayout) findViewById(R.id.video_loading_layout);

            // The loading layout is first looked up here, on the first prepare. onPrev and onNext
            // read mLoadingLayout directly, so they depend on a prepare having happened already.
            mLoadingLayout.setVisibility(View.INVISIBLE);

            if (mVideoView != null) {
                // The title comes from the item that startVideo last set, so it matches the video
                // being shown.
                if (mCurrentItem != null)
                    mVideoView.setTitle(mCurrentItem.getTitle());
            }
        }
    };

    /**
     * Close Video Activity when Video play is completed.
     */
    private FFVideoView.OnUICompletionListener mOnUICompletionListener = new FFVideoView.OnUICompletionListener() {
        @Override
        public void onCompletion() {
            Log.d(TAG, "FFVideoView CompletionListener");
            finish();
        }
    };

    /**
     * Show Error Dialog when Error Event is triggered.
     */
    private FFVideoView.OnUIErrorListener mOnUIErrorListener = new FFVideoView.OnUIErrorListener() {
        @Override
        public void onError(int what, int extra) {
            // Asks AppConfig for a default app that can open the media URL. If none is found, a
            // two-button message offers to open the URL as an external link; otherwise a dialog
            // built from that app's ResolveInfo offers to launch it.
            ResolveInfo resInfo = AppConfig.getSharedInstance().getDefualtLaunchMediaPlayerApp(mCurrentItem.getMediaUrl());
            if (resInfo == null) {
                MessageDialog_TwoButton dlg = new MessageDialog_TwoButton(AppConfig.getSharedInstance().getContext());
                dlg.setDialogEvent(new HuDialogClickListener() {

                    @Override
                    public void onDialogClick(boolean ret) {
                        if (ret) {
                            try {
                                AppConfig.getSharedInstance().launchExternalAppLink(mCurrentItem.getMediaUrl());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                String msg = getString(R.string.str_mesg_4689_id);
                msg += "\n";
                msg += getString(R.string.str_mesg_4690_id);
                dlg.showDialog(msg);
            } else {
                HuLaunchDefaultAppDialog extDlg = new HuLaunchDefaultAppDialog(AppConfig.getSharedInstance().getContext());
                extDlg.setResolveInfo(resInfo);
                extDlg.setEventListener(new HuLaunchDefaultAppDialog.DialogEventListener() {
                    @Override
                    public void onDialogClick(boolean result) {
                        if (result) {
                            AppConfig.getSharedInstance().launchDefaultExternalApp(mCurrentItem.getMediaUrl());
                        }
                    }
                });
                extDlg.show();
            }
            Log.e(TAG, "FFVideoView ErrorListener what:" + what + " extra:" + extra);
            // The player finishes right after showing the dialog, so the user's choice is handled
            // by the dialog callbacks, which read mCurrentItem from this instance.
            finish();
        }
    };


    /**
     * UI Event Process when Button Event is triggered in Control Bar.
     */
    private FFVideoView.OnUIExtentionButtonListener mOnUIExtentionButtonListener = new FFVideoView.OnUIExtentionButtonListener() {
        @Override
        public void onRenderer() {
            // Opens the renderer dialog for the current item, given the current playback position.
            HuDMCDialog dlg = new HuDMCDialog(HuMediaPlayerFFVideoPlayer.this, mCurrentItem, new HuDMCDialog.ExitEventListener() {
                public void onResult(int result) {

                }
            });
            dlg.setCurrentPlayTime(mVideoView.getCurrentPosition());
            dlg.showDialog();
        }

        @Override
        public boolean onPrev() {
            boolean ret = true;
            // The result says whether a previous playable item exists. If it does, the current
            // item of the play list is read next and played; if not, a toast is shown and false is
            // returned to the view.
            boolean isPlayable = mPlayList.getPrevItemByButton();
            if (!isPlayable) {
                showToastMessage(getString(R.string.str_mobile_0076_id));
                ret = false;
            } else {
                ContentItem item = (ContentItem) mPlayList.getCurrentItem();

                // With FFmpeg enabled, the new item plays in this view behind the loading layout.
                // Otherwise the list and its current index go to HuMediaPlayerVideoPlayer and this
                // player closes.
                if (AppConfig.getSharedInstance().isFFMpegEnable()) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    startVideo();
                } else {
                    HuMediaPlayerVideoPlayer.startActivity(AppConfig.getSharedInstance().getContext(), mPlayList, mPlayList.getCurrentIndex());
                    finish();
                }
            }
            return ret;
        }

        @Override
        public boolean onNext() {
            boolean ret = true;
            boolean isPlayable = mPlayList.getNextItemByButton();
            if (!isPlayable) {
                showToastMessage(getString(R.string.str_mobile_0076_id));
                ret = false;
            }

            // Same flow as onPrev, split into two checks.
            if (ret == true) {
                ContentItem item = (ContentItem) mPlayList.getCurrentItem();
                if (AppConfig.getSharedInstance().isFFMpegEnable()) {
                    mLoadingLayout.setVisibility(View.VISIBLE);
                    startVideo();
                } else {
                    HuMediaPlayerVideoPlayer.startActivity(AppConfig.getSharedInstance().getContext(), mPlayList, mPlayList.getCurrentIndex());
                    finish();
                }
            }
            return ret;
        }

        @Override
        public void onList() {
            // The list button closes the player, which returns to the screen below it.
            finish();
        }

        @Override
        public void onHome() {
            // The hub is given mStatusHandler so it can close this player by sending
            // FINISH_ACTIVITY.
            HuMediaPlayerHubActivity.startActivityFullscreen(HuMediaPlayerFFVideoPlayer.this, mStatusHandler);
        }
    };

    /**
     * The message code that mStatusHandler acts on; a message with any other code is ignored.
     */
    private static final int FINISH_ACTIVITY = -3;
    public final Handler mStatusHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == FINISH_ACTIVITY) {
                HuMediaPlayerFFVideoPlayer.this.finish();
            }
        }
    };


    /**
     * Show Toast Message when Prev/Next Button is selected.
     */
    private void showToastMessage(String msg) {
        // One toast object is created on first use and then reused, so repeated presses update its
        // text and show the same toast again.
        if (mToastMessage == null)
            mToastMessage = new HuToastMessage(HuMediaPlayerFFVideoPlayer.this, msg);
        else {
            mToastMessage.setText(msg);
        }
        mToastMessage.show();
    }

}
