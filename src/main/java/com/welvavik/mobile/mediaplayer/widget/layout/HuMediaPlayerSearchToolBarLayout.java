/*
 * Search toolbar that inflates mp_layout_search_toolbar, wires its search and settings buttons to
 * itself, and turns their clicks into activity launches. The settings activity is started with the
 * inherited mLayoutClickEventListener. A dim overlay can be shown over the toolbar to swallow
 * touches.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerSearchActivity;
import com.welvavik.mobile.mediaplayer.activities.settings.HuRemoteMobileSettingsActivity;
import com.welvavik.mobile.mediaplayer.widget.HuMediaPlayerLayout;
import com.welvavik.mobile.mediaplayerphone.R;

// ------------------------------------------------------------------------------
// HuMediaPlayerSearchToolBarLayout Class
// ------------------------------------------------------------------------------
public class HuMediaPlayerSearchToolBarLayout extends HuMediaPlayerLayout
		implements View.OnClickListener {

	private int LAYOUT_ID;

	private LayoutInflater mInflater;

	private ImageButton mSearchBtn;
	private ImageButton mSettingBtn;

	private FrameLayout mDimLayout;

	public HuMediaPlayerSearchToolBarLayout(Context context) {
		super(context);
	}

	public HuMediaPlayerSearchToolBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HuMediaPlayerSearchToolBarLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    public void initialize() {
        super.initialize();

        LAYOUT_ID = R.layout.mp_layout_search_toolbar;

        mInflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mInflater.inflate(LAYOUT_ID, this);

        // The buttons can be looked up only after inflation.
        setControlByXml();
    }

	private void setControlByXml() {

		mDimLayout = (FrameLayout) findViewById(R.id.mp_search_toolbar_dim_layout);

		mSearchBtn = (ImageButton) findViewById(R.id.mp_toolbar_search_btn);
		mSettingBtn = (ImageButton) findViewById(R.id.mp_toolbar_setting_btn);

		// Either button may be missing from the layout and is then simply not wired; the dim
		// layout has no such check and must exist for setDimLayout.
		if (mSearchBtn != null)
			mSearchBtn.setOnClickListener(this);
		if (mSettingBtn != null)
			mSettingBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two ids wired above can reach here; any other id does nothing.
		int Id = v.getId();

		if (Id == R.id.mp_toolbar_search_btn) {
			HuMediaPlayerSearchActivity.startActivity(mCtx);
		} else if (Id == R.id.mp_toolbar_setting_btn) {
			HuRemoteMobileSettingsActivity.startActivity(mCtx,
					mLayoutClickEventListener);
		}
	}

	public void setDimLayout(int visible) {
		mDimLayout.setVisibility(visible);
		// The listener consumes every touch and stays attached after hiding, but a hidden view
		// receives no touches.
		if (visible == View.VISIBLE) {
			// swallow touches while dimmed
			mDimLayout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}
}
