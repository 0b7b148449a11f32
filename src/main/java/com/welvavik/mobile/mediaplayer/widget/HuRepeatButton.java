/*
 * Image button that shows one of three images for four repeat play modes. setPlayMode stores the
 * mode, folds any value above 4 back to a non-repeat mode and then picks the image;
 * setMultiSelectionPlayMode decides which non-repeat mode that fold uses, so it has to be set
 * before setPlayMode is called.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuRepeatButton extends ImageButton{
    public static int state_one = 1;
    public static int state_all = 2;
    public static int state_repeat_one = 3;
    public static int state_repeat_all = 4;    
    
    private int mPlayMode;
    private boolean isMultiSelectionMode;
    
    int[] drawaleState;

    public HuRepeatButton(Context context) {
        super(context);
    }

    public HuRepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuRepeatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setMultiSelectionPlayMode(boolean val){
        isMultiSelectionMode = val;
    }
    
    /**
     * Example: 5 becomes 2 (state_all) in multi-selection mode and 1 (state_one) otherwise. Values
     * of zero or below are stored unchanged and leave the current image as it was.
     */
    public void setPlayMode(int idx){
        mPlayMode = idx;
        
        // out-of-range modes fall back to a non-repeat mode
        if(isMultiSelectionMode){
            if(mPlayMode > state_repeat_all){
                mPlayMode = state_all;
            }
        }else{
            if(mPlayMode > state_repeat_all){
                mPlayMode = state_one;
            }
        }
                
        // Both non-repeat modes share the same unselected image, so only the two repeat modes look
        // different.
        if (mPlayMode == state_one || mPlayMode == state_all){
            setImageResource(R.drawable.mpapp_pl_ic_05_n);
        }else if(mPlayMode == state_repeat_all){
            setImageResource(R.drawable.mpapp_pl_ic_05_01_s);
        }else if (mPlayMode == state_repeat_one){
            setImageResource(R.drawable.mpapp_pl_ic_05_02_s);
        }
        
    }
    
    public int getPlayMode(){
        return mPlayMode;
    }

}
