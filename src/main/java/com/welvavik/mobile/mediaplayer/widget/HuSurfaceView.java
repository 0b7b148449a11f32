package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class HuSurfaceView extends SurfaceView{

    /**
     * Height to width for 16:9, since 9 / 16 = 0.5625.
     */
    public final static float RATIO_16_9 = 0.5625f;

    private float mRatio = RATIO_16_9; //force 16:9 ratio

	public HuSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HuSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HuSurfaceView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        getResources().getDisplayMetrics();

        // getWidth and getHeight still hold the previous layout's size here and are 0 before the
        // first layout.
        Log.d("HuSurfaceView", "HuSurfaceView width:" + getWidth() + " height:" + getHeight());

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    /**
     * 
     * adjust the screen ratio.
     * 
     * @param ratio height to width ratio;
     * 	for example, if you want to set 16:9 ration, one set the ratio value to 0.5625
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
    }

}
