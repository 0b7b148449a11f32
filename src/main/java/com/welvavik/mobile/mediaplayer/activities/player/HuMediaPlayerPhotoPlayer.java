/*
 * Shows a full-screen, swipeable photo viewer over a photo play list, with an optional thumbnail
 * strip, controls that hide themselves and a timed slide show. The static startActivity stores the
 * list, start index and strip flag in static fields, and onCreate reads them, so startActivity
 * must run before the activity is created. onCreate builds the play list, then calls
 * getControlByXml, loadThumbnailModule and setControlEvent in that order; setControlEvent needs
 * the pager adapter that loadThumbnailModule builds. mStatusHandler handles control visibility,
 * the title and finishing, and it is also handed to both adapters. mSlideShowHandler advances
 * pages on a timer whose period in seconds is also kept in AppConfig.
 */
package com.welvavik.mobile.mediaplayer.activities.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerHubActivity;
import com.welvavik.mobile.mediaplayer.bitmap.ui.ImagePagerAdapter;
import com.welvavik.mobile.mediaplayer.bitmap.ui.ImageThumbnailAdapter;
import com.welvavik.mobile.mediaplayer.bitmap.util.ImageCache;
import com.welvavik.mobile.mediaplayer.bitmap.util.ImageFetcher;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.gallery.PhotoThumbnailGallery;
import com.welvavik.mobile.mediaplayer.receiver.HuMediaPlayerReceiver;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuDMCDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuSlideShowDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerPhotoPlayer extends FragmentActivity implements View.OnClickListener {
    private static final String IMAGE_CACHE_DIR = "images";    
    static String TAG = HuMediaPlayerPhotoPlayer.class.getSimpleName();
    public static final String EXTRA_IMAGE = "extra_image";
    /**
     * Message codes handled by mStatusHandler, which is passed to the pager adapter, the thumbnail
     * adapter and the hub activity.
     */
    public static final int MSG_HIDE_PAUSE_BTN  = 0;                  
    public static final int MSG_SHOW_UI_CONTROL = 1;
    public static final int MSG_HIDE_UI_CONTROL = 2;
    public static final int MSG_TOGGLE_UI_CONTROL = 3;    
    public static final int MSG_CHANGE_TITLE = 4;
    public static final int FINISH_ACTIVITY = -3;
    
    private RelativeLayout mControlLayout;
    /**
     * Tracks whether the control layout is visible, so show and hide do nothing when it is already
     * in the requested state.
     */
    private boolean mShowing; 
    private ImageButton mListBtn;
    private ImageButton mRendererBtn;
    private ImageButton mSlideShowBtn;
    /**
     * Set by MSG_HIDE_PAUSE_BTN; while true, updatePausePlay keeps the pause view hidden.
     */
    private boolean mPlaying;
    private ImageButton mHomeBtn;
    private RelativeLayout mThumbnailLayout;
    /**
     * Static fetchers are created once in loadThumbnailModule and reused by later instances, so
     * their image size comes from the screen metrics at the time they were first created.
     */
    private static ImageFetcher mImageFetcher 								= null;
    private static ImageFetcher mThumbnailImageFetcher 					= null;
    /**
     * These three are written by startActivity and read in onCreate.
     */
    private static Activity mActivity;
    private static ContentList mContentList;
    private static int mIndex;    
    private PlayList mPlayList;
    private ViewPager mPager;
    private ImagePagerAdapter mAdapter;    
    private TextView mTitleView;
    /**
     * Set when a thumbnail tap moves the pager, so the next onPageSelected clears it instead of
     * resyncing the strip.
     */
    private boolean mThumbnailClick;    
    private PhotoThumbnailGallery mThumbnailView;
    private ImageThumbnailAdapter mThumbnailAdapter;
    /**
     * Decided in startActivity: true only for HMS, HMS-DMS and Woon lists when the query filter is
     * photo.
     */
    private static boolean mThumbnailShow;    
    private View mPauseView;    
    /**
     * Delay in milliseconds before the controls hide after being shown or touched.
     */
    private final int sDefaultTimeout = 3000;

    private int mCurFileIndex;   
    
    /**
     * Seconds between slides. Zero means no slide show is running, and the value is multiplied by
     * 1000 when a slide is scheduled.
     */
    private int mSlideShowTime 								= 0;
	
    private int SLIDE_SHOW_TAG 								= 100;
    
    /**
     * The mode reported by HuSlideShowDialog is stored into mSlideShowMode directly, so these
     * values must match the dialog's.
     */
    private int SLIDE_SHOW_PLAY 								= 1;
    private int SLIDE_SHOW_PAUSE 								= 2;
    private int SLIDE_SHOW_STOP 								= 3;
    
    private int mSlideShowMode 								= SLIDE_SHOW_STOP;
    
	/**
	 * True while a finger is down on the strip; MSG_HIDE_UI_CONTROL is ignored during that time.
	 */
	private boolean mIsThumbnailTouch				= false;
	
	/**
	 * When set, getControlByXml restores a running slide show as paused instead of playing.
	 */
	private boolean mSlideShowModePauseByOrientation			= false;
	
	HuToastMessage toast;
    
    /**
     * Registers a high-priority screen-off receiver that closes the viewer. The controls are first
     * shown three seconds after creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_player_photo);
        
        mActivity = this;
                
        // Needs mContentList and mIndex from startActivity; the new play list starts at that
        // index.
        mPlayList = mContentList.createPhotoPlayList( mIndex );
        mPlayList.setFilter( AppDataDefine.ItemClassPhoto );        
               
        getControlByXml();
        loadThumbnailModule();
        setControlEvent();                                              
        
        // show then schedules a hide after another sDefaultTimeout, so the controls appear from 3
        // s to 6 s after creation unless touched.
        mStatusHandler.sendEmptyMessageDelayed(MSG_SHOW_UI_CONTROL, sDefaultTimeout);
        
		IntentFilter filter = new IntentFilter( Intent.ACTION_SCREEN_OFF );
		filter.setPriority( 100000 );
        registerReceiver( mReceiver, filter );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thumbnail fetcher is only touched when the strip is shown, because it is only
        // created in that case.
        mImageFetcher.setExitTasksEarly( false );
        if (mThumbnailShow)
        {
        	mThumbnailImageFetcher.setExitTasksEarly( false );
        }
    }

    @Override
    protected void onPause() {
        // Stops pending loads and writes the cache out before the activity leaves the foreground.
        mImageFetcher.setExitTasksEarly( true );
        mImageFetcher.flushCache();
        if (mThumbnailShow)
        {
        	mThumbnailImageFetcher.setExitTasksEarly( true );
        	mThumbnailImageFetcher.flushCache();
        }
        super.onPause();
    }    
    
    @Override
    protected void onStop() {    	
    	// Clears the persisted slide time so the next viewer's getControlByXml does not resume the
    	// slide show. Finishing here means leaving the screen always ends the viewer.
    	mSlideShowMode  = SLIDE_SHOW_STOP;
    	AppConfig.getSharedInstance().setSlideShowTime( 0 );
    	finish();
    	release();
    	
    	// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
    	// which is caught and logged.
    	try {
    		unregisterReceiver( mReceiver );
    	}
    	catch(IllegalArgumentException e) {
    		e.printStackTrace();
    	}
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();  
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);    
    }    
  
    /**
     * Stores the list, index and caller in static fields for onCreate, decides the thumbnail
     * strip, then launches the viewer. For example, a Woon list opened with the photo filter shows
     * the strip; any other list type hides it whatever the filter.
     */
    public static void startActivity(Context ctx, ContentList list, int idx) {
    	mActivity = (Activity)ctx;
    	mContentList = list;
    	mIndex = idx;
    	
    	if ( list != null && ( list.getType() == AppDataDefine.ListContentHms ||
    							list.getType() == AppDataDefine.ListContentHmsDms  ||
    							list.getType() == AppDataDefine.ListContentWoon  )) {
    		if ( QueryOption.getFilter() == QueryOption.FilterPhoto ) {
    			mThumbnailShow = true;
    		} else { 
    			mThumbnailShow = false;
    		}
    	} else {
    		mThumbnailShow = false;
    	}
    	
        Intent intent = new Intent(mActivity, HuMediaPlayerPhotoPlayer.class);
        mActivity.startActivity( intent );  
    }
    
    public ImageFetcher getImageFetcher() {
        return mImageFetcher;
    }   
    
    /**
     * Wires the pager, the strip and the renderer button; it relies on mAdapter, and on
     * mThumbnailView when the strip is shown.
     */
    private void setControlEvent() {    	    	    	
    	if ( mRendererBtn != null ) {
    		ContentItem item = mAdapter.getCurrentItem();
        	int net = HuMediaPlayerReceiver.getSharedInstance().getNetworkType();
    		// The renderer button is hidden for a Woon item with a nonzero network area, and also
    		// on 3G/LTE. Items of other types leave the button as the layout set it.
    		if ( item instanceof WoonContentItem) {            			
    			if (((WoonContentItem)item).getNetworkArea() != 0) { 
    				mRendererBtn.setClickable(false);
    				mRendererBtn.setVisibility(View.INVISIBLE);
    			} else {
        			mRendererBtn.setClickable(true);
    				mRendererBtn.setVisibility(View.VISIBLE);
    				
    				if (net == HuMediaPlayerReceiver.TYPE_3G_OR_LTE)
    				{    					
    					Log.d(TAG, "============ Network ( 3G / LTE ) ============");
    					mRendererBtn.setClickable(false);
    					mRendererBtn.setVisibility(View.INVISIBLE);
    				}
    			}    			    		    			   			
    		}    		
    	}
    	
    	mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {  	            	
            	// A swipe syncs the adapter index and the strip selection. A page change caused by
            	// a thumbnail tap only clears the flag, because the strip is already on that item.
            	if (!mThumbnailClick)
            	{
                	mAdapter.setCurrentItemIdx( position );
                	if (mThumbnailShow) 
                	{
                		mThumbnailAdapter.setCurrentItemIdx( position );
                		mThumbnailView.setSelection( mThumbnailAdapter.getCurrentItemIdx() );
                	}
            	}
            	else
            	{
            		mThumbnailClick = false;
            	}
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    	
    	if (mThumbnailShow) {
    		mThumbnailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {            	
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// Marks the page change this click makes (none for the page shown) as coming
                	// from the strip so onPageSelected does not reset the strip selection.
                	mThumbnailClick = position != mPager.getCurrentItem();
                	mAdapter.setCurrentItemIdx( position );
        			mPager.setCurrentItem( mAdapter.getCurrentItemIdx() );
                }
    		});
    		
            mThumbnailView.setOnTouchListener(new View.OnTouchListener() {
    	      @Override
      	      public boolean onTouch(View v, MotionEvent event) {      	  
    	    	  
    	    	  // Both down and up restart the hide timer. Only ACTION_DOWN sets the touch flag,
    	    	  // so the controls cannot hide while the strip is being held.
    	    	  switch(event.getAction()) 
    		 {
        		     case MotionEvent.ACTION_DOWN:
        		     {
        		    	 mIsThumbnailTouch = true;
        		    	 
        		    	 mStatusHandler.removeMessages(MSG_HIDE_UI_CONTROL);
        			     Message  msg = mStatusHandler.obtainMessage(MSG_HIDE_UI_CONTROL);
         	    	     mStatusHandler.sendMessageDelayed(msg, sDefaultTimeout);	
         	    	     Log.e("Retouch","setOnTouchListener +");
    			    	 break;
        		     }
          	          		  
        		     case MotionEvent.ACTION_UP:
        		     {
        		    	 mIsThumbnailTouch = false;
        		    	 
        		    	 mStatusHandler.removeMessages(MSG_HIDE_UI_CONTROL);
        			     Message  msg = mStatusHandler.obtainMessage(MSG_HIDE_UI_CONTROL);
         	    	     mStatusHandler.sendMessageDelayed(msg, sDefaultTimeout);
         	    	    Log.e("Retouch","setOnTouchListener -");
        		    	 
        		    	 break;
        		     }
    		     }    		    
    	    	 
      	          // Returning false lets the gallery still handle its own scrolling and clicks.
      	          return false;
      	      }
      	    });
    	    
            // Selection changes in the strip also push the hide timer back by sDefaultTimeout.
            mThumbnailView.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                	mStatusHandler.removeMessages(MSG_HIDE_UI_CONTROL);
    			    Message  msg = mStatusHandler.obtainMessage(MSG_HIDE_UI_CONTROL);
	    	        mStatusHandler.sendMessageDelayed(msg, sDefaultTimeout);
	    	        Log.e("Retouch","setOnItemSelectedListener");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            } );
    	}
    }
    
    /**
     * Looks up the views, attaches click handling to the four buttons, and restores any slide show
     * left running by AppConfig.
     */
    private void getControlByXml() {  	   	    
    	mControlLayout = (RelativeLayout)findViewById( R.id.photo_control_layout );    	
    	mThumbnailLayout = (RelativeLayout)findViewById( R.id.photo_thumbnail_layout );
    	
    	mThumbnailView = (PhotoThumbnailGallery)findViewById( R.id.photo_thumbnail_view );
    	    	
    	mPauseView = findViewById(R.id.photo_control_center_pause_view);
    	
        mListBtn = (ImageButton)findViewById( R.id.photo_control_list_btn );
        setEventListener( mListBtn );
        
        mRendererBtn = (ImageButton)findViewById( R.id.photo_control_renderer_btn );
        setEventListener( mRendererBtn );
        
        mSlideShowBtn = (ImageButton)findViewById( R.id.photo_control_slide_btn );
        setEventListener( mSlideShowBtn );
                        
        mHomeBtn = (ImageButton)findViewById( R.id.photo_control_home_btn );
        setEventListener( mHomeBtn );
        
        mTitleView = (TextView)findViewById( R.id.photo_control_title_view );
        mTitleView.setSelected( true );
        
        // A nonzero stored time restarts the slide show. The first advance is posted before
        // mAdapter exists, but it fires at least time×1000 ms later (5 s gives 5000 ms), after
        // onCreate has finished.
        if (AppConfig.getSharedInstance().getSlideShowTime() != 0)
        {
			if (mSlideShowModePauseByOrientation)
			{
				mSlideShowModePauseByOrientation = false;
				mSlideShowMode = SLIDE_SHOW_PAUSE;
				
		        mPauseView.setVisibility(View.VISIBLE);
			}
			else
			{
				mSlideShowMode = SLIDE_SHOW_PLAY;
				mSlideShowHandler.sendEmptyMessageDelayed(SLIDE_SHOW_TAG, AppConfig.getSharedInstance().getSlideShowTime() * 1000);
			}
        			
        	mSlideShowTime = AppConfig.getSharedInstance().getSlideShowTime();
        }
    }   
    
    /**
     * Sets up the image fetchers, the pager and, when enabled, the thumbnail strip. It must run
     * before setControlEvent.
     */
    private void loadThumbnailModule()
    {
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	int height = metrics.heightPixels;
    	int width = metrics.widthPixels;

    	// Images are requested at half the longer screen side, so a 1080×1920 screen gives 960.
    	int longest = (height > width ? height : width) / 2;

    	ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
    	cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

    	// The ImageFetcher takes care of loading images into our ImageView children asynchronously
    	if (mImageFetcher == null)
    	{
        	mImageFetcher = new ImageFetcher( this, longest, "" );
        	mImageFetcher.addImageCache( getSupportFragmentManager(), cacheParams );
        	mImageFetcher.setImageFadeIn( false );
    	}

    	// Set up ViewPager and backing adapter
    	mAdapter = new ImagePagerAdapter( getSupportFragmentManager(), mPlayList, mStatusHandler );
    	mPager = (ViewPager)findViewById( R.id.photo_view_pager);
    	mPager.setAdapter(mAdapter);
    	// Opens on the adapter's current index, which comes from the play list built at mIndex.
    	mPager.setCurrentItem( mAdapter.getCurrentItemIdx() );
    	mPager.setPageMargin( (int)getResources().getDimension( R.dimen.image_detail_pager_margin ) );
    	// Keeps two pages on each side of the current one loaded for smooth swiping.
    	mPager.setOffscreenPageLimit( 2 );
    	
    	// Set up activity to go full screen
    	getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

    	// An EXTRA_IMAGE index in the launching intent replaces the play list's start page.
    	final int mItemTemp = getIntent().getIntExtra(EXTRA_IMAGE, -1);
    	if (mItemTemp != -1)
    	{
    		mPager.setCurrentItem(mItemTemp);
    	}
    	    	
    	if ( mThumbnailShow == false) {
    		mThumbnailLayout.setVisibility( View.INVISIBLE );
    	}
    	else {
        	// The thumbnail fetcher is created only the first time a strip is shown and then
        	// reused.
        	if (mThumbnailImageFetcher == null)
        	{
            	mThumbnailImageFetcher = new ImageFetcher( this, longest, "2" );
            	mThumbnailImageFetcher.addImageCache( getSupportFragmentManager(), cacheParams );
            	mThumbnailImageFetcher.setImageFadeIn( false );
        	}
    		mThumbnailLayout.setVisibility( View.VISIBLE );    		    		
        	mThumbnailAdapter = new ImageThumbnailAdapter( this, mThumbnailImageFetcher, AppDataDefine.ItemClassPhoto, mPlayList, mStatusHandler );
        	mThumbnailView.setAdapter(mThumbnailAdapter);
        	mThumbnailView.setSelection( mThumbnailAdapter.getCurrentItemIdx() );
    	}
    }
    
    private void setEventListener(View v) {
    	if ( v != null ) {
    		v.setOnClickListener(this);
    	}
   } 
    
    /**
     * Shows the centre pause view unless mPlaying is set; it does nothing when the slide button
     * view is missing.
     */
    private void updatePausePlay() {
		Log.d( TAG, "updatePausePlay" );
   	 
	   	if(mSlideShowBtn != null) {
	   		if(mPlaying) {
	   			mPauseView.setVisibility(View.INVISIBLE);
	   		}
	   		else {
	   			mPauseView.setVisibility(View.VISIBLE);
	   		}		   		   		
	   	}
    }     
    
    /**
     * Makes the controls visible and replaces any pending hide with one after timeout ms. A
     * timeout of 0 leaves the controls up until hide or a toggle.
     */
    public void show(int timeout) {
		if (!mShowing && mControlLayout != null) {
			mShowing = true;
			mControlLayout.setVisibility(View.VISIBLE);
		}
		
        Message msg = mStatusHandler.obtainMessage(MSG_HIDE_UI_CONTROL);
        if (timeout != 0) {
            mStatusHandler.removeMessages(MSG_HIDE_UI_CONTROL);
            mStatusHandler.sendMessageDelayed(msg, timeout);
        }
    }
    
    /**
     * Hides the controls only when they are showing, and clears mShowing so the next toggle shows
     * them again.
     */
    private void hide() {
        
        if (mControlLayout != null && mShowing) {
            try {
            	mControlLayout.setVisibility(View.INVISIBLE);          
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            mShowing = false;
        }
    }       
    
	public void release() {
	}
	
    private void setTitle(String title) {
    	if ( mTitleView != null ) {
    		mTitleView.setText( title );
    		mTitleView.setSelected( true );
    	}
    }
       
    /**
     * Does nothing when no slide show is active, so the buttons do not show the pause view in that
     * case. Otherwise it marks the show paused and cancels the pending advance.
     */
    private void pauseSlide()
    {
        if (mSlideShowMode != SLIDE_SHOW_STOP)
        {
        	mPauseView.setVisibility( View.VISIBLE );
    		mSlideShowMode = SLIDE_SHOW_PAUSE;
    		mSlideShowHandler.removeCallbacks(null);
    		mSlideShowHandler.removeMessages( SLIDE_SHOW_TAG );
        }
    }    
    
    /**
     * Finishes the viewer when the screen turns off.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		Log.d( TAG, "________Receiver Photo :" + intent.getAction() ); 
    		if ( intent.getAction().equals( Intent.ACTION_SCREEN_OFF ) ) {
    			finish();
    		}
    	}
    };
    
    /**
     * Handles taps from the image view and the four control buttons. Every button except list
     * first pauses the slide show.
     */
    @Override
	public void onClick(View v) {
		switch(v.getId()) {		
    		case R.id.imageView: {
       			mStatusHandler.sendEmptyMessage(MSG_TOGGLE_UI_CONTROL);       				             			      			
       			break;
       		}
       		case R.id.photo_control_list_btn: {
    			finish();
    			break;
    		}		
    		case R.id.photo_control_renderer_btn: {
    			pauseSlide();
                // The renderer dialog gets the item on the current page, and its result is
                // ignored.
                ContentItem item = mAdapter.getCurrentItem();
            	
                if ( item.getType() == AppDataDefine.ItemContentDlna ) { 
            		// do nothing
            	}                
                HuDMCDialog dlg = new HuDMCDialog( this, item, new HuDMCDialog.ExitEventListener() {
					
					@Override
					public void onResult(int nResult) {
					}
				} );
                dlg.showDialog();
    			break;
    		}        		
    		// Pauses the slide show, then opens the settings dialog with the current mode and
    		// interval.
    		case R.id.photo_control_slide_btn: {
       			pauseSlide();
       			
       			HuSlideShowDialog dialog = new HuSlideShowDialog(this);
       			dialog.setDialogClickEvent(new HuSlideShowDialog.DialogEvent()
       			{
            		// Stores the chosen mode and, for play only, the interval, and persists the
            		// interval in AppConfig. For any other mode the time is 0, so the message
            		// fires at once and the handler's else branch clears the queue.
            		public void onSlideShowEvent(int isShowMode, int time) 
            		{
            			mSlideShowMode = isShowMode;
            			
            			if (isShowMode == SLIDE_SHOW_PLAY)
            			{
                			mSlideShowTime = time;
            			}
            			else 
            			{
                			mSlideShowTime = 0;
            			}
        				
        				mPauseView.setVisibility(View.INVISIBLE);            			
                		AppConfig.getSharedInstance().setSlideShowTime(mSlideShowTime);   
                		mSlideShowHandler.sendEmptyMessageDelayed(SLIDE_SHOW_TAG, mSlideShowTime * 1000);                			
            		}
            	});
       			dialog.showDialog(mSlideShowMode, mSlideShowTime);
            	
       			break;
       		}
       		// Opens the hub full screen and passes it mStatusHandler.
       		case R.id.photo_control_home_btn: {
       			pauseSlide();
       			HuMediaPlayerHubActivity.startActivityFullscreen(this, mStatusHandler);       			
       			break;
       		}	
       		default: 
       			break;
		}
		
	}   
	
	/**
	 * Each tick advances one page and schedules the next while playing with a nonzero interval.
	 * When no next item is playable, it shows an end message and resets to stopped with time 0.
	 */
	private Handler mSlideShowHandler =  new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{ 	
			if (mSlideShowMode == SLIDE_SHOW_PLAY && mSlideShowTime != 0)
			{	
				mPauseView.setVisibility( View.INVISIBLE );
				
		    	if (mAdapter.getNextItemPlayable())
		    	{
	    			// The pager follows the adapter's current index as it stands after the
	    			// playable check.
	    			mPager.setCurrentItem( mAdapter.getCurrentItemIdx() );
	    			
	    	    	mSlideShowHandler.sendEmptyMessageDelayed(SLIDE_SHOW_TAG, mSlideShowTime * 1000); 			   	
		    	}	    	
		    	else
		    	{
		    		if (mSlideShowTime != 0)
		    		{
		    			showToastMessage(getString(R.string.str_mobile_0076_id));
		    		}
			    	mSlideShowMode 	= SLIDE_SHOW_STOP;
			    	
			    	mSlideShowTime 	= 0;        	  		
			    	
			    	mSlideShowHandler.removeCallbacks(null);
			    	mSlideShowHandler.removeMessages( SLIDE_SHOW_TAG );
		    	}
			}
			else
			{
		    	mSlideShowHandler.removeCallbacks(null);
		    	mSlideShowHandler.removeMessages( SLIDE_SHOW_TAG );
			}			
			super.handleMessage(msg);
		}
	};
    
    /**
     * Runs all control messages on the UI thread, whether they come from this activity or from the
     * adapters that were given this handler.
     */
    private final Handler mStatusHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		switch( msg.what ) {
				case MSG_SHOW_UI_CONTROL: {	
					show( sDefaultTimeout );
    				break;
    			}	
				
				case MSG_HIDE_UI_CONTROL: {								
					if(!mIsThumbnailTouch)
					{
						hide();
					}
    				break;
    			}    				
				
    			case MSG_TOGGLE_UI_CONTROL: {
    				// Uses the visibility from before the toggle. A tap during play always pauses,
    				// while a paused show resumes only if the controls were visible. For example,
    				// a first tap shows the controls and stays paused, and a second tap hides them
    				// and resumes.
    				boolean showing = mShowing;
    				if ( mShowing ) {
    					hide();
    				}
    				else {
    					show( sDefaultTimeout ); 
    				}
    				
    				if (mSlideShowMode == SLIDE_SHOW_PLAY)
    				{
        				mPauseView.setVisibility(View.VISIBLE);
                		mSlideShowMode = SLIDE_SHOW_PAUSE;  
                		
                		mSlideShowHandler.removeCallbacks(null);
                    	mSlideShowHandler.removeMessages( SLIDE_SHOW_TAG );
    		
    				}
    				else if (showing == true && mSlideShowMode == SLIDE_SHOW_PAUSE)
    				{
        				mPauseView.setVisibility(View.INVISIBLE);
                		mSlideShowMode = SLIDE_SHOW_PLAY;  
                		
                		mSlideShowHandler.removeCallbacks(null);
                    	mSlideShowHandler.removeMessages( SLIDE_SHOW_TAG );
                    	
                    	// Resuming waits a full interval before the next slide.
                    	mSlideShowHandler.sendEmptyMessageDelayed(SLIDE_SHOW_TAG, mSlideShowTime * 1000); 
    				}
    				break;
    			}
    			
    			case MSG_CHANGE_TITLE: {
    				// The title comes from the pager adapter, which sends MSG_CHANGE_TITLE through
    				// this handler.
    				setTitle( mAdapter.getTitle() );
    				break;
    			}
    			
    			case MSG_HIDE_PAUSE_BTN: {
    				mPlaying = true;
    				updatePausePlay();
    				break;
    			}
    			
    			case FINISH_ACTIVITY: {    		
    		    	finish();
    				break;
    			}	 
    			
				default: 
					break;
    		}
        }       
    };  
    
    /**
     * Reuses one toast instance so repeated messages replace the text instead of stacking toasts.
     */
    private void showToastMessage(String msg) 
	{
		if (toast == null) {
			toast = new HuToastMessage(this, msg);
		} 
		else {
			toast.setText(msg);
		}
		
		toast.show();
	}
}
