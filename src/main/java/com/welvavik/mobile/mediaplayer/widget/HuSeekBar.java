/*
 * SeekBar that draws its own track and thumb below a strip reserved for a time label. onMeasure
 * adds the label bitmap's height to the height that SeekBar measured. onDraw pushes the track down
 * by that height, places the thumb at the progress fraction, and when setShowTime(true) is set it
 * draws a pressed thumb plus a nine-patch bubble holding mCurPosition as hh:mm:ss. If the label
 * bitmap fails to decode, both methods fall back to the stock SeekBar.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.Formatter;
import java.util.Locale;

public class HuSeekBar extends SeekBar {
    
    private static String TAG = HuSeekBar.class.getSimpleName();
    
    final int MARGIN_LEFT_RIGHT = 132;
    final float TEXT_SCALE_X = 1.0f;
    final int TEXT_COLOR = Color.BLACK;
    final int FONT_SIZE_SP = 14;
    final int TEXT_Y = 10;
    final int TEXT_W = 100;
    /**
     * Pixel insets of the nine-patch content area, used in onDraw to centre the label text inside
     * the bubble.
     */
    final int BG_9PATCH_LEFT = 24;
    final int BG_9PATCH_TOP = 13;
    final int BG_9PATCH_RIGHT = 40;
    final int BG_9PATCH_BOTTOM = 27;
    
    private byte[] chunk;
    private Canvas mCanvas;
    private Bitmap labelBackground;
    private Paint labelBackgroundPaint;
    private Paint labelTextPaint;
    private Rect labelTextRect;
    private Rect barBounds;
    private Drawable progressDrawable, thumbDrawable;
    private NinePatchDrawable labelBackground9PatchDrawable;

    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    int barHeight, thumbX, viewWidth;
    /**
     * Pixel offsets taken from 6dp and 25dp in initialize; they place the bubble relative to the
     * thumb and the top padding.
     */
    int labelOffsetX, labelOffsetY;
    float progressPosX, labelPosX, labelPosY;
    private Context mContext = null;

    private int mCurPosition;

    private boolean isShowTime = false;

    public HuSeekBar(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public HuSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    public HuSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialize();
    }

    private void initialize() {
        labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        labelTextPaint.setTextAlign(Paint.Align.LEFT);
        labelTextPaint.setTextScaleX(TEXT_SCALE_X);
        labelTextPaint.setColor(TEXT_COLOR);

        // The text size is given in sp, so it follows the user's font scale: 14 sp at a
        // scaledDensity of 2.0 gives 28 px.
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        float font_size_px = FONT_SIZE_SP * scaledDensity;
        labelTextPaint.setTextSize(font_size_px);

        synchronized (this) {
            labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelTextRect = new Rect();
            barBounds = new Rect();
            labelBackground = BitmapFactory.decodeResource(getResources(), R.drawable.mpapp_pl_img_time);
            if (labelBackground != null) {
                chunk = labelBackground.getNinePatchChunk();
                // Uses the chunk from the decoded bitmap so the background stretches as a
                // nine-patch, with zero padding.
                labelBackground9PatchDrawable = new NinePatchDrawable(getResources(), labelBackground, chunk,
                        new Rect(), null);
            }
        }

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // DP position
        labelOffsetX = AppConfig.dpToPx(mContext, 6);
        labelOffsetY = AppConfig.dpToPx(mContext, 25);
    }

    private String stringForTime(int timeMs) {
        // Integer division drops the milliseconds, and hours are not wrapped: 3725000 ms gives
        // 3725 s, shown as 01:02:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to the shared builder, so it must be cleared first or each label
        // would contain the earlier ones.
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d",
                hours, minutes, seconds).toString();
    }

    /**
     * The label shows this value and not getProgress(), so callers have to keep it in step with
     * playback themselves.
     */
    public void setCurPosition(int pos) {
        mCurPosition = pos;
        invalidate();
    }

    /**
     * Calls no invalidate, so the change shows only on the next redraw.
     */
    public void setShowTime(boolean isShow) {
        isShowTime = isShow;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (labelBackground != null) {
            viewWidth = getMeasuredWidth();

            barHeight = getMeasuredHeight();
            int width = viewWidth;
            // Example: a bar measured at 40 px with a 30 px label bitmap gives a view 70 px tall.
            // barHeight keeps the 40 px for use in onDraw.
            int height = barHeight + labelBackground.getHeight();

            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        if (labelBackground != null) {
            progressDrawable = getProgressDrawable();

            barBounds.left = getPaddingLeft();
            // The track starts below the label strip, so the bubble has room above it.
            barBounds.top = labelBackground.getHeight() + getPaddingTop();
            barBounds.right = barBounds.left + viewWidth - getPaddingRight() - getPaddingLeft();
            barBounds.bottom = barBounds.top + barHeight - getPaddingBottom() - getPaddingTop();
            // Example: left 10, width 200 and progress 25 of 100 give x = 60.
            progressPosX = barBounds.left + (float) getProgress() / getMax() * barBounds.width();

            labelPosX = (int) progressPosX - labelOffsetX;
            // The bubble's height is fixed from the top padding, while only its x follows the
            // thumb.
            labelPosY = getPaddingTop() + labelOffsetY;

            String labelText = stringForTime(mCurPosition);
            progressDrawable = getProgressDrawable();
            progressDrawable.setBounds(barBounds.left, barBounds.top, barBounds.right, barBounds.bottom);
            progressDrawable.draw(canvas);
            // The text bounds are measured before drawing because the centring below needs the
            // text's width and height.
            labelTextPaint.getTextBounds(labelText, 0, labelText.length(), labelTextRect);
            if (isShowTime) {
                // for thumb icon --> fixed image drawn manually
                thumbX = (int) progressPosX - getThumbOffset();
                thumbDrawable = getResources().getDrawable(R.drawable.mpapp_pl_btn_handler_p);
                thumbDrawable.setBounds(thumbX, barBounds.top,
                            thumbX + thumbDrawable.getIntrinsicWidth(),
                            barBounds.top + thumbDrawable.getIntrinsicHeight());
                thumbDrawable.draw(canvas);

                // The bubble is sized at 85dp by 39dp, converted to pixels at each draw.
                labelBackground9PatchDrawable.setBounds((int)labelPosX, (int)labelPosY, // x,y position
                        (int)(labelPosX + AppConfig.dpToPx(mContext, 85)), // width
                        (int)(labelPosY + AppConfig.dpToPx(mContext, 39))); // height
                labelBackground9PatchDrawable.draw(canvas);
                // center the text inside the 9-patch content area
                canvas.drawText(labelText, labelBackground9PatchDrawable.getBounds().left + BG_9PATCH_LEFT + (labelBackground9PatchDrawable.getBounds().width()-BG_9PATCH_LEFT-BG_9PATCH_RIGHT)/2 - labelTextRect.width() / 2,
                        labelBackground9PatchDrawable.getBounds().top + BG_9PATCH_TOP+ (labelBackground9PatchDrawable.getBounds().height()-BG_9PATCH_TOP-BG_9PATCH_BOTTOM)/2 + labelTextRect.height() / 2,
                        labelTextPaint);
            } else {
                thumbX = (int) progressPosX - getThumbOffset();
                thumbDrawable = getResources().getDrawable(R.drawable.mpapp_pl_btn_handler_n);
                if (thumbDrawable != null) {
                    thumbDrawable.setBounds(thumbX, barBounds.top,
                            thumbX + thumbDrawable.getIntrinsicWidth(),
                            barBounds.top + thumbDrawable.getIntrinsicHeight());
                    thumbDrawable.draw(canvas);
                }

            }

        } else {
            // Without the label bitmap, the view keeps SeekBar's own size and drawing.
            super.onDraw(canvas);
        }
    }
}
