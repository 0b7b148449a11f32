/*
 * Builds a media browser toolbar from mp_layout_media_toolbar and switches it between a normal
 * mode (hub, pager switch, multi-select check box, file type filter) and a multi-select mode
 * (exit, play, stop, delete). initialize inflates the layout and routes every button through one
 * HuMediaPlayerClickEvent back into onClickEvent. That method turns view ids into action codes for
 * the inherited mLayoutClickEventListener. Mode state lives in view visibility: getMultipleMode
 * reads the multi-select layout, and the file type filter keeps its requested visibility in its
 * tag so that leaving multi-select can restore it. A stop can also arrive as a Handler message
 * from outside, which resets the buttons and reports the stop.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerHubActivity;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.widget.HuFileTypeFilterLayout;
import com.welvavik.mobile.mediaplayer.widget.HuMediaPlayerLayout;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickEvent;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

// ------------------------------------------------------------------------------
// HuMediaPlayerMediaToolBarLayout Class
// ------------------------------------------------------------------------------
public class HuMediaPlayerMediaToolBarLayout extends HuMediaPlayerLayout
        implements HuMediaPlayerClickListener {

	public String TAG = "HuMediaPlayerMediaToolBarLayout";

	private LayoutInflater mInflater;

    private int LAYOUT_ID;

    private CheckBox mMultiCheckBox;
    private View mBaseLayout;
    private View mMultiSelectedLayout;
    private View mExitLayout;
    private FrameLayout mDimLayout;
    private View mExtensionLayout;

    private ImageButton mExitBtn;
    private ImageButton mPlayBtn;
    private ImageButton mStopBtn;
    private ImageButton mDeleteBtn;
    private ImageButton mHubBtn;

    private ImageButton mPagerSwitchBtn;
    private HuFileTypeFilterLayout mFileTypeFilter;

    private TextView mServerNameTextView;

    /**
     * Set only through setNowPlaying; while it is true, setMultiFunctionality leaves the play and
     * delete buttons as they are.
     */
    private boolean mNowPlaying = false;

	/**
	 * Shared listener for all six toolbar buttons; it reports each click back into onClickEvent,
	 * with LAYOUT_ID as the root layout.
	 */
	private HuMediaPlayerClickEvent mClickEvent;

	/**
	 * Holds one of the QueryOption filter constants; setOptionLayout uses it to decide whether the
	 * multi-select check box is shown.
	 */
	private int mMediaType;

	private LinearLayout mMediaTypeLayout;
	private Button mAllBtn;
	private Button mVideoBtn;
	private Button mMusicBtn;
	private Button mPhotoBtn;

	public HuMediaPlayerMediaToolBarLayout(Context context) {
        super(context);
    }

	public HuMediaPlayerMediaToolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

	public HuMediaPlayerMediaToolBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
	public void initialize() {
        super.initialize();

        // LAYOUT_ID must be set before the click event is built, because the event is constructed
        // with it.
        LAYOUT_ID = R.layout.mp_layout_media_toolbar;

        mClickEvent = new HuMediaPlayerClickEvent(mCtx, LAYOUT_ID);
		mClickEvent.setSelectedOption(true);
		mClickEvent.setOnClickListener(this);

        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds the toolbar views as children, so getControlByXml must
        // run after this call or every findViewById returns null.
        mInflater.inflate(LAYOUT_ID, this);

        mNowPlaying = false;

        getControlByXml();
    }

    private void getControlByXml() {
    	mDimLayout = (FrameLayout) findViewById(R.id.mp_media_toolbar_dim_layout);
    	mBaseLayout = findViewById(R.id.mp_toolbar_base_layout);
        mMultiSelectedLayout = findViewById(R.id.mp_toolbar_multi_selected_layout);
        mExtensionLayout = findViewById(R.id.mp_toolbar_multi_extension_layout);
        mExitLayout = findViewById(R.id.mp_toolbar_exit_layout);
        // Both start hidden, so the toolbar opens in normal mode and getMultipleMode starts out
        // false.
        mMultiSelectedLayout.setVisibility(View.INVISIBLE);
        mExitLayout.setVisibility(View.INVISIBLE);

        mFileTypeFilter = (HuFileTypeFilterLayout) findViewById(R.id.mp_media_toolbar_filetype_filter_layout);

        mExitBtn = (ImageButton) findViewById(R.id.mp_toolbar_exit_btn);
        mDeleteBtn = (ImageButton) findViewById(R.id.mp_toolbar_delete_btn);
        mPlayBtn = (ImageButton) findViewById(R.id.mp_toolbar_play_btn);
        mStopBtn = (ImageButton) findViewById(R.id.mp_toolbar_stop_btn);
        mHubBtn = (ImageButton) findViewById(R.id.mp_toolbar_home_btn);
        mMultiCheckBox = (CheckBox) findViewById(R.id.mp_toolbar_check_btn);

        mServerNameTextView = (TextView) findViewById(R.id.mp_toolbar_server_name);

        mPagerSwitchBtn = (ImageButton) findViewById(R.id.mp_toolbar_switch_btn);

        // Play, stop and delete stay hidden until setMultiFunctionality, a play or a stop shows them.
        mPlayBtn.setVisibility(View.GONE);
        mStopBtn.setVisibility(View.GONE);
        mDeleteBtn.setVisibility(View.GONE);

        // All six buttons share mClickEvent, so the view id alone decides the action in
        // onClickEvent.
        mExitBtn.setOnClickListener(mClickEvent);
        mDeleteBtn.setOnClickListener(mClickEvent);
        mPlayBtn.setOnClickListener(mClickEvent);
        mStopBtn.setOnClickListener(mClickEvent);
        mHubBtn.setOnClickListener(mClickEvent);
        mPagerSwitchBtn.setOnClickListener(mClickEvent);

        // The check box acts as a button: a change opens multi-select mode and then resets the box
        // to unchecked, so the next tap changes its state again.
        mMultiCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	setMultiSelectedLayout(View.VISIBLE);

                	mMultiCheckBox.setChecked(false);

                    // The layout has already switched by this point, so the listener sees
                    // getMultipleMode as true.
                    if (mLayoutClickEventListener != null) {
                    	mLayoutClickEventListener.onClickEvent(START_MULTI_SELECTED, LAYOUT_ID, HuMediaPlayerMediaToolBarLayout.this, 0, null);
                    }
                }
            });

        // A filter choice stores the type, updates the check box and asks the listener to load
        // content; the public setMediaType does not notify.
        mFileTypeFilter.setHuFileTypeFilterListener(new HuFileTypeFilterLayout.HuFileTypeFilterListener() {
			@Override
			public void onSelectedFileTypeFilter(int mediaType) {
				setMediaType(mediaType, null, 0);
			}
        });
    }

    public int getMediaType() {
    	return mMediaType;
    }

    public void setBaseLayout(int visible) {
    	if(mBaseLayout != null) {
    		mBaseLayout.setVisibility(visible);
    	}
    }

    public void setNowPlaying(boolean mode) {
    	mNowPlaying = mode;
    }

    public boolean getNowPlaying() {
    	return mNowPlaying;
    }

    /**
     * Multi-select mode has no flag of its own; it is whatever visibility setMultiSelectedLayout
     * last gave the layout.
     */
    public boolean getMultipleMode() {
        return mMultiSelectedLayout.getVisibility() == VISIBLE;
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates this layout. Any message, whatever its content, is treated as a stop.
     */
    Handler mToolbarHandler = new Handler() {
            @SuppressWarnings("deprecation")
			@Override
            public void handleMessage(Message msg) {
                mPlayBtn.setVisibility(View.VISIBLE);
                mStopBtn.setVisibility(View.GONE);

                if(mLayoutClickEventListener != null) {
                    // The view passed here is null, so a listener handling STOP_MULTI_SELECTED
                    // from this path gets no view.
                    mLayoutClickEventListener.onClickEvent(STOP_MULTI_SELECTED, LAYOUT_ID, null, 0, null);
                }

                setStopStatus();

                super.handleMessage(msg);
            }
    };

    public Handler getStopHandler() {
        return mToolbarHandler;
    }

    public void setMediaToolbarLayout(int visible) {
    	// INVISIBLE becomes GONE so that a hidden extension layout gives up its space; VISIBLE and
    	// GONE pass through unchanged.
    	if(visible == View.INVISIBLE) {
    		visible = View.GONE;
    	}
    	setExtensionLayoutVisibility(visible);
    }

    /**
     * Each call first hides play, stop and delete; entering the mode shows exit and hides the
     * normal controls, and leaving shows them again. Play and delete come back only through
     * setMultiFunctionality.
     */
    public void setMultiSelectedLayout(int visible) {
    	if(mMultiSelectedLayout != null) {
            mMultiSelectedLayout.setVisibility(visible);
            mPlayBtn.setVisibility(View.GONE);
    		mStopBtn.setVisibility(View.GONE);
    		mDeleteBtn.setVisibility(View.GONE);

    		if(visible == View.VISIBLE) {
    			mExitLayout.setVisibility(View.VISIBLE);
    			mPagerSwitchBtn.setVisibility(View.INVISIBLE);
    			mMultiCheckBox.setVisibility(View.INVISIBLE);
    			mHubBtn.setVisibility(View.INVISIBLE);

    			mFileTypeFilter.setVisibility(View.INVISIBLE);

    		} else {
    			mExitLayout.setVisibility(View.INVISIBLE);
    			mPagerSwitchBtn.setVisibility(View.VISIBLE);
    			mMultiCheckBox.setVisibility(View.VISIBLE);
    			mHubBtn.setVisibility(View.VISIBLE);

    			// restore the visibility stored by setFileTypeFilterLayoutVisibility
    			if(mFileTypeFilter.getTag() != null)  {
    				int fileTypeFilter_tag_visibility = (Integer) mFileTypeFilter.getTag();
    				mFileTypeFilter.setVisibility(fileTypeFilter_tag_visibility);
    			}
    		}
    	}
    }

    public void setMultipleCheckBoxLayout(int visible) {
    	if(mMultiCheckBox != null) {
    		mMultiCheckBox.setVisibility(visible);
    	}
    }

    // func is a bit mask: 8 enables delete, 1 enables play
    public void setMultiFunctionality(int func) {
        // Skipped while mNowPlaying is true, which leaves the play, stop and delete buttons as
        // they are.
        if(mNowPlaying == false) {
            mDeleteBtn.setVisibility(((func & AppDataDefine.FuncDeletable) == AppDataDefine.FuncDeletable) ? View.VISIBLE : View.GONE);
            // An unset delete bit removes its button (GONE), while an unset play bit only hides it
            // (INVISIBLE), so play keeps its slot in the row.
            mPlayBtn.setVisibility((func & AppDataDefine.FuncMusicPlayable) == AppDataDefine.FuncMusicPlayable ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setDimLayout(int visible) {
    	mDimLayout.setVisibility(visible);
    	// The touch listener is installed only when showing and is not removed on hide; a hidden
    	// view receives no touches anyway.
    	if(visible == View.VISIBLE) {
    		// swallow touches while dimmed
    		mDimLayout.setOnTouchListener(new OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    			    return true;
    			}
    		});
    	}
    }

    public void setExtensionLayoutVisibility(int visible) {
    	if(mExtensionLayout != null) {
    		mExtensionLayout.setVisibility(visible);
    	}
    }

    public void setFileTypeFilterLayoutVisibility(int visible) {
    	if(mFileTypeFilter != null) {
    		mFileTypeFilter.setVisibility(visible);
    		// The tag remembers the requested visibility so that setMultiSelectedLayout can
    		// restore it after multi-select has hidden the filter.
    		mFileTypeFilter.setTag(visible);
    	}
    }

	@Override
	public void onClickEvent(int action, int rootLayout, View v, int position,
			Object obj) {
		// Null views are ignored, and so are ids not listed below.
		if (v != null) {
            switch (v.getId()) {
            case R.id.mp_toolbar_switch_btn:
                if (mLayoutClickEventListener != null) {
                    mLayoutClickEventListener.onClickEvent(
                            PAGER_SWITCH,
                            LAYOUT_ID, v, position, null);
                }
                break;
            case R.id.mp_toolbar_home_btn:
                // The hub is opened directly and the listener is not told.
                HuMediaPlayerHubActivity.startActivity(mCtx, null);
                break;
            case R.id.mp_toolbar_exit_btn:
            	if (mLayoutClickEventListener != null) {
            		mLayoutClickEventListener.onClickEvent(
            				FINISH_MULTI_SELECTED,
            				LAYOUT_ID, v, position,
            				null);
            	}
            	// The listener is notified before the layout leaves multi-select mode, so
            	// getMultipleMode still reads true during that callback.
            	setMultiSelectedLayout(View.INVISIBLE);
            	break;
            case R.id.mp_toolbar_play_btn:
            	if (mLayoutClickEventListener != null) {
            		// Play and delete always pass position 0, unlike the other actions, which pass
            		// the click position.
            		mLayoutClickEventListener.onClickEvent(PLAY_MULTI_SELECTED, LAYOUT_ID, v, 0, null);
            	}
            	// A play click hides play and delete and shows stop.
            	mPlayBtn.setVisibility(View.GONE);
            	mDeleteBtn.setVisibility(View.GONE);
            	mStopBtn.setVisibility(View.VISIBLE);
            	break;
            case R.id.mp_toolbar_delete_btn:
            	if (mLayoutClickEventListener != null) {
            		mLayoutClickEventListener.onClickEvent(MULTIPLE_SELECT_DELETE, LAYOUT_ID,
            				v, 0, null);
            	}
		               break;
            case R.id.mp_toolbar_stop_btn:
            	if (mLayoutClickEventListener != null) {
            		mLayoutClickEventListener.onClickEvent(STOP_MULTI_SELECTED,
            				LAYOUT_ID, v, position, null);
		                }
				// Clicks reset the buttons here; stops from outside come in through
				// mToolbarHandler instead.
				setStopStatus();
            	break;
            }
        }
	}

	/**
	 * Shows play and hides stop, but leaves the delete button untouched.
	 */
	public void setStopStatus() {
		mStopBtn.setVisibility(View.GONE);
		mPlayBtn.setVisibility(View.VISIBLE);
	}

	// mediatype UI
	public void setMediaType() {
		// Reads the current filter from QueryOption and refreshes the check box without notifying
		// the listener, unlike the private overload used by the file type filter.
		mMediaType = QueryOption.getFilter();
		setOptionLayout();
	}

	// mediatype UI
	private void setMediaType(int type, View v, int position)  {
		mMediaType = type;
		setOptionLayout();

		if(mLayoutClickEventListener != null) {
			// The new type is not passed with START_GET_CONTENT; it is available from
			// getMediaType.
			mLayoutClickEventListener.onClickEvent(START_GET_CONTENT, LAYOUT_ID, v, position, null);
		}

	}

	private void setOptionLayout() {
		// Multi-select is offered for all and music but not for video or photo; any other value
		// leaves the check box as it was.
		switch(mMediaType) {
		case QueryOption.FilterAll:
			mMultiCheckBox.setVisibility(View.VISIBLE);
			break;

		case QueryOption.FilterVideo:
			mMultiCheckBox.setVisibility(View.INVISIBLE);
			break;

		case QueryOption.FilterMusic:
			mMultiCheckBox.setVisibility(View.VISIBLE);
			break;

		case QueryOption.FilterPhoto:
			mMultiCheckBox.setVisibility(View.INVISIBLE);
			break;
		}
	}

	public void setServerName(String serverName) {
		// The filter is re-initialised before the name changes.
		mFileTypeFilter.initFilter();
		mServerNameTextView.setText(serverName);
		// Resizing comes after setText, because the fitting loop measures the current text.
		setServerNameTextsize();
	}

	private void setServerNameTextsize() {
		// The start size is in dip, but the loop below works in pixels: on a screen with density 2
		// it starts at 48px and loses one pixel per pass.
		final int DEFAULT_TEXTSIZE = 24;
		// Start from the default size in dip
		mServerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXTSIZE);

		// Get the TextView's current text and set it to a string
		String strText = mServerNameTextView.getText().toString();

		// Store the width of our TextView
		int maxTextWidth =  mServerNameTextView.getWidth();

		// Get the paint for the textview
		Paint testPaint = mServerNameTextView.getPaint();

		// Loop through and reduce the text size until the text fits
		while(testPaint.measureText(strText) > maxTextWidth)
		{
			// Get the text view's current size
			float testTextSize = mServerNameTextView.getTextSize();
			// Reduce the test text size by one pixel
			testTextSize--;
			// Set the textView to the new size
			mServerNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, testTextSize);
			// Force a layout update
			mServerNameTextView.invalidate();

			// Log the size to the console (for debugging)
			Log.d(TAG, "textSize:" + testTextSize);
			// The 1px floor ends the loop even if the text never fits. getWidth is 0 before
			// layout, so in that case any non-empty name shrinks to the floor, while an empty name
			// never enters the loop.
			if(testTextSize <= 1)
				break;
		}
	}
}
