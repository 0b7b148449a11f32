/*
 * SurfaceView that plays a media path through FFMediaPlayer and acts as the playback control for
 * FFMediaController. setVideoPath stores the path, and openVideo runs once a surface exists: it
 * releases any earlier player, builds a new one wired to this view's listeners and prepares it
 * asynchronously. onPrepared sizes the surface to the video, creates an AudioDriver, notifies the
 * UI listener, starts playback and shows the controller. surfaceChanged and onMeasure start
 * playback again once the sizes match the video, unless it is paused, and surfaceDestroyed
 * releases the player. Player events and controller button clicks go on to the optional OnUI
 * listeners.
 */
package com.welvavik.ffmpegplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

public class FFVideoView extends SurfaceView implements FFMediaController.HuMediaPlayerControl{
	/**
	 * Kept so that openVideo can reopen the same path whenever a new surface is created.
	 */
	private String 				mMediaPath;	
	private Context				mContext;
    /**
     * Video size from the player, 0 until prepared. onMeasure and surfaceChanged compare it with
     * the measured size and the surface size to decide when to start playback.
     */
    private int 				mVideoWidth;
    private int 				mVideoHeight;
    private int 				mSurfaceWidth;
    private int 				mSurfaceHeight;
    
    private FFMediaController 	mMediaController;
    private FFMediaPlayer     	mMediaPlayer;
    /**
     * A new driver replaces this one on every prepare.
     */
    private AudioDriver 		mAudioDriver;
    /**
     * Set when the surface is created or changed and cleared when it is destroyed. openVideo does
     * nothing while it is null.
     */
    private SurfaceHolder 		mSurfaceHolder;
    
    private String 				mTitle;
    
    private OnUIPreparedListener 			mOnUIPrepareListener;
    private OnUICompletionListener 			mOnUICompletionListener;
    private OnUIExtentionButtonListener 	mOnUIExtentionButtonListener;
    private OnUIErrorListener 				mOnUIErrorListener;
    
    private static final String TAG = "FFMpegMovieViewAndroid";
    
    public static final int VIDEO_SIZE_MODE_NORMAL 		= 0;
    public static final int VIDEO_SIZE_MODE_FULL_SCREEN = 1;
    public static final int VIDEO_SIZE_MODE_ORIGIN_SIZE = 2;
    /**
     * onMeasure first fits the video's aspect ratio. Full-screen and origin modes then override
     * that size, while normal mode keeps it.
     */
    private int mVideoSizeMode = VIDEO_SIZE_MODE_FULL_SCREEN;
        
    /**
     * Player states as single-bit values. They are compared for equality with getCurrentState in
     * isLoading and in the pause checks.
     */
    static final int MEDIA_PLAYER_STATE_ERROR 		= 0;
    static final int MEDIA_PLAYER_IDLE 				= 1 << 0;
    static final int MEDIA_PLAYER_INITIALIZED 		= 1 << 1;
    static final int MEDIA_PLAYER_PREPARING 		= 1 << 2;
    static final int MEDIA_PLAYER_PREPARED 			= 1 << 3;
    static final int MEDIA_PLAYER_STARTED 			= 1 << 4;
    static final int MEDIA_PLAYER_PAUSED 			= 1 << 5;
    static final int MEDIA_PLAYER_STOPPED 			= 1 << 6;
    static final int MEDIA_PLAYER_PLAYBACK_COMPLETE = 1 << 7;
    
    private FFMediaPlayer.OnPreparedListener mOnPrepareListener =
    	new FFMediaPlayer.OnPreparedListener() 
    {
    	@Override
		public void onPrepared(FFMediaPlayer mp) {
    		// Fixing the buffer to the video size makes surfaceChanged report a w and h equal to
    		// the video size, which is the condition it uses to start playback.
    		getHolder().setFixedSize(mp.getVideoWidth(), mp.getVideoHeight());
    		mVideoWidth  = mp.getVideoWidth();
    		mVideoHeight = mp.getVideoHeight();
    		
    		// A new driver is created and set up on every prepare, before playback starts.
    		mAudioDriver = new AudioDriver();
    		mAudioDriver.setup();

			if (mOnUIPrepareListener != null) {
				mOnUIPrepareListener.onPrepared();
			}
			
			// startVideo attaches the controller now that a player exists, then starts the player.
			startVideo();
			
			if (mMediaController != null) {
				mMediaController.setTitle(mTitle);
				mMediaController.show();
			}
		}
	};
	
