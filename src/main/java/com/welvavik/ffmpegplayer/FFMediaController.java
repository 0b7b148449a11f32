/*
 * Draws an on-screen playback controller over a video view, with a play/pause button, a seek bar
 * scaled 0–1000, elapsed and total time labels, a title, and buttons whose clicks are passed to
 * the HuMediaPlayerControl given to setMediaPlayer. Widgets come either from XML inflation through
 * onFinishInflate, or from setAnchorView, which inflates a fresh layout and re-points every widget
 * field through initControllerView. One Handler drives the timing: FADE_OUT hides the controller
 * after a timeout, SHOW_PROGRESS refreshes the bar about once a second while it is shown and
 * playing, and EXEC_SEEK_TO applies a delayed seek. The flags mShowing, mDragging and
 * mSeekExcuting are shared by the touch, key and seek callbacks and the Handler, and they keep
 * setProgress from moving the thumb while the user drags or a seek is pending. Call setMediaPlayer
 * before show, key events or pause clicks, because those paths call the player without a null
 * check.
 */
package com.welvavik.ffmpegplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.widget.HuSeekBar;

import java.util.Formatter;
import java.util.Locale;

public class FFMediaController extends FrameLayout {

	public interface OnControllerClickListener{
		public void onClick();
	}
	
	public interface OnSubtitleControllListener{
		public void setSubtitle();
	}
	
	/**
	 * Calls the controller makes into the player. Durations and positions are treated as
	 * milliseconds by stringForTime and by the seek arithmetic, and isLoading counts as playing
	 * when the button icon is chosen.
	 */
	public interface HuMediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		public boolean isLoading();
		
