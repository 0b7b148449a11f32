/*
 * Runs a full-screen music player: a static launcher stores the list, start index and mode in
 * static fields, and onCreate reads them to build an AVPlayListController around a local
 * MusicControl and start it. The player reports back through mPlayerEvent, which updates the
 * controller status and, on completion, advances, repeats or closes the screen. View updates are
 * routed through mHandler (loading overlay, once-a-second progress ticks, title and singer) and
 * mStatusHandler (play/pause state), so callbacks and clicks mostly post messages. Cover art is
 * either one downloaded image or a coverflow gallery of the whole list, chosen by mThumbnailShow.
 * Leaving the screen, or the screen turning off, finishes the activity and releases the
 * controller.
 */
package com.welvavik.mobile.mediaplayer.activities.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerHubActivity;
import com.welvavik.mobile.mediaplayer.bitmap.ui.ImageThumbnailAdapter;
import com.welvavik.mobile.mediaplayer.bitmap.util.ImageCache;
import com.welvavik.mobile.mediaplayer.bitmap.util.ImageFetcher;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.gallery.MusicThumbnailGallery;
import com.welvavik.mobile.mediaplayer.player.factory.AVPlayListController;
import com.welvavik.mobile.mediaplayer.receiver.HuMediaPlayerReceiver;
import com.welvavik.mobile.mediaplayer.thumbnail.ImageDownloader;
import com.welvavik.mobile.mediaplayer.widget.HuLoadingLayout;
import com.welvavik.mobile.mediaplayer.widget.HuRepeatButton;
import com.welvavik.mobile.mediaplayer.widget.HuSeekBar;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuDMCDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.Formatter;
import java.util.Locale;

import kr.co.garvora.control.MusicControl;
import kr.co.garvora.control.PlayControl;
import kr.co.garvora.factory.PlayFactory;

public class HuMediaPlayerAudioPlayer extends FragmentActivity {
	
	String TAG = HuMediaPlayerAudioPlayer.class.getSimpleName();
	private static final String IMAGE_CACHE_DIR = "images";
	/**
	 * Values of msg.what handled by mHandler; SHOW_PROGRESS reschedules itself while playing.
	 */
	private static final int SHOW_LOADING = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int CHANGE_MUSIC_INFO = 3;
	private static final int STOP_LOADING = -1;
	private static final int CHECK_HLS_PLAYBACK = 5;
	private static final int FINISH_ACTIVITY = -3;
	public static final String EXTRA_IMAGE = "extra_image";
	
	/**
	 * Written by the two static launchers before the Intent is sent and read in onCreate, so these
	 * values are shared by every instance of this screen rather than carried in the Intent.
	 */
	private static Activity mActivity;
	private static ContentList mContentList = null;
	private static PlayList mSelectPlayList = null;
	private static int mIndex = 0;
	/**
	 * True when launched with a PlayList; it changes the repeat cycle, shuffle visibility and what
	 * happens when no next track can play.
	 */
	private static boolean mIsMultiplePlayMode = false;
	/**
	 * Chooses the coverflow gallery over the single cover image.
	 */
	private static boolean mThumbnailShow = false;
	/**
	 * Caller's handler, sent an empty message so its list can refresh when the track changes in
	 * multiple play mode and on release.
	 */
	private static Handler mContentListRefreshHandler = null;
	
	boolean isPlayMark;
	private AVPlayListController mPlayController;
	
	private RelativeLayout mMultipleThumbnailLayout;
	private MusicThumbnailGallery mMultipleThumbnailCoverFlow;
	private ImageThumbnailAdapter mThumbnailAdapter;

