/*
 * Gallery that shrinks its children by their distance from its center: both constructors enable
 * static transformations, so getChildStaticTransformation runs for each child and pushes it back
 * along the camera's z axis. The center is cached in onSizeChanged and the gap between children in
 * setSpacing, and both feed that calculation. The other members just store sizes, positions, a
 * flag and a key listener for callers.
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

public class HuCoverFlow extends Gallery {
  private static final String TAG = "COVERFLOW" ;
  public static boolean configMakeBackground = false;

  public interface OnKeyDownListener
  {
      void OnKeyDownListener(int keyCode, KeyEvent event);
  }

  private Camera mCamera = new Camera();
  private int mMaxWidth;
  private int mMaxHeight;
  private int mMinWidth;
  private int mMinHeight;
  /**
   * Horizontal center of the content area inside the padding; it stays 0 until onSizeChanged first
   * runs.
   */
  private int coverFlowCenter;
  private boolean selected = false;
  private OnKeyDownListener mKeyDownListener;

  private int space;
  private int centerViewPosition, prevCenterPosition;
  private float maxZoomAmount = 250f;

  public HuCoverFlow(Context context) {
      super(context);
      setStaticTransformationsEnabled(true);
  }

  public HuCoverFlow(Context context, AttributeSet attrs) {
      super(context, attrs);
      setStaticTransformationsEnabled(true);
  }
  
  public void setMaxs(int width, int height){
      mMaxWidth = width;
      mMaxHeight = height;
  }
  
  public void setMins(int width, int height){
      mMinWidth = width;
      mMinHeight = height;
  }

  public int getMinWidth() {
      return mMinWidth;
  }

  public int getMinHeight() {
      return mMinHeight;
  }

  public int getMaxHeight(){
      return mMaxHeight;
  }
  
  public int getMaxWidth(){
      return mMaxWidth;
  }

  public void setCenterPosition(int position) {

      prevCenterPosition = centerViewPosition;
      centerViewPosition = position;

  }
  
  public int getCenterPosition() {
      return centerViewPosition;
  }
  
  private int getCenterOfCoverflow() {
      return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
  }

  private int getCenterOfView(View view) {
      return view.getLeft() + view.getWidth() / 2;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      coverFlowCenter = getCenterOfCoverflow();
      super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  public void setSpacing(int spacing){
      space = spacing;
      super.setSpacing(spacing);
  }
  
  public void setSelectedFlag(boolean selected) {
      this.selected = selected;
  }

  @Override
  protected boolean getChildStaticTransformation(View child, Transformation t) {
      
      t.clear();
      // One Camera is shared by all children, so its state is saved here and restored below to
      // keep offsets from piling up between calls.
      mCamera.save();

      final Matrix imageMatrix = t.getMatrix();

      t.setTransformationType(Transformation.TYPE_MATRIX);

      int childCenter = getCenterOfView(child);

      // Example: a 200-wide child with spacing 20 gives a distance of 220; a child centered 110 px
      // from the gallery center gets 110 * 250/220 = 125, and one 330 px away gets 375, which the
      // cap below cuts to 250.
      int distance = child.getWidth() + space;
      int imageWidth = child.getLayoutParams().width;
      int imageHeight = child.getLayoutParams().height;
      // push children further back the farther they are from the center
      float zoomamount = Math.abs(coverFlowCenter - childCenter)
              * (maxZoomAmount / (distance));

      if (zoomamount > maxZoomAmount) {
          zoomamount = maxZoomAmount;
      }

      mCamera.translate( -1.0f, 0.0f, zoomamount );

      mCamera.getMatrix(imageMatrix);
      // Moving the child's center to the origin before the camera matrix and back after it makes
      // the depth change scale around the center given by the layout width and height, rather than
      // around the top-left corner.
      imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
      imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));

      mCamera.restore();
      return true;
  }

  public void setOnKeyDownListener(OnKeyDownListener listener)
  {
      mKeyDownListener = listener;
  }
}