		public void setVideoSizeMode(int mode);
		public void onClickExentionList();
		public void onClickExtentionRenderer();
		public void onClickExtentionHome();
		public void onClickExtentionPrev();
		public void onClickExtentionNext();
	}

	private final String TAG = "MobileApp";
	private final String TAG_CLASS = "[FFMediaController] ";
	
	private HuMediaPlayerControl mPlayer;
	
    private final Context mContext;
    private ProgressBar mProgress;
    private TextView mEndTime;
    private TextView mCurTime;
    /**
     * True between a show that passed the anchor check and the next hide, and the SHOW_PROGRESS
     * loop keeps running only while it is set.
     */
    private boolean mShowing;
    /**
     * Set while the user drags the seek-bar thumb, which stops setProgress and the refresh loop
     * from moving the thumb under the finger.
     */
    private boolean mDragging;
    /**
     * Set on each user change of the seek bar and cleared only when the delayed EXEC_SEEK_TO runs,
     * so setProgress leaves the thumb at the user's position until the player has been told to
     * seek.
     */
    private boolean mSeekExcuting;
    
    /**
     * Auto-hide delay in milliseconds, used by show() and by every interaction that shows the
     * controller again.
     */
    private static final int sDefaultTimeout = 3000;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int EXEC_SEEK_TO = 3;
    
    /**
     * Used by stringForTime: the Formatter writes into this builder, which is cleared before each
     * use.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    private Button mPauseButton;
    private TextView mTitle;
    private ImageButton mExtentionBtnList;
    private ImageButton mExtentionBtnRenderer;
    private ImageButton mExtentionBtnVideoSizeMode;
    private ImageButton mExtentionBtnHome;
    private Button mExtentionBtnPrev;
    private Button mExtentionBtnNext;
    private View mPauseView;
    
    private View.OnClickListener mOnClickListenerExtentionBtnList = null;
    private View.OnClickListener mOnClickListenerExtentionBtnRenderer = null;
    private View.OnClickListener mOnClickListenerExtentionBtnHome = null;
    private View.OnClickListener mOnClickListenerExtentionBtnPrev = null;
    private View.OnClickListener mOnClickListenerExtentionBtnNext = null;
    private View.OnClickListener mOnClickListenerExtentionBtnVideoSizeMode = null;

    private View mAnchor;
    private View mRoot;
    private AttributeSet mAttrs;
    
    OnSubtitleControllListener mSubtitleListener;	
    public OnControllerClickListener mOnMenuBtnListeners = null;
    
    /**
     * Added to whichever view is the current anchor; on a layout change it only logs.
     */
    private final OnLayoutChangeListener mLayoutChangeListener =
		new OnLayoutChangeListener() {
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				Log.d(TAG, TAG_CLASS+"onLayoutChange");
				
			}
		};   
  
	/**
	 * Used for XML inflation: the controller itself is the root, so onFinishInflate can find its
	 * child widgets before any anchor is set.
	 */
	public FFMediaController(Context context, AttributeSet attrs){
		super(context, attrs);
		mRoot = this;
		mContext = context;
		mAttrs = attrs;
	}
			
	/**
	 * Programmatic construction: no widgets exist and mRoot stays null until setAnchorView
	 * inflates the layout.
	 */
	public FFMediaController(Context context) {
		this(context, true);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		Log.d(TAG, TAG_CLASS+"onFinishInflate");
		if (null != mRoot)
			initControllerView(mRoot);
	}
    
    /**
     * Makes the controller focusable so key events reach dispatchKeyEvent; FOCUS_AFTER_DESCENDANTS
     * lets a child such as the seek bar take focus before the controller itself.
     */
    private void initFloatingWindow() {
    	Log.d(TAG, TAG_CLASS+"initFloatingWindow");
        setFocusable(true);
        setFocusableInTouchMode(true);        
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

	public FFMediaController(Context context, boolean useFastForward) {
		super(context);
		mContext = context;
		initFloatingWindow();
	}
	
    /**
     * Also redraws the play/pause icon at once, so once a pause button exists the player passed in
     * must not be null, because updatePausePlay calls it unchecked.
     */
    public void setMediaPlayer(HuMediaPlayerControl player) {
    	Log.d(TAG, TAG_CLASS+"setMediaPlayer");
        mPlayer = player;
        updatePausePlay();
    }
	
    /**
     * Moves the layout listener from the old anchor to the new one, then drops all children and
     * adds a newly inflated layout. show and hide change nothing on screen until an anchor is set.
     */
    public void setAnchorView(View view) {
    	if (mAnchor != null) {
    		Log.d(TAG, TAG_CLASS+"removeOnLayoutChangeListener");
    		mAnchor.removeOnLayoutChangeListener(mLayoutChangeListener);
    	}
        mAnchor = view;
    	if (mAnchor != null) {
    		Log.d(TAG, TAG_CLASS+"addOnLayoutChangeListener");
    		mAnchor.addOnLayoutChangeListener(mLayoutChangeListener);
    	}
        removeAllViews();
        View v = makeControllerView();

        addView(v);
    }

    /**
     * Create the view that holds the widgets that control playback.
     * Derived classes can override this to create their own.
     * @return The controller view.
     */
    protected View makeControllerView() {
		Log.d(TAG, TAG_CLASS+"makeControllerView");
		LayoutInflater inflate = (LayoutInflater) mContext
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the layout params come from addView in setAnchorView; the
		// result becomes mRoot, the view that show and hide make visible or invisible.
		mRoot = inflate
	            .inflate(com.welvavik.mobile.mediaplayerphone.R.layout.mp_media_controller,
	            		null);
	        
		initControllerView(mRoot);

        return mRoot;
    }

    /**
     * Looks up every widget by id, and an id missing from the layout leaves its field null, so the
     * null checks elsewhere treat that widget as absent. Only a HuSeekBar gets the seek and click
     * listeners, which is why mSeekListener can cast its bar to HuSeekBar. The range of 0–1000 set
     * below is the scale used by both setProgress and onProgressChanged.
     */
    private void initControllerView(View v) {
		Log.d(TAG, TAG_CLASS+"initControllerView");
        mPauseButton = (Button) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_play_btn);
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(mPauseListener);
        }
        
        mPauseView = v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_center_pause_view);
        
        mProgress = (ProgressBar) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_progress);
        
        if (mProgress != null) {
        	if(mProgress instanceof HuSeekBar){
        		HuSeekBar seeker = (HuSeekBar)mProgress;
        		seeker.setOnSeekBarChangeListener(mSeekListener);
        		// Tapping the bar, as opposed to dragging it, toggles play/pause in the same way
        		// as the pause button.
        		seeker.setOnClickListener(mPauseListener);
        		seeker.setVisibility(View.VISIBLE);
        		seeker.requestFocus();
        	}

            mProgress.setMax(1000);
        }

        mTitle = (TextView) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_title_view);
        mEndTime = (TextView) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_duration_time);
        mCurTime = (TextView) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_playing_time);

        mExtentionBtnList = (ImageButton) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_list_btn);
        mExtentionBtnRenderer = (ImageButton) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_renderer_btn);
        mExtentionBtnHome = (ImageButton) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_home_btn);
        mExtentionBtnPrev = (Button) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_prev_btn);
        mExtentionBtnNext = (Button) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_next_btn);
        mExtentionBtnVideoSizeMode = (ImageButton) v.findViewById(com.welvavik.mobile.mediaplayerphone.R.id.video_control_displaymode);
        
        initExtentionBtnListener();
        setExtentionBtnListener();

        // Created again on each inflation; stringForTime needs both to be set.
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        installPrevNextListeners();
    }
    
    /**
     * Each listener is created only once and kept through later inflations, so the size-mode
     * counter below carries over when setAnchorView rebuilds the views. Every listener ignores
     * clicks until a player is set.
     */
    private void initExtentionBtnListener() {
		if(mOnClickListenerExtentionBtnList == null) {
			mOnClickListenerExtentionBtnList = new View.OnClickListener(){
				public void onClick(View v){
					if (mPlayer != null) 
						mPlayer.onClickExentionList();
				}
			};
		}
		
		if(mOnClickListenerExtentionBtnRenderer == null) {
			mOnClickListenerExtentionBtnRenderer = new View.OnClickListener(){
				public void onClick(View v){
					if (mPlayer != null) 
						mPlayer.onClickExtentionRenderer();
				}
			};
		}
		
		if(mOnClickListenerExtentionBtnHome == null) {
			mOnClickListenerExtentionBtnHome = new View.OnClickListener(){
				public void onClick(View v){
					if (mPlayer != null) 
						mPlayer.onClickExtentionHome();
				}
			};
		}
		
		if(mOnClickListenerExtentionBtnPrev == null) {
			mOnClickListenerExtentionBtnPrev = new View.OnClickListener(){
				public void onClick(View v){
					if (mPlayer != null) 
						mPlayer.onClickExtentionPrev();
				}
			};
		}
		
		if(mOnClickListenerExtentionBtnNext == null) {
			mOnClickListenerExtentionBtnNext = new View.OnClickListener(){
				public void onClick(View v){
					if (mPlayer != null) 
						mPlayer.onClickExtentionNext();
				}
			};
		}
		
		if(mOnClickListenerExtentionBtnVideoSizeMode == null) {
			mOnClickListenerExtentionBtnVideoSizeMode = new View.OnClickListener(){
				int mode = FFVideoView.VIDEO_SIZE_MODE_FULL_SCREEN;
				
				public void onClick(View v){
					if (mPlayer != null) {										
						this.mode ++;
						// Starts from full screen (1), the mode FFVideoView starts in, and cycles
						// 2, 0, 1 and so on; the first click sends 2. The counter lives in this
						// listener instance.
						this.mode = (this.mode > FFVideoView.VIDEO_SIZE_MODE_ORIGIN_SIZE)? FFVideoView.VIDEO_SIZE_MODE_NORMAL:this.mode;
						
						mPlayer.setVideoSizeMode(this.mode);
					}
				}
			};
		}
		
    }
    
	/**
	 * Must run after initExtentionBtnListener; run earlier, it would attach null listeners and the
	 * buttons would do nothing.
	 */
	private void setExtentionBtnListener() {
		if(mExtentionBtnList != null)
			mExtentionBtnList.setOnClickListener(mOnClickListenerExtentionBtnList);
		
		if(mExtentionBtnRenderer != null)
			mExtentionBtnRenderer.setOnClickListener(mOnClickListenerExtentionBtnRenderer); 
		
		if(mExtentionBtnHome != null)
			mExtentionBtnHome.setOnClickListener(mOnClickListenerExtentionBtnHome);

		if(mExtentionBtnPrev != null)
			mExtentionBtnPrev.setOnClickListener(mOnClickListenerExtentionBtnPrev);

		if (mExtentionBtnNext != null)
			mExtentionBtnNext.setOnClickListener(mOnClickListenerExtentionBtnNext);
		
		if (mExtentionBtnVideoSizeMode != null)
			mExtentionBtnVideoSizeMode.setOnClickListener(mOnClickListenerExtentionBtnVideoSizeMode);
	}
	
    /**
     * Show the controller on screen. It will go away
     * automatically after 3 seconds of inactivity.
     */
    public void show() {
    	Log.d(TAG, TAG_CLASS+"show");
        show(sDefaultTimeout);
    }

    /**
     * Only ever disables the pause button and never enables it again. When the pause button exists
     * it reads mPlayer unchecked; if canPause throws IncompatibleClassChangeError, the button
     * keeps its current state.
     */
    private void disableUnsupportedButtons() {
    	Log.d(TAG, TAG_CLASS+"disableUnsupportedButtons");
        try {
            if (mPauseButton != null && !mPlayer.canPause()) {
                mPauseButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
        }
    }
    
    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     * @param timeout The timeout in milliseconds. Use 0 to show
     * the controller until hide() is called.
     */
    public void show(int timeout) {
    	Log.d(TAG, TAG_CLASS+"show : "+timeout);
        // The first show after a hide refreshes the bar and labels and makes the root visible.
        // With no anchor nothing becomes visible, but the icon update and the Handler messages
        // below are still sent.
        if (!mShowing && mAnchor != null) {
            setProgress();

            if (mProgress != null && !mProgress.isFocused()) {
            	mProgress.requestFocus();
            }
            disableUnsupportedButtons();

            mShowing = true;
            mRoot.setVisibility(View.VISIBLE);
        }
        updatePausePlay();

        // Starts the refresh; the SHOW_PROGRESS handler posts itself again only while the
        // controller is shown and playing.
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = mHandler.obtainMessage(FADE_OUT);
        // A non-zero timeout replaces any pending FADE_OUT, so each call restarts the countdown:
        // show(3000) at t=0 and again at t=2000 hides at t=5000.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean isShowing() {
    	Log.d(TAG, "isShowing :"+mShowing);
        return mShowing;
    }

    void setSubtitleControllListener(OnSubtitleControllListener listener)
	{
		mSubtitleListener = listener;
	}     
    
    /**
     * Only makes the root invisible, so the controller stays attached and show can reveal it again
     * without inflating it. Removing SHOW_PROGRESS ends the refresh loop.
     */
    public void hide() {
    	Log.d(TAG, TAG_CLASS+"hide");
        if (mAnchor != null && mShowing) {
            try {
                mHandler.removeMessages(SHOW_PROGRESS);
                mRoot.setVisibility(View.INVISIBLE);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }

    /**
     * Formats milliseconds as HH:MM:SS and drops part seconds: 3725999 ms becomes 3725 s, which
     * prints as 01:02:05. Hours do not wrap at 24, so 90000000 ms prints as 25:00:00.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // The Formatter appends to the builder, so without this reset the previous time would come
        // before the new one.
        mFormatBuilder.setLength(0);
        
        return mFormatter.format("%02d:%02d:%02d", hours,minutes,seconds).toString();
    }

    /**
     * Returns 0 without touching the widgets while a drag or a pending seek is in progress.
     * Otherwise it maps the position onto the 0–1000 bar: 45000 ms of 180000 ms gives 250. The
     * returned position lets the Handler time its next refresh to a whole second.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging || mSeekExcuting) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();        
        Log.d(TAG, TAG_CLASS+"setProgress mPlayer.getCurrentPosition : "+position);
        Log.d(TAG, TAG_CLASS+"setProgress mPlayer.getDuration : "+duration);
        if (mProgress != null) {
            // A duration of 0 or less leaves the primary progress as it was and avoids dividing by
            // zero. 1000 * position passes Integer.MAX_VALUE at about 2147484 ms, roughly 35.8
            // minutes.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress( (int) pos);
            }
            // The secondary (buffered) track is always drawn full, whatever the buffering state.
            mProgress.setSecondaryProgress(1000);
            
            if(mProgress instanceof HuSeekBar){
        		HuSeekBar seeker = (HuSeekBar)mProgress;
        		seeker.setCurPosition(position);
        	}
        }

        if (mEndTime != null)
            mEndTime.setText(stringForTime(duration));
        if (mCurTime != null)
            mCurTime.setText(stringForTime(position));

        return position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Toggles visibility when the finger lifts. Returning true consumes every touch, DOWN
    	// included, which is what makes the gesture's UP arrive here.
    	if(event.getAction() == MotionEvent.ACTION_UP) {
    		Log.d(TAG, TAG_CLASS+"onTouchEvent");
	    	if (isShowing())
	    		hide();
	        else
	            show(sDefaultTimeout);	        
    	}        

        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
    	Log.d(TAG, TAG_CLASS+"onTrackballEvent");
        show(sDefaultTimeout);
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	Log.d(TAG, TAG_CLASS+"dispatchKeyEvent");
        int keyCode = event.getKeyCode();
        // True only for the first ACTION_UP of a key (repeat count 0), so each action below runs
        // once per press, on release. DOWN events and repeats of the handled keys are still
        // consumed.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_UP;
        if (keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
        	 if (uniqueDown) {
                 doPauseResume();
                 show(sDefaultTimeout);
                 if (mProgress != null && !mProgress.isFocused()) {
                    	mProgress.requestFocus();                    
                    }
             }
            
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // mPlayer is called unchecked, so a player must be set before this view gets key
            // events.
            if (uniqueDown && !mPlayer.isPlaying()) {
                mPlayer.start();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
        		|| keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (
        		keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
        		|| keyCode == KeyEvent.KEYCODE_VOLUME_UP 
        		|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {        	
            // Volume keys go to the normal dispatch without showing the controller or touching the
            // player.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK 
        		|| keyCode == KeyEvent.KEYCODE_MENU) {
            // Reported as unhandled so that a containing view or the activity can act on back and
            // menu.
            return false;
        } else if(keyCode == KeyEvent.KEYCODE_PROG_BLUE
        		|| keyCode == KeyEvent.KEYCODE_PROG_GREEN
        		|| keyCode == KeyEvent.KEYCODE_PROG_RED
        		|| keyCode == KeyEvent.KEYCODE_PROG_YELLOW
        		
        		) {        	
            // The four colored program keys are consumed with no action.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides an open controller as soon as a touch starts on the view it is set on; returning false
     * still lets that view handle the touch.
     */
    private final View.OnTouchListener mTouchListener = new OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mShowing) {
                    hide();
				}
			}
			
			return false;
		}
		
	};
    
    /**
     * Loading counts as playing, so the pause icon shows and the centered pause view stays hidden
     * during buffering. Whenever the pause button exists, mPauseView must also exist and mPlayer
     * must be set.
     */
    private void updatePausePlay() {
        if (mRoot == null || mPauseButton == null)
            return;
        
		if (mPlayer.isLoading() || mPlayer.isPlaying()) {
			Log.d(TAG, TAG_CLASS+"drawing pause");
			mPauseView.setVisibility(View.INVISIBLE);
			mPauseButton.setBackgroundResource(
					com.welvavik.mobile.mediaplayerphone.R.drawable.selector_button_play_pause);
		} else {
			Log.d(TAG, TAG_CLASS+"drawing play");
			mPauseView.setVisibility(View.VISIBLE);
			mPauseButton.setBackgroundResource(
					com.welvavik.mobile.mediaplayerphone.R.drawable.selector_button_play_play);
		}
    }

    /**
     * Chooses pause or start from isPlaying, then redraws the icon; mPlayer is read unchecked.
     */
    private void doPauseResume() {
    	Log.d(TAG, TAG_CLASS+"doPauseResume");
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * Re-applies disableUnsupportedButtons after enabling, so setEnabled(true) does not turn on
     * the pause button for a player that cannot pause.
     */
    @Override
    public void setEnabled(boolean enabled) {
    	Log.d(TAG, TAG_CLASS+"setEnabled : "+enabled);
        if (mPauseButton != null) {
            mPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }
        disableUnsupportedButtons();
        super.setEnabled(enabled);
    }
    
    private void installPrevNextListeners() {
    	Log.d(TAG, TAG_CLASS+"installPrevNextListeners");
    }

    public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
    	Log.d(TAG, TAG_CLASS+"setPrevNextListeners");
        if (mRoot != null) {
            installPrevNextListeners();
        }
    }

    /**
     * Selecting the TextView lets a title set to ellipsize as a marquee scroll.
     */
    public void setTitle(String info) {
    	if(mTitle != null){
    		mTitle.setText(info);
    		mTitle.setSelected(true);
    	}
    }

    public void setOnMenuBtnListeners(OnControllerClickListener menuBtn) {
    	Log.d(TAG, TAG_CLASS+"setOnMenuBtnListeners");
    	mOnMenuBtnListeners = menuBtn;
    }
    
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that created
     * the controller; the three messages and the flags they read are all handled there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                // Posts itself again at the next whole second of playback: at 12345 ms the delay
                // is 1000 - 345 = 655 ms. While a seek is pending setProgress returns 0, so the
                // delay is a full 1000 ms. The loop stops when the controller is hidden, being
                // dragged or paused, and show or onStopTrackingTouch start it again.
                case SHOW_PROGRESS:
                    updatePausePlay();
                    int pos = setProgress();
                    if (!mDragging && mShowing && mPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                // Applies the delayed seek and clears mSeekExcuting, so the next SHOW_PROGRESS
                // shows the player's actual position.
                case EXEC_SEEK_TO:
                	
                	int new_position = msg.arg1;
                    mPlayer.seekTo(new_position);
                    mSeekExcuting = false;
                	break;
            }
        }
    };

    /**
     * Shared by the pause button and the HuSeekBar's click; each click also restarts the fade
     * timer.
     */
    private final View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
        	Log.d(TAG, "onClick");
            doPauseResume();
            show(sDefaultTimeout);
        }
    };

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
	    // Shows the controller for an hour so it stays up during the drag; each user-driven change
	    // in onProgressChanged sets the fade back to the default timeout. The cast holds because
	    // this listener is only set on a HuSeekBar.
	    public void onStartTrackingTouch(SeekBar bar) {
	    	Log.d(TAG, TAG_CLASS+"onStartTrackingTouch");
	    	show(60*60*1000);

	        mDragging = true;
	        
	        HuSeekBar seeker = (HuSeekBar)bar;
	        seeker.setShowTime(true);
	
	        // By removing these pending progress messages we make sure
	        // that a) we won't update the progress while the user adjusts
	        // the seekbar and b) once the user is done dragging the thumb
	        // we will post one of these messages to the queue again and
	        // this ensures that there will be exactly one message queued up.
	        mHandler.removeMessages(SHOW_PROGRESS);
	    }
	
	    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

	    	Log.d(TAG, TAG_CLASS+"onProgressChanged");
	        if (!fromuser) {
	            // We're not interested in programmatically generated changes to
	            // the progress bar's position.
	            return;
	        }
	
	        // Turns the 0–1000 bar value back into milliseconds using long arithmetic: progress
	        // 375 of a 200000 ms duration gives 75000 ms.
	        long duration = mPlayer.getDuration();        
	        long newposition = (duration * progress) / 1000L;
	        
	        // Keeps setProgress from running until the seek has been passed to the player.
	        mSeekExcuting = true;
	        		
	        if(mProgress instanceof HuSeekBar){
        		HuSeekBar seeker = (HuSeekBar)mProgress;
        		seeker.setCurPosition((int)newposition);
        	}
	
	        Message msg = mHandler.obtainMessage();
	        msg.what = EXEC_SEEK_TO;
	        msg.arg1 = (int) newposition;
	        
	        // Each change replaces the pending seek, so during a drag only the last position
	        // reaches seekTo, 300 ms after the thumb stops moving.
	        mHandler.removeMessages(EXEC_SEEK_TO);
	        mHandler.sendMessageDelayed(msg, 300);	
	        
	        // Restarts the fade countdown from the default, replacing the one-hour delay set when
	        // tracking began.
	        mHandler.removeMessages(FADE_OUT);
	        mHandler.sendEmptyMessageDelayed(FADE_OUT, sDefaultTimeout);
	    }
	
	    // If a seek is still pending, setProgress returns early and the thumb keeps the user's
	    // position. Posting SHOW_PROGRESS restarts the refresh loop that onStartTrackingTouch
	    // removed.
	    public void onStopTrackingTouch(SeekBar bar) {
	    	Log.d(TAG, TAG_CLASS+"onStopTrackingTouch");
	        mDragging = false;
	        
	        setProgress();
	        updatePausePlay();
	        show(sDefaultTimeout);
	        
	        HuSeekBar seeker = (HuSeekBar)bar;
	        seeker.setShowTime(false);
	
	        mHandler.sendEmptyMessage(SHOW_PROGRESS);
	    }
	};

	
}