	private FrameLayout mThumbnailFrame;
	private ImageView mThumbnailView;
	private ProgressBar mProgressBar;
	private CheckBox mShuffleBtn;
	private HuRepeatButton mRepeatBtn;
	private Button mPrevBtn;
	private Button mPlayBtn;
	private Button mNextBtn;
	private TextView mPlayingTimeView;
	private TextView mDurationView;
	private ImageFetcher mImageFetcher;
	private ImageButton mListBtn;
	private ImageButton mRendererBtn;
	private ImageButton mHomeBtn;
	private View mPauseView;
	private TextView mTitleView;
	private TextView mSingerView;
	private HuLoadingLayout mLoadingLayout;
	private View mNowPlayMark;
	/**
	 * Original params of the button row, kept so setProgressLayout can restore them after centring
	 * the row for an HLS stream.
	 */
	private RelativeLayout mButtonLayout;
	private RelativeLayout.LayoutParams mButtonLayoutParam;
	private RelativeLayout mProgressLayout;
	/**
	 * True while the current item URL contains m3u8; it hides the progress bar and turns on stall
	 * counting in setProgress.
	 */
	private boolean mIsTranscoding = false;
	
	/**
	 * True while the user drags the seek bar; it stops progress ticks from moving the thumb under
	 * the finger.
	 */
	private boolean mDragging;
	/**
	 * Used by stringForTime: the Formatter appends into this builder, which is cleared before each
	 * format.
	 */
	StringBuilder mFormatBuilder;
    Formatter mFormatter;
    