    private FFMediaPlayer.OnVideoSizeChangedListener 
    	mOnVideoSizeChangedListener =
    	new FFMediaPlayer.OnVideoSizeChangedListener()
    {
    	@Override
    	public void onVideoSizeChanged(FFMediaPlayer mp, int width, int height){
	        mVideoWidth  = mp.getVideoWidth();
	        mVideoHeight = mp.getVideoHeight();

	        // A zero width or height leaves the surface at its current fixed size.
	        if ((mVideoWidth != 0) && (mVideoHeight != 0)) {
	            getHolder().setFixedSize(mVideoWidth, mVideoHeight);
	        }
    	}
    };
    
    private FFMediaPlayer.OnCompletionListener 
    	mOnCompletionListener =
    	new FFMediaPlayer.OnCompletionListener()
    {
		@Override
		public void onCompletion(FFMediaPlayer mp) {
			if (mOnUICompletionListener != null) {
				mOnUICompletionListener.onCompletion();
			}
		}
    };
    
    private FFMediaPlayer.OnErrorListener mOnErrorListener =
    	new FFMediaPlayer.OnErrorListener() 
    {
		@Override
		public boolean onError(FFMediaPlayer mp, int framework_err, int impl_err) {
			if (mOnUIErrorListener != null) {
				mOnUIErrorListener.onError(framework_err, impl_err);
			}
			
			// Returns false whether or not a UI listener was called.
			return false;
		}
    };
    
    public void setOnUIPrepareListener(OnUIPreparedListener l) {
    	mOnUIPrepareListener = l;
    }
    
    public void setOnUICompletionListener(OnUICompletionListener l) {
    	mOnUICompletionListener = l;
    }
    
    public void setOnUIExtentionButtonListener(OnUIExtentionButtonListener l) {
    	mOnUIExtentionButtonListener = l;
    }
    
    public void setOnUIErrorListener(OnUIErrorListener l) {
    	mOnUIErrorListener = l;
    }
    
    public FFVideoView(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }
    
