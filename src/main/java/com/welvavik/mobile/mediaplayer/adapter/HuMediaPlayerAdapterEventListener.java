/*
 * Callback contract through which the content adapters report checkbox toggles (CHECK_CLICKED) and
 * finished menu dialogs (CREATE_MY_WOON_ID).
 */
package com.welvavik.mobile.mediaplayer.adapter;

public interface HuMediaPlayerAdapterEventListener {
    public static final  int CHECK_CLICKED = 1;
    
    public static final  int CREATE_MY_WOON_ID = 2;
    
    void onEvent(int what, int error_code, int position);
}