    /**
     * Finishing on screen-off also releases playback, because onStop calls release.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				finish();
			}
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_activity_player_audio);
		
		mActivity = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		MusicControl mPlayControl = (MusicControl)PlayFactory.createLocalMediaPlayer(this, PlayFactory.ItemTypeAudio);
		// A PlayList from startActivity takes precedence over a ContentList;
		// startActivityForConentItem clears mSelectPlayList so its ContentList is used.
		if(mSelectPlayList != null)
			mPlayController = new AVPlayListController(mPlayControl,mPlayerEvent, mSelectPlayList, mIndex, AppDataDefine.ItemClassMusic);
		else
			mPlayController = new AVPlayListController(mPlayControl,mPlayerEvent, mContentList, mIndex, AppDataDefine.ItemClassMusic);
		mPlayController.start();
		getControlByXml();
		// Must follow getControlByXml, which finds the repeat button and sets it to REPEAT_ALL, so
		// the controller gets the mode the button was just given.
		mPlayController.setRepeatMode(mRepeatBtn.getPlayMode());
		// Both calls need the views and the started controller, since they read the controller's
		// current item.
		loadThumbnailModule();
		setControlEvent();
		
		IntentFilter theFilter = new IntentFilter(
				Intent.ACTION_SCREEN_OFF);
		theFilter.setPriority(100000);
		
		registerReceiver(mReceiver, theFilter);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onStop() {
		// Leaving the screen ends playback: the activity finishes and the controller is released
		// in the same step.
		finish();
        release();  
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets onStop still reach super.onStop.
        try {
        	unregisterReceiver(mReceiver);
        } catch(IllegalArgumentException e) { e.printStackTrace(); }
        super.onStop();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event); 
    }
	
	
	/**
	 * Launches the player on one position of a ContentList in single play mode. The gallery is
	 * shown only for Hms, HmsDms or Woon lists while the query filter is music; any other list
	 * type, or a null list, gets a single cover.
	 */
	public static void startActivityForConentItem(Context CallerContext, ContentList list, int index)
	{
		mActivity = (Activity) CallerContext;
		mContentList = list;
		mSelectPlayList = null;
		mIndex = index;
		mIsMultiplePlayMode = false;
		if(list != null) {
			if(list.getType() == AppDataDefine.ListContentHms
					|| list.getType() == AppDataDefine.ListContentHmsDms
					|| list.getType() == AppDataDefine.ListContentWoon) {
				if(QueryOption.getFilter() == QueryOption.FilterMusic) {
					mThumbnailShow = true;
				}else {
					mThumbnailShow = false;
				}
			}else {
				mThumbnailShow = false;
			}
		}else{
			mThumbnailShow = false;
		}
		// The Intent carries no extras; the new activity reads everything from the static fields
		// set above.
		Intent intent = new Intent(mActivity, HuMediaPlayerAudioPlayer.class);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Launches the player on a PlayList in multiple play mode, keeping hand for list refreshes.
	 * mThumbnailShow is cleared only for a non-null list; with a null list the value from the
	 * previous launch stays.
	 */
	public static void startActivity(Context CallerContext, Handler hand, PlayList list, int index)
	{
		mActivity = (Activity) CallerContext;
		mSelectPlayList = list;
		mIndex = index;
		mIsMultiplePlayMode = true;
		mContentListRefreshHandler = hand;
		if(list != null) {
			mThumbnailShow = false;
		}
		Intent intent = new Intent(mActivity, HuMediaPlayerAudioPlayer.class);
		mActivity.startActivity(intent);
	}

	/**
	 * Sets renderer button visibility, gallery listeners and the progress layout; called once from
	 * onCreate, so the renderer button reflects only the first item.
	 */
	private void setControlEvent() {
		if(mRendererBtn != null) {
			ContentItem item = mPlayController.getCurrentItem();
			int networkType = HuMediaPlayerReceiver.getSharedInstance().getNetworkType();
			// Only Woon items change the renderer button; for any other item it keeps its layout
			// state. A Woon item shows it for network area 0 unless the connection is 3G or LTE.
			if(item instanceof WoonContentItem) {
				
				if(((WoonContentItem)item).getNetworkArea() == 0) {
					mRendererBtn.setClickable(true);
					mRendererBtn.setVisibility(View.VISIBLE);
					// renderer selection is not offered on a mobile data connection
					if(networkType == HuMediaPlayerReceiver.TYPE_3G_OR_LTE) {
						Log.d(TAG,"============ Network ( 3G / LTE ) ============");
						mRendererBtn.setClickable(false);
						mRendererBtn.setVisibility(View.INVISIBLE);
					}
				}else {
					mRendererBtn.setClickable(false);
					mRendererBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		if(mThumbnailShow) {
			// Tapping a cover plays that list position directly and marks it as now playing.
			mMultipleThumbnailCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mNowPlayMark.setVisibility(View.VISIBLE);
					mPlayController.setCurrentIndex(position);
					mPlayController.start();
				}
			});
			// Scrolling shows the now-play mark only while the selected cover is the playing
			// track, e.g. playing index 2 with selection 3 hides it.
			mMultipleThumbnailCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					if(mPlayController.getCurrentIndex() == position) {
						mNowPlayMark.setVisibility(View.VISIBLE);
					} else {
						mNowPlayMark.setVisibility(View.INVISIBLE);
					}
					
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
		}
		setProgressLayout();
	}

	// HLS (m3u8) streams hide the progress bar and center the buttons
	private void setProgressLayout() {
		// A URL containing m3u8 anywhere counts as HLS; this is rechecked on each onPlay because
		// next, previous and repeat change the current item.
		if(mPlayController.getItemUrl().contains("m3u8")) {
			mIsTranscoding = true;
		}else {
			mIsTranscoding = false;
		}
		if(mIsTranscoding) {
			mProgressLayout.setVisibility(View.INVISIBLE);
			// The centred params replace the row's own rules; mButtonLayoutParam brings them back
			// for a non-HLS stream.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mButtonLayout.setLayoutParams(params);
		}else {
			mProgressLayout.setVisibility(View.VISIBLE);
			mButtonLayout.setLayoutParams(mButtonLayoutParam);
		}
	}

	/**
	 * Player callbacks. Status changes go through setStatus and then callUpdateStatusHandler, so
	 * the play button and pause overlay are redrawn by mStatusHandler.
	 */
	PlayControl.PlayerEvent mPlayerEvent = new PlayControl.PlayerEvent() {
		@Override
		public void onSeekTo(int progress) { }
		@Override
		public void onComplete() {
			
			// The loading overlay is posted first; it is hidden here only when no next track can
			// play, otherwise by updatePausePlay once playback runs.
			mPlayController.setStatus(AVPlayListController.STATE_STOP);
			callUpdateStatusHandler();
			mHandler.sendEmptyMessage(SHOW_LOADING);
			
			// REPEAT_ALL and ALL both advance; nextPlay reports false when there is no next item
			// to play.
			if(mPlayController.getRepeatMode() == PlayList.PLAY_MODE_REPEAT_ALL || 
					mPlayController.getRepeatMode() == PlayList.PLAY_MODE_ALL) {
				boolean isPlayable = mPlayController.nextPlay();
				if(!isPlayable) {
					mHandler.sendEmptyMessage(STOP_LOADING);
					// When no next track plays, a single-play screen stays open with a toast while
					// multiple play mode closes the player.
					if(!mIsMultiplePlayMode)
						showToastMessage(getString(R.string.str_mobile_0076_id));
					else
						finish();
				}
				else {
					loadThumbnailModule();
					mHandler.sendEmptyMessage(CHANGE_MUSIC_INFO);
					// In multiple play mode the caller's list is told to refresh, so its playing
					// state follows the track.
					if(mIsMultiplePlayMode) {
						callUpdateStatusHandler();
						if(mContentListRefreshHandler != null)
							mContentListRefreshHandler.sendEmptyMessage(0);
					}
					
				}
			}
			else if(mPlayController.getRepeatMode() == PlayList.PLAY_MODE_REPEAT_ONE) {
				// Repeat one restarts the same item through start(); the loading overlay is posted
				// again only in single play mode.
				if(!mIsMultiplePlayMode)
					mHandler.sendEmptyMessage(SHOW_LOADING);
				mPlayController.start();
			}
			else {
				// Any other repeat mode closes the player when the track ends.
				finish();
			}
		}
		@Override
		public void onPrepared(boolean prepare) {
			// Playback starts only when preparation succeeded, but title and singer are refreshed
			// in both cases.
			if(prepare) {
				mPlayController.play();
			}
			mHandler.sendEmptyMessage(CHANGE_MUSIC_INFO);
		}
		@Override
		public void onBuffering(int arg0) { }
		@Override
		public void onPlay() {
			Log.d(TAG,"_______onPlay");
			mPlayController.setStatus(AVPlayListController.STATE_PLAY);
			callUpdateStatusHandler();
			// Rechecked here because the item, and so the URL type, may have changed since
			// setControlEvent.
			setProgressLayout();
		}
		@Override
		public void onPause() {
			mPlayController.setStatus(AVPlayListController.STATE_PAUSE);
			callUpdateStatusHandler();
		}
		@Override
		public void onVideoViewChanged(SurfaceHolder arg0, int arg1, int arg2,
				int arg3) { }
		@Override
		public void onVideoSizeChanged(int arg0, int arg1) {
		}
		@Override
		public void onError() {
			
		}
		@Override
		public void onSeekCompleted() {
			
		}
		@Override
		public void onCurrentVolume(int volume) {
			
		}
		@Override
		public String onRequestUri(int index) {
			return null;
		}
		@Override
		public void onStop() {
			mPlayController.setStatus(AVPlayListController.STATE_STOP);
			callUpdateStatusHandler();
		}
	};
	
	/**
	 * Looks up every view, wires click listeners and sets the first repeat and shuffle state; it
	 * must run before any method that reads these fields.
	 */
	private void getControlByXml(){

		mMultipleThumbnailLayout =  (RelativeLayout)findViewById(R.id.audio_thumbnail_layout);
		mMultipleThumbnailCoverFlow = (MusicThumbnailGallery)findViewById(R.id.audio_thumbnail_view);
		mThumbnailFrame = (FrameLayout)findViewById(R.id.audio_control_thumbnail_one_frame);
		mThumbnailView = (ImageView)findViewById(R.id.audio_control_thumbnail_one_view);
		mLoadingLayout = (HuLoadingLayout)findViewById(R.id.audio_loading_layout);
		mNowPlayMark = findViewById(R.id.audio_now_play_mark);
		mButtonLayout = (RelativeLayout)findViewById(R.id.audio_button_layout);
		mProgressLayout = (RelativeLayout)findViewById(R.id.audio_progress_layout);
		// Saved before setProgressLayout can replace the params.
		mButtonLayoutParam = (RelativeLayout.LayoutParams) mButtonLayout.getLayoutParams();
		
		mPauseView = findViewById(R.id.audio_control_center_pause_view);
		setEventListener(mPauseView);
		mListBtn = (ImageButton)findViewById(R.id.audio_control_list_btn);
		setEventListener(mListBtn);
		mRendererBtn = (ImageButton)findViewById(R.id.audio_control_renderer_btn);
		setEventListener(mRendererBtn);
		mHomeBtn = (ImageButton)findViewById(R.id.audio_control_home_btn);
		setEventListener(mHomeBtn);
		mRepeatBtn = (HuRepeatButton)findViewById(R.id.audio_control_repeat_btn);
		setEventListener(mRepeatBtn);
		mShuffleBtn = (CheckBox)findViewById(R.id.audio_control_shuffle_btn);
		setEventListener(mShuffleBtn);
		mPrevBtn = (Button)findViewById(R.id.audio_control_prev_btn);
		setEventListener(mPrevBtn);
		mPlayBtn = (Button)findViewById(R.id.audio_control_play_btn);
		setEventListener(mPlayBtn);
		mNextBtn = (Button)findViewById(R.id.audio_control_next_btn);
		setEventListener(mNextBtn);
		mTitleView = (TextView)findViewById(R.id.audio_control_title_view);
		mSingerView = (TextView)findViewById(R.id.audio_control_singer_view);
		mPlayingTimeView = (TextView)findViewById(R.id.audio_control_playing_time);
		mDurationView = (TextView)findViewById(R.id.audio_control_duration_time);

		// A TextView set to marquee ellipsizing scrolls only while selected.
		mTitleView.setSelected(true);
		mNowPlayMark.setVisibility(View.INVISIBLE);
		
		mProgressBar = (ProgressBar)findViewById(R.id.audio_control_seek_bar);
		if(mProgressBar != null) {
			if (mProgressBar instanceof HuSeekBar) {
				HuSeekBar seeker = (HuSeekBar) mProgressBar;
				seeker.setOnSeekBarChangeListener(mSeekbarListener);
				setEventListener(seeker);
				seeker.requestFocus();
			}
			// The bar works in thousandths of the duration; setProgress and the seek listener
			// scale by the same 1000.
			mProgressBar.setMax(1000);
		}
		
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		
		// Both modes start on REPEAT_ALL; multiple play mode switches the button to its
		// multi-selection cycle and always shows shuffle, while single mode shows shuffle only
		// with the gallery.
		if(mIsMultiplePlayMode) {
			mRepeatBtn.setMultiSelectionPlayMode(true);
			mRepeatBtn.setPlayMode(PlayList.PLAY_MODE_REPEAT_ALL);
			mShuffleBtn.setVisibility(View.VISIBLE);
		}
		else {
			mRepeatBtn.setMultiSelectionPlayMode(false);
			mRepeatBtn.setPlayMode(PlayList.PLAY_MODE_REPEAT_ALL);
			mShuffleBtn.setVisibility(View.GONE);
			if(mThumbnailShow)
				mShuffleBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Refreshes cover art for the current item on create and on each track change. Without the
	 * gallery it downloads one image into mThumbnailView with a default drawable; with it, each
	 * call builds a new ImageFetcher, cache and adapter and re-centres the gallery on the current
	 * item.
	 */
	private void loadThumbnailModule() {
		
		if(!mThumbnailShow) {
			mMultipleThumbnailCoverFlow.setVisibility(View.INVISIBLE);
			String thumbnailUrl = mPlayController.getCurrentItem().getThumbnailUrl();
			String thumbnailUniqueUrl = mPlayController.getCurrentItem().getThumbnailUniqueUrl();
			ImageDownloader.getInstance().downloadWithDefault(thumbnailUniqueUrl, thumbnailUrl, mThumbnailView, R.drawable.img_music_default_04);
		} else {
			mMultipleThumbnailCoverFlow.setVisibility(View.VISIBLE);
			mThumbnailFrame.setVisibility(View.INVISIBLE);
			mThumbnailView.setVisibility(View.INVISIBLE);
		
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			int height = dm.heightPixels;
			int width = dm.widthPixels;
			// Images are requested at half the longer screen side, e.g. 1920 by 1080 gives 960.
			int longest = (height > width ? height : width) / 2;
			
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
			// The memory cache size is given as a fraction, here a quarter.
			cacheParams.setMemCacheSizePercent(0.25f);
			mImageFetcher = new ImageFetcher(this, longest);
			mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
			
			mImageFetcher.setImageFadeIn(false);
			mImageFetcher.setLoadingImage(R.drawable.img_music_default_04);
			
			// mStatusHandler is passed to the adapter, so it can trigger updatePausePlay too.
			mThumbnailAdapter = new ImageThumbnailAdapter(this,mImageFetcher, 
					AppDataDefine.ItemClassMusic, mPlayController.getPlayList(), mStatusHandler);
			mMultipleThumbnailCoverFlow.setAdapter(mThumbnailAdapter);
			mMultipleThumbnailCoverFlow.setSelection(mThumbnailAdapter.getCurrentItemIdx());
		}
	}
	
	/**
	 * One listener for all controls, dispatched by view id; the pause view and the seek bar also
	 * get it but have no case, so their clicks do nothing.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.audio_control_list_btn:
				finish();
				break;
			case R.id.audio_control_renderer_btn:
				ContentItem item = mPlayController.getCurrentItem();
				
				if(item.getType() == AppDataDefine.ItemContentDlna) {
				}
				
		    	// Opens the renderer dialog with the current item and its playback position.
		    	HuDMCDialog dlg = new HuDMCDialog(HuMediaPlayerAudioPlayer.this, item, new HuDMCDialog.ExitEventListener() {

					@Override
					public void onResult(int resultCode) {
					}
		    	});
		    	dlg.setCurrentPlayTime(mPlayController.getCurrentPosition());
		    	dlg.showDialog();
		    	break;
			case R.id.audio_control_shuffle_btn:
				mPlayController.setShuffleMode(mShuffleBtn.isChecked());
				break;
			case R.id.audio_control_repeat_btn:
				// single play mode skips one state after state_one
				if(!mIsMultiplePlayMode) {
					// The new mode is read back from the button after setPlayMode and then passed
					// to the controller, so button and controller stay in step.
					if(mRepeatBtn.getPlayMode() == HuRepeatButton.state_one) {
						mRepeatBtn.setPlayMode(mRepeatBtn.getPlayMode() + 2);
					}else {
						mRepeatBtn.setPlayMode(mRepeatBtn.getPlayMode() + 1);
					}
				}
				else {
					mRepeatBtn.setPlayMode(mRepeatBtn.getPlayMode() + 1);
				}
				mPlayController.setRepeatMode(mRepeatBtn.getPlayMode());
				break;
			case R.id.audio_control_home_btn:
				HuMediaPlayerHubActivity.startActivityFullscreen(HuMediaPlayerAudioPlayer.this, mHandler);
				break;
			case R.id.audio_control_prev_btn:
				// On success the cover is reloaded and the loading overlay shown until
				// updatePausePlay sees playback.
				boolean isPlayable = mPlayController.prevPlay();
				if(!isPlayable) {
					showToastMessage(getString(R.string.str_mobile_0076_id));
				}
				else {
					loadThumbnailModule();
					mHandler.sendEmptyMessage(SHOW_LOADING);
					mHandler.sendEmptyMessage(CHANGE_MUSIC_INFO);
				}
				break;
			case R.id.audio_control_play_btn:
				// STATE_LOAD blocks repeated taps while a start is pending. A stopped player is
				// resumed behind the loading overlay; any other non-playing state is played
				// directly, with status set to STATE_LOAD first in both cases.
				if(mPlayController.isPlaying())	{
					mPlayController.pause();
				} else {
					if(mPlayController.getStatus() != AVPlayListController.STATE_LOAD) {
						if(mPlayController.getStatus() == AVPlayListController.STATE_STOP) {
							mPlayController.setStatus(AVPlayListController.STATE_LOAD);
							mHandler.sendEmptyMessage(SHOW_LOADING);
							mPlayController.resume();
						}
						else {
							mPlayController.setStatus(AVPlayListController.STATE_LOAD);
							mPlayController.play();
						}
					}
				}
				break;
			case R.id.audio_control_next_btn:
				// The mark stays hidden until a gallery selection or cover tap shows it again.
				mNowPlayMark.setVisibility(View.INVISIBLE);
				boolean IsPlayable = mPlayController.nextPlay();
				if(!IsPlayable){
					showToastMessage(getString(R.string.str_mobile_0076_id));
				}
				else {
					loadThumbnailModule();
					mHandler.sendEmptyMessage(SHOW_LOADING);
					mHandler.sendEmptyMessage(CHANGE_MUSIC_INFO);
				}
				break;
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			mHandler.removeMessages(SHOW_PROGRESS);
			if (mProgressBar instanceof HuSeekBar) {
				HuSeekBar seeker = (HuSeekBar) mProgressBar;
				seeker.setShowTime(true);
			}
		}
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (fromuser == false) return;
			long duration = mPlayController.getDuration();
			// Maps the 0..1000 bar to milliseconds, e.g. progress 250 on a 200000 ms track seeks
			// to 50000 ms; long math keeps duration times progress from overflowing int. Seeking
			// happens on each user change, not only on release.
			long newposition = (duration * progress) / 1000L;
			mPlayController.seekTo((int) newposition);
			if (mProgressBar instanceof HuSeekBar) {
				HuSeekBar seeker = (HuSeekBar) mProgressBar;
				seeker.setCurPosition((int) newposition);
			}
		}
		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			// After a drag the bar is redrawn from the real position and the once-a-second ticks
			// restart.
			mDragging = false;
			setProgress();
			updatePausePlay();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			if (mProgressBar instanceof HuSeekBar) {
				HuSeekBar seeker = (HuSeekBar) mProgressBar;
				seeker.setShowTime(false);
			}
		}
	};

	/**
	 * Views absent from the layout come back null and are skipped.
	 */
	private void setEventListener(View v)
	{
		if(v != null) {
			v.setOnClickListener(mClickListener);
		}
	}
	
	/**
	 * Any message, whatever its what, redraws play/pause state.
	 */
	public Handler mStatusHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updatePausePlay();
			}
	};
	
	private void callUpdateStatusHandler() {
		if(mStatusHandler != null) {
			mStatusHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Tells the caller's list to refresh, stops the controller and drops both handlers after
	 * removing their pending messages; called from onStop.
	 */
	public void release() {
		if(mContentListRefreshHandler != null)
			mContentListRefreshHandler.sendEmptyMessage(0);
		mPlayController.finish();
		if(mHandler != null) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler = null;
		}
		if(mStatusHandler != null) {
			mStatusHandler.removeMessages(0);
			mStatusHandler = null;
		}
	}
	
	/**
	 * UI message loop; player callbacks and click handlers post here instead of changing these
	 * views themselves.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
			case SHOW_LOADING:
				if(mLoadingLayout != null) {
					mLoadingLayout.setVisibility(View.VISIBLE);
				}
				break;
			case SHOW_PROGRESS:
				// While playing and not dragging, the next tick is aimed at the next whole second:
				// position 12345 ms waits 655 ms. Ticks stop on pause, stop or drag and are
				// restarted by updatePausePlay or onStopTrackingTouch.
				int pos = setProgress();
				if(!mDragging && mPlayController.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			case CHANGE_MUSIC_INFO:
				setTitle(mPlayController.getTitle());
				setSinger(mPlayController.getSinger());
				break;
			case STOP_LOADING:
				if(mLoadingLayout != null) {
					mLoadingLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case FINISH_ACTIVITY:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Redraws the play button and centre pause view from the controller's playing flag. While
	 * playing, progress ticks start and the loading overlay is hidden; otherwise the pause view
	 * appears only when the loading overlay is already hidden.
	 */
	private void updatePausePlay() {
		Log.d(TAG,"updatePausePlay");
		if(mPlayBtn != null) {
			Log.d(TAG,"__________is Playing..." + mPlayController.isPlaying());
			if(mPlayController.isPlaying()) {
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				mHandler.sendEmptyMessage(STOP_LOADING);
				mPauseView.setVisibility(View.INVISIBLE);
				mPlayBtn.setBackgroundResource(R.drawable.selector_button_play_pause);
				if(mIsTranscoding)
					mHandler.sendEmptyMessage(CHECK_HLS_PLAYBACK);
			}
			else 
			{
				if(mLoadingLayout.getVisibility() == View.INVISIBLE)
					mPauseView.setVisibility(View.VISIBLE);
				else 
					mPauseView.setVisibility(View.INVISIBLE);
					
				mPlayBtn.setBackgroundResource(R.drawable.selector_button_play_play);
			}
		}
	}
	
	public void setTitle(String title) {
		if(mTitleView != null) {
			mTitleView.setText(title);
			mTitleView.setSelected(true);
		}
	}
	
	public void setSinger(String singer) {
		if(mSingerView != null) {
			mSingerView.setText(singer);
			mSingerView.setSelected(true);
		}
	}
	
	int prevPosition = 0;
	int failCount = 0;
	/**
	 * Pushes position and duration to the bar and time labels and returns the position in ms, or 0
	 * with no controller or during a drag. E.g. 90000 of 180000 ms sets progress 500; a duration
	 * of zero or less leaves the bar unchanged.
	 */
	private int setProgress() {
		if(mPlayController == null || mDragging)
			return 0;
		int position = mPlayController.getCurrentPosition();
		int duration = mPlayController.getDuration();
		if (mProgressBar != null) {
			if (duration > 0) {
				long pos = 1000L * position / duration;
				mProgressBar.setProgress((int)pos);
			}
			// For HLS, failCount counts ticks in a row where the position did not move; any
			// movement resets it to 0.
			if(mIsTranscoding) {
				if(prevPosition == position) {
					failCount++;
				}else {
					failCount = 0;
				}
				prevPosition = position;
			}
			
			// Secondary progress is always full, so no buffering level is shown.
			mProgressBar.setSecondaryProgress(1000);
			if (mProgressBar instanceof HuSeekBar) {
				HuSeekBar seeker = (HuSeekBar) mProgressBar;
				seeker.setCurPosition(position);
			}
		}
		if(mDurationView != null)
			mDurationView.setText(stringForTime(duration));
		
		if(mPlayingTimeView != null)
			mPlayingTimeView.setText(stringForTime(mPlayController.getCurrentPosition()));
		return position;
	}
	
	/**
	 * Formats ms as HH:MM:SS, e.g. 3725000 gives 01:02:05; hours are not capped at 24. The shared
	 * builder must be cleared first because the Formatter appends to it.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;
		mFormatBuilder.setLength(0);
		return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}
	HuToastMessage toast;
	/**
	 * One toast instance is kept and its text replaced, so repeated messages reuse the same toast.
	 */
	private void showToastMessage(String msg){
		if(toast == null){
			toast = new HuToastMessage(this, msg);
		}else{
			toast.setText(msg);
		}
		toast.show();
	}
}
