/*
 * Full-screen activity that plays one item of a ContentList or PlayList through an
 * AVPlayListController wrapping a VideoControl from PlayFactory. The controller's PlayerEvent
 * callbacks set its status and redraw the play and pause controls. While playing, a handler loop
 * refreshes the seek bar and the time labels about once a second. Buttons pause, resume, step
 * through the list, or open the hub or a renderer dialog. Completion, screen-off and onStop all
 * end the activity, and a playback error first offers an external app.
 */
package com.welvavik.mobile.mediaplayer.activities.player;

import android.annotation.SuppressLint;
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
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerHubActivity;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.player.factory.AVPlayListController;
import com.welvavik.mobile.mediaplayer.widget.HuLoadingLayout;
import com.welvavik.mobile.mediaplayer.widget.HuSeekBar;
import com.welvavik.mobile.mediaplayer.widget.HuSurfaceView;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuDMCDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuLaunchDefaultAppDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_TwoButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.Formatter;
import java.util.Locale;

import kr.co.garvora.control.PlayControl;
import kr.co.garvora.control.VideoControl;
import kr.co.garvora.factory.PlayFactory;

/**
 * Video player used when the ffmpeg library is absent: the platform player draws on a
 * HuSurfaceView. Like the other players, the list and index come from static fields set by
 * startActivity, so the most recent call decides what plays.
 */
public class HuMediaPlayerVideoPlayer extends Activity {

	String TAG = HuMediaPlayerVideoPlayer.class.getSimpleName();
	private static final int SHOW_PROGRESS = 2;
	private static final int FINISH_ACTIVITY = -3;

	/**
	 * Written by startActivity and read in onCreate. After either startActivity, exactly one of
	 * mContentList and mPlayList is non-null; onCreate checks mPlayList first.
	 */
	private static Activity mActivity;
	private static ContentList mContentList = null;
	private static PlayList mPlayList = null;
	private static int mIndex = 0;

	private AVPlayListController mPlayController;
	private HuSurfaceView mSurfaceView;
	private HuLoadingLayout mLoadingLayout;
	private View mPauseView;
	private Button mPlayBtn;
	private HuSeekBar mSeekBar;
	private TextView mTitleView;
	private TextView mPlayingTimeView;
	private TextView mDurationView;
	private HuToastMessage mToastMessage;
	private boolean mDragging;
	StringBuilder mFormatBuilder = new StringBuilder();
	/**
	 * The formatter appends into mFormatBuilder, so stringForTime must clear the builder before
	 * each use.
	 */
	Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