    public FFVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
        initVideoView();
    }
    
    public FFVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVideoView();
    }
    
    /**
     * Only the first controller is kept, and later calls are ignored. It is attached now only if a
     * player exists; otherwise startVideo attaches it after prepare.
     */
    public void setMediaController(FFMediaController controller) {
    	if (mMediaController == null) {
    		mMediaController = controller;
    		attachMediaController();
    	}
    }
    
    private void initVideoView() {
        mVideoWidth 	= 0;
        mVideoHeight 	= 0;
        
        SurfaceHolder sh = getHolder();
        // RGB_565 uses 2 bytes per pixel.
        sh.setFormat(PixelFormat.RGB_565);
        sh.addCallback(mSHCallback);
    }
    
    private void attachMediaController() {
    	if ( (mMediaPlayer != null) && (mMediaController != null) ) {
    		// The controller anchors to the parent view when there is one, and to this view
    		// otherwise.
    		View anchorView = getParent() instanceof View ? 
    				(View)getParent() : this;
    		
    		mMediaController.setMediaPlayer(this);
    		mMediaController.setAnchorView(anchorView);
    		mMediaController.setEnabled(true);
			mMediaController.setTitle(mTitle);
    	}
    }
    
    public void setTitle(String title)
    {
    	mTitle = title;
    }
    
    public FFMediaPlayer getFFMpegPlayer() {
    	return mMediaPlayer;
    }
    
    public void setVideoPath(String url) {
    	mMediaPath = url;
    	openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mSurfaceHolder == null) {
            return;
        }
        
        // ask the music service to pause playback
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");        
        mContext.sendBroadcast(i);
        
        // Any earlier player is released before the field is pointed at a new one.
        release();
        try {
            mMediaPlayer = new FFMediaPlayer();
            mMediaPlayer.setOnPreparedListener(mOnPrepareListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            // The path and display are set before prepareAsync, and onPrepared runs once
            // preparation completes.
            mMediaPlayer.setDataSource(mMediaPath);

            mMediaPlayer.setDisplay(mSurfaceHolder);
            
            mMediaPlayer.prepareAsync();
            
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Couldn't prepare player: " + ex.getMessage());
        } catch (IOException ex) {
            Log.e(TAG, "Couldn't prepare player: " + ex.getMessage());
            mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    private void startVideo() {
    	attachMediaController();
        // Called from onPrepared and onMeasure; it needs mMediaPlayer to be non-null.
        mMediaPlayer.start();
    }
    
    private void release() {
        Log.d(TAG, "releasing player");
        if (mMediaPlayer != null) {
            // The field is not cleared, so it still refers to the released player until openVideo
            // replaces it.
            mMediaPlayer.release();
        }
        Log.d(TAG, "released");
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent ev) { 
		// Each touch-down toggles the controller. Returning true consumes every touch event, even
		// when there is no controller.
		if(mMediaController != null && ev.getAction() == MotionEvent.ACTION_DOWN){
    		if (!mMediaController.isShowing()) {
    			mMediaController.show();
    		} else {
    			mMediaController.hide();
    		}
    	}
    	return true;
	}
    
	public int getAudioSampleRate() {
		// 48000 Hz is the fallback when no player exists yet.
		int sample_rate = 48000;
		if (mMediaPlayer != null) {
			sample_rate = mMediaPlayer.getAudioSampleRate();
		} else {
			Log.e(TAG, "no valid player!!!");
		}

		return sample_rate;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = 0;
		int height = 0;
		
		Log.i(TAG, "+++ onMeasure +++");
    	
        // getDefaultSize returns the video size when the spec is unspecified, and the spec's size
        // otherwise.
        width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        
        Log.d(TAG, "[mVideoWidth : "+ mVideoWidth + ", " +mVideoHeight + "]");
        Log.d(TAG, "[width : "+ width + ", " +height + "]");
        
        if ( (mVideoWidth > 0) && (mVideoHeight > 0) ) {
        	// Once the measured size equals the video size, the display is re-attached and
        	// playback started, unless the user paused it.
        	if (mVideoWidth == width && mVideoHeight == height) {
        		try {
    				mMediaPlayer.setDisplay(mSurfaceHolder);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
        		if (mMediaPlayer.getCurrentState() != MEDIA_PLAYER_PAUSED)
        			startVideo();
        	}
        	
        	// Cross-multiplying compares aspect ratios without division. For example, a 1280x720
        	// video measured at 1080x1920 gives 1280*1920 > 1080*720, so it is too tall and height
        	// becomes 1080*720/1280 = 607.
        	if (mVideoWidth * height  > width * mVideoHeight) {
        		Log.i(TAG, "image too tall, correcting");
        		height = width * mVideoHeight / mVideoWidth;
        	}
        	else if (mVideoWidth * height  < width * mVideoHeight) {
        		Log.i(TAG, "image too wide, correcting");
        		// For example, a 640x480 video measured at 1920x1080 gives 691200 < 921600, so
        		// width becomes 1080*640/480 = 1440.
        		width = height * mVideoWidth / mVideoHeight;
        	}
        	else {
        		Log.i(TAG, "aspect ratio is correct: " + width + "/" + height + "=" + mVideoWidth + "/" + mVideoHeight);
        	}
        }
        
        // Full-screen mode takes the display's pixel size and ignores the aspect ratio, and origin
        // mode takes the raw video size. Normal mode matches no case and keeps the corrected size.
        switch (mVideoSizeMode) {
        case VIDEO_SIZE_MODE_FULL_SCREEN:
        	// mContext has to be an Activity, because any other context throws ClassCastException
        	// at the cast below.
        	DisplayMetrics metrics = new DisplayMetrics();
        	((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        	width  = metrics.widthPixels;
        	height = metrics.heightPixels;
        	break;
        	
        case VIDEO_SIZE_MODE_ORIGIN_SIZE:
        	// Before prepare the video size is 0, so origin mode measures the view at 0x0.
        	width = mVideoWidth;
        	height = mVideoHeight;
        	break;
        }
        
        Log.i(TAG, "setting size: " + width + 'x' + height);
        setMeasuredDimension(width, height);
        
        Log.i(TAG, "--- onMeasure ---");
    }	

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
    {
    	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    	{
    		Log.d(TAG, "++ surfaceChanged ++");
    		
    		mSurfaceWidth  = w;
    		mSurfaceHeight = h;
    		mSurfaceHolder = holder;
    		
    		// Playback starts here only when the surface size equals the video size, meaning
    		// setFixedSize from onPrepared has taken effect, and the user has not paused it.
    		if ( (mVideoWidth == w) && (mVideoHeight == h) ) {
    			if (mMediaController != null) {
    				mMediaController.setTitle(mTitle);
                    mMediaController.show();
                }
    		
    			try {
    				Log.d(TAG, "setDisplay: ("+format+", "+w+", "+h+")");
    				// The display is set again with the holder that now has the video's size.
    				mMediaPlayer.setDisplay(holder);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			
    			if (mMediaPlayer.getCurrentState() != MEDIA_PLAYER_PAUSED)
    				mMediaPlayer.start();
    		}
    		
    		Log.d(TAG, "-- surfaceChanged --");
    	}

    	// Each new surface opens a fresh player for the stored path.
    	public void surfaceCreated(SurfaceHolder holder) {
    		mSurfaceHolder = holder;
    		openVideo();
    	}

    	public void surfaceDestroyed(SurfaceHolder holder)
    	{
    		Log.d(TAG, "++ surfaceDestroyed ++");

    		// Cleared first so that a later openVideo waits for a new surface. The player is then
    		// released because its display surface is gone.
    		mSurfaceHolder = null;
    		
    		if (mMediaController != null && mMediaController.isShowing()) {
                mMediaController.hide();
            }
    		
    		release();
    		
    		Log.d(TAG, "-- surfaceDestroyed --");
    	}
    };

    @Override
    public void start() {
    	// These controller calls go straight to the player and assume that openVideo has already
    	// created one.
    	mMediaPlayer.start();
    }

    @Override
    public void pause() {
    	mMediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mMediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffer progress is always reported as 0, and pausing and seeking in both directions are
        // always allowed.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

	@Override
	public void onClickExentionList() {
		// Each extension button click is forwarded only when an extension listener is set.
		if (mOnUIExtentionButtonListener != null) {
			mOnUIExtentionButtonListener.onList();
		}
	}

	@Override
	public void onClickExtentionRenderer() {
		if (mOnUIExtentionButtonListener != null) {
			mOnUIExtentionButtonListener.onRenderer();
		}
	}

	@Override
	public void onClickExtentionHome() {
		if (mOnUIExtentionButtonListener != null) {
			mOnUIExtentionButtonListener.onHome();
		}
	}

	@Override
	public void onClickExtentionPrev() {
		if (mOnUIExtentionButtonListener != null) {
			mOnUIExtentionButtonListener.onPrev();
		}
	}
	
	@Override
	public void onClickExtentionNext() {
		if (mOnUIExtentionButtonListener != null) {
			mOnUIExtentionButtonListener.onNext();
		}
	}

	@Override
	public void setVideoSizeMode(int mode) {
		// Any value other than the VIDEO_SIZE_MODE constants matches no case in onMeasure and
		// behaves like normal mode. requestLayout runs onMeasure again so the new mode takes
		// effect.
		mVideoSizeMode = mode;
		
		requestLayout();
	}
	
    @Override
    public boolean isLoading() {
    	boolean bLoading = false;
        // True only while the player is preparing or prepared, that is, before playback starts. A
        // state not listed below also gives false.
        int state = mMediaPlayer.getCurrentState();
        switch (state) {
        case MEDIA_PLAYER_PREPARING:
        case MEDIA_PLAYER_PREPARED:
        	bLoading = true;
        	break;
        	
        case MEDIA_PLAYER_STATE_ERROR:
        case MEDIA_PLAYER_IDLE:
        case MEDIA_PLAYER_INITIALIZED:
        case MEDIA_PLAYER_STARTED:
        case MEDIA_PLAYER_PAUSED:
        case MEDIA_PLAYER_STOPPED:
        case MEDIA_PLAYER_PLAYBACK_COMPLETE:
        	bLoading = false;
        	break;
        }
        
        return bLoading;
    }
    
    /**
     * Player callbacks with the player argument removed. onPrepared runs before playback starts.
     */
    public interface OnUIPreparedListener
    {
        void onPrepared();
    }
    
    public interface OnUICompletionListener
    {
        void onCompletion();
    }
    
    public interface OnUIExtentionButtonListener
    {
        void onList();
        void onHome();
        void onRenderer();
        /**
         * The view ignores the boolean returned by onPrev and onNext.
         */
        boolean onPrev();
        boolean onNext();
    }
    

    public interface OnUIErrorListener {
        /**
         * Receives the codes passed to the player's error listener, for example
         * MEDIA_ERROR_UNKNOWN with MEDIA_ERROR_IO when opening the player throws IOException.
         */
        void onError(int framework_err, int impl_err);
    }
}
