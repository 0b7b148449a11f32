/*
 * A Gallery that pushes each child back along the camera's depth axis in proportion to its
 * horizontal distance from the widget's center, so off-center items look smaller. Static
 * transformations are enabled in both constructors so that Gallery asks
 * getChildStaticTransformation for a matrix per child. That matrix depends on the center cached in
 * onSizeChanged and the spacing recorded by setSpacing. Both must be set before the depth values
 * are meaningful. Down-pad key presses are passed to an optional listener before normal Gallery
 * key handling runs.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class HuPhotoCoverFlow extends Gallery {
	private static final String TAG = "COVERFLOW";
	public static boolean configMakeBackground = false;

	public interface OnKeyDownListener {
		void OnKeyDownListener(int keyCode, KeyEvent event);
	}

	private Camera mCamera = new Camera();

	private int mMaxWidth;
	private int mMaxHeight;
	private int mMinWidth;
	private int mMinHeight;

	private int centerViewPosition;
	private int coverFlowCenter;

	private int prevCenterPosition;
	private int space;
	private boolean selected = false;

	private float maxZoomAmount = 500f;

	private OnKeyDownListener mKeyDownListener;

	public HuPhotoCoverFlow(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}

	public HuPhotoCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setStaticTransformationsEnabled(true);
	}

	public void setMaxs(int width, int height) {
		mMaxWidth = width;
		mMaxHeight = height;
	}

	public void setMins(int width, int height) {
		mMinWidth = width;
		mMinHeight = height;
	}

	public int getMinWidth() {
		return mMinWidth;
	}

	public int getMinHeight() {
		return mMinHeight;
	}

	public int getMaxHeight() {
		return mMaxHeight;
	}

	public int getMaxWidth() {
		return mMaxWidth;
	}

	public void setCenterPosition(int position) {
		// The old center is kept before it is overwritten.
		prevCenterPosition = centerViewPosition;
		centerViewPosition = position;
	}

	public int getCenterPosition() {
		return centerViewPosition;
	}

	private int getCenterOfCoverflow() {
		// Gives the midpoint of the padded content area: a width of 800 with 20 px of padding on
		// each side gives 760 / 2 + 20 = 400.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Until the first size change this cache stays 0, so every child's distance is measured
		// from the left edge.
		coverFlowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void setSpacing(int spacing) {
		// If this is never called, space stays 0 and distance is just the child width.
		space = spacing;
		super.setSpacing(spacing);
	}

	public void setSelectedFlag(boolean selected) {
		this.selected = selected;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		// Saving and restoring the camera keeps one child's translation from building up into the
		// next child's matrix.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		int childCenter = getCenterOfView(child);
		// One item step: depth reaches the cap when a child is a full step off center. With space
		// 10 and width 190 the step is 200, so 100 px off gives 100 * 500 / 200 = 250, and 200 px
		// or more gives 500.
		int distance = space+child.getWidth();

		int imageWidth = child.getLayoutParams().width;
		int imageHeight = child.getLayoutParams().height;
		float zoomamount;

		// Push the child back in depth the further it is from the center, up to maxZoomAmount
		zoomamount = Math.abs(coverFlowCenter-childCenter) * (maxZoomAmount / (distance));
		if(zoomamount>maxZoomAmount) {
			zoomamount = maxZoomAmount;
		}

		mCamera.translate(-1.0f, 0.0f, zoomamount);
		mCamera.getMatrix(imageMatrix);
		// Moving the child's center to the origin before the camera matrix and back after it makes
		// the depth scaling shrink toward the center rather than the top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate(imageWidth / 2, imageHeight / 2);
		mCamera.restore();
		// Returning true makes Gallery apply the transformation.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (mKeyDownListener != null) {
			switch (keyCode) {			
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// The listener only observes the press, because the super call still runs and
				// decides the return value.
				mKeyDownListener.OnKeyDownListener(keyCode, event);
				break;
				
			default:
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void setOnKeyDownListener(OnKeyDownListener li) {
		mKeyDownListener = li;
	}
}