	/**
	 * Registered in onCreate and unregistered in onStop; turning the screen off ends playback by
	 * closing the activity.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				finish();
			}
		}
	};

	public static void startActivity(Context ctx, ContentList list, int idx) {
		// ctx must be an Activity, or this cast throws before anything starts.
		mActivity = (Activity) ctx;
		mContentList = list;
		mPlayList = null;
		mIndex = idx;
		mActivity.startActivity(new Intent(mActivity, HuMediaPlayerVideoPlayer.class));
	}

	public static void startActivity(Context ctx, PlayList list, int idx) {
		mActivity = (Activity) ctx;
		mContentList = null;
		mPlayList = list;
		mIndex = idx;
		mActivity.startActivity(new Intent(mActivity, HuMediaPlayerVideoPlayer.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_activity_player_video);

		// From here mActivity refers to this player rather than to the screen that launched it.
		mActivity = this;
		// Keeps the display awake only while this window is shown; the flag goes away with the
		// activity.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getControlByXml();

		// The surface goes to the player before the controller gives it a URL.
		VideoControl playControl = (VideoControl)PlayFactory.createLocalMediaPlayer(this, PlayFactory.ItemTypeVideo);
		playControl.setVideoView(mSurfaceView);
		if(mPlayList != null)
			mPlayController = new AVPlayListController(playControl, mPlayerEvent, mPlayList, mIndex, AppDataDefine.ItemClassVideo);
		else
			mPlayController = new AVPlayListController(playControl, mPlayerEvent, mContentList, mIndex, AppDataDefine.ItemClassVideo);
		// STATE_LOAD is set before start, so taps on play are ignored until the controller reports
		// onPlay.
		mPlayController.setStatus(AVPlayListController.STATE_LOAD);
		mPlayController.start();
		// The title comes from the controller, so it must be read after the controller is built;
		// setSelected lets a long title scroll.
		mTitleView.setText(mPlayController.getTitle());
		mTitleView.setSelected(true);

		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onStop() {
		// Leaving the foreground ends the player, as in the other players.
		finish();
		// Pending ticks are dropped before the controller is finished, so no queued SHOW_PROGRESS
		// calls setProgress on a finished controller.
		mHandler.removeMessages(SHOW_PROGRESS);
		mPlayController.finish();
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; it is caught so the rest of onStop still runs.
			unregisterReceiver(mReceiver);
		} catch(IllegalArgumentException e) { e.printStackTrace(); }
		super.onStop();
	}

	private void getControlByXml() {
		mSurfaceView = (HuSurfaceView)findViewById(R.id.video_surface_view);
		mLoadingLayout = (HuLoadingLayout)findViewById(R.id.video_loading_layout);
		mPauseView = findViewById(R.id.video_control_center_pause_view);
		mPlayBtn = (Button)findViewById(R.id.video_control_play_btn);
		mTitleView = (TextView)findViewById(R.id.video_control_title_view);
		mPlayingTimeView = (TextView)findViewById(R.id.video_control_playing_time);
		mDurationView = (TextView)findViewById(R.id.video_control_duration_time);
		mSeekBar = (HuSeekBar)findViewById(R.id.video_control_progress);
		mSeekBar.setOnSeekBarChangeListener(mSeekbarListener);
		// The bar works in thousandths of the duration.
		mSeekBar.setMax(1000);

		// All these views share one listener, which tells them apart by view id.
		int[] buttons = { R.id.video_control_list_btn, R.id.video_control_renderer_btn, R.id.video_control_home_btn,
				R.id.video_control_prev_btn, R.id.video_control_play_btn, R.id.video_control_next_btn,
				R.id.video_control_center_pause_view };
		for(int id : buttons)
			findViewById(id).setOnClickListener(mClickListener);
		// The centre pause icon starts hidden; updatePausePlay decides when it shows.
		mPauseView.setVisibility(View.INVISIBLE);
	}

	PlayControl.PlayerEvent mPlayerEvent = new PlayControl.PlayerEvent() {
		@Override
		public void onPrepared(boolean prepare) {
			// A failed prepare plays nothing here and leaves the loading view as it is.
			if(prepare)
				mPlayController.play();
		}
		@Override
		public void onPlay() {
			// The status mirrors the player so the click listener can tell pause, stop and load
			// apart.
			mPlayController.setStatus(AVPlayListController.STATE_PLAY);
			updatePausePlay();
		}
		@Override
		public void onPause() {
			mPlayController.setStatus(AVPlayListController.STATE_PAUSE);
			updatePausePlay();
		}
		@Override
		public void onStop() {
			mPlayController.setStatus(AVPlayListController.STATE_STOP);
			updatePausePlay();
		}
		@Override
		public void onComplete() {
			// Reaching the end closes the screen; this activity does not advance to the next item
			// itself.
			finish();
		}
		@Override
		public void onError() {
			// The dialog is shown before finish; it is built on the AppConfig context, so it
			// survives this activity.
			showExternalPlayerDialog();
			finish();
		}
		@Override
		public void onVideoViewChanged(SurfaceHolder holder, int format, int width, int height) { }
		@Override
		public void onVideoSizeChanged(int width, int height) { }
		@Override
		public void onCurrentVolume(int volume) { }
		@Override
		public void onSeekCompleted() { }
		@Override
		public void onSeekTo(int ms) { }
		@Override
		public void onBuffering(int buffering) { }
		@Override
		public String onRequestUri(int index) {
			// Returns null, so nothing supplies an extra uri for the index.
			return null;
		}
	};

	/**
	 * The same offer the ffmpeg player makes: the default video app when one is set, otherwise a
	 * two-button dialog to open the link in any app. Both are built on the AppConfig context, since
	 * this activity finishes.
	 */
	private void showExternalPlayerDialog() {
		// Captured as final so both dialog callbacks launch the item that failed, even after the
		// activity is gone.
		final String url = mPlayController.getCurrentItem().getMediaUrl();
		Log.e(TAG, "Video error: " + url);
		// A non-null result means a default app is set for this URL, and that app is offered
		// directly.
		ResolveInfo resInfo = AppConfig.getSharedInstance().getDefualtLaunchMediaPlayerApp(url);
		if (resInfo == null) {
			MessageDialog_TwoButton dlg = new MessageDialog_TwoButton(AppConfig.getSharedInstance().getContext());
			dlg.setDialogEvent(new HuDialogClickListener() {
				@Override
				public void onDialogClick(boolean ret) {
					if (ret) {
						try {
							// Launch failures are only printed, so a bad link cannot crash the
							// click.
							AppConfig.getSharedInstance().launchExternalAppLink(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			dlg.showDialog(getString(R.string.str_mesg_4689_id) + "\n" + getString(R.string.str_mesg_4690_id));
		} else {
			HuLaunchDefaultAppDialog extDlg = new HuLaunchDefaultAppDialog(AppConfig.getSharedInstance().getContext());
			extDlg.setResolveInfo(resInfo);
			extDlg.setEventListener(new HuLaunchDefaultAppDialog.DialogEventListener() {
				@Override
				public void onDialogClick(boolean result) {
					if (result) {
						AppConfig.getSharedInstance().launchDefaultExternalApp(url);
					}
				}
			});
			extDlg.show();
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_control_list_btn:
				finish();
				break;
			case R.id.video_control_renderer_btn:
				// The dialog gets the current item and, below, the current play time; its result
				// code is ignored.
				HuDMCDialog dlg = new HuDMCDialog(HuMediaPlayerVideoPlayer.this, mPlayController.getCurrentItem(), new HuDMCDialog.ExitEventListener() {
					@Override
					public void onResult(int resultCode) {
					}
				});
				dlg.setCurrentPlayTime(mPlayController.getCurrentPosition());
				dlg.showDialog();
				break;
			case R.id.video_control_home_btn:
				HuMediaPlayerHubActivity.startActivityFullscreen(HuMediaPlayerVideoPlayer.this, mHandler);
				break;
			case R.id.video_control_prev_btn:
			case R.id.video_control_next_btn:
				// The controller opens a found video in a new video screen, so this one closes.
				boolean isPlayable = (v.getId() == R.id.video_control_prev_btn) ? mPlayController.prevPlay() : mPlayController.nextPlay();
				if(isPlayable)
					finish();
				else
					showToastMessage(getString(R.string.str_mobile_0076_id));
				break;
			case R.id.video_control_play_btn:
			case R.id.video_control_center_pause_view:
				// Taps are ignored while loading. From stop, the item is loaded again.
				if(mPlayController.isPlaying()) {
					mPlayController.pause();
				} else if(mPlayController.getStatus() == AVPlayListController.STATE_STOP) {
					// Returning to LOAD shows the loading view and hides the pause icon until
					// onPlay calls updatePausePlay.
					mPlayController.setStatus(AVPlayListController.STATE_LOAD);
					mLoadingLayout.setVisibility(View.VISIBLE);
					mPauseView.setVisibility(View.INVISIBLE);
					mPlayController.resume();
				} else if(mPlayController.getStatus() != AVPlayListController.STATE_LOAD) {
					mPlayController.play();
				}
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			// Ticks stop while the finger is down so the timer does not move the thumb away from
			// it.
			mHandler.removeMessages(SHOW_PROGRESS);
			mSeekBar.setShowTime(true);
		}
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) return;
			// Maps the 0..1000 bar onto milliseconds, e.g. a duration of 120000 and progress 250
			// give 30000. The long product avoids int overflow on long media, e.g. 3600000 x 1000.
			long newposition = (mPlayController.getDuration() * (long) progress) / 1000L;
			mPlayController.seekTo((int) newposition);
			// Updates the bar's own time readout to the position just sought.
			mSeekBar.setCurPosition((int) newposition);
		}
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			mSeekBar.setShowTime(false);
			// Restarts the tick chain at once instead of waiting for the next player event.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};

	/**
	 * Also handles the hub's FINISH_ACTIVITY, since the hub is given this handler.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				// setProgress returns 0 while dragging, but no further tick is scheduled then
				// anyway.
				int pos = setProgress();
				// Ticks on the next whole second of position while playing.
				if(!mDragging && mPlayController.isPlaying())
					sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
				break;
			case FINISH_ACTIVITY:
				finish();
				break;
			}
		}
	};

	private void updatePausePlay() {
		if(mPlayController.isPlaying()) {
			mLoadingLayout.setVisibility(View.INVISIBLE);
			mPauseView.setVisibility(View.INVISIBLE);
			mPlayBtn.setBackgroundResource(R.drawable.selector_button_play_pause);
			// Removing first keeps a single tick chain, even when onPlay arrives several times.
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		} else {
			// The pause icon shows only when the loading view is hidden, so it never sits over the
			// loading view.
			mPauseView.setVisibility(mLoadingLayout.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
			mPlayBtn.setBackgroundResource(R.drawable.selector_button_play_play);
		}
	}

	private int setProgress() {
		// Leaves the bar alone during a drag; 0 is returned as the position.
		if(mDragging)
			return 0;
		int position = mPlayController.getCurrentPosition();
		int duration = mPlayController.getDuration();
		// A duration of 0 would divide by zero, so the bar then keeps its old value. For example,
		// position 30000 of 120000 gives 250.
		if (duration > 0)
			mSeekBar.setProgress((int) (1000L * position / duration));
		mSeekBar.setCurPosition(position);
		mDurationView.setText(stringForTime(duration));
		mPlayingTimeView.setText(stringForTime(position));
		return position;
	}

	/**
	 * hh:mm:ss, e.g. 3725000 gives "01:02:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		mFormatBuilder.setLength(0);
		// Hours are not wrapped, so 100 hours prints as "100:00:00".
		return mFormatter.format("%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60).toString();
	}

	private void showToastMessage(String msg) {
		// A single toast is reused, so a new message replaces the text instead of stacking another
		// toast.
		if(mToastMessage == null)
			mToastMessage = new HuToastMessage(this, msg);
		else
			mToastMessage.setText(msg);
		mToastMessage.show();
	}
}
