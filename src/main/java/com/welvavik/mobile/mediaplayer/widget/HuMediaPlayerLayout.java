/*
 * Base RelativeLayout for player screens that holds the context, the QueryOption from getInstance
 * and a click listener in protected fields for subclasses. Every constructor stores the context
 * and then calls initialize.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;

public class HuMediaPlayerLayout extends RelativeLayout {

    protected QueryOption mQueryOption;
    protected Context mCtx;
    protected HuMediaPlayerClickListener mLayoutClickEventListener = null;

    public  HuMediaPlayerLayout(Context context) {
        super(context);
        mCtx = context;
        initialize();
    }

    public  HuMediaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        initialize();
    }

    public  HuMediaPlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context;
        initialize();
    }

    public void initialize() {
        // initialize is public and runs from the constructor, so a subclass override executes
        // before that subclass's own field initializers.
        mQueryOption = QueryOption.getInstance();
    }
    
    public void setLayoutClickEventListener(HuMediaPlayerClickListener eventListener) {
        mLayoutClickEventListener = eventListener;
    }

    public HuMediaPlayerClickListener getLayoutClickEventListener() {
        return mLayoutClickEventListener;
    }

}
