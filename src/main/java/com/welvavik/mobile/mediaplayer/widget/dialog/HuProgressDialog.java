package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * One progress dialog shared by the whole process, built anew for each screen that asks for it.
 * START shows it, and it cancels itself after TIME_OUT (5000 ms).
 */
public class HuProgressDialog extends ProgressDialog {
	private int TIME_OUT = 5000;	
	private Handler mTimeHandler;
	private static Context mCtx;
	private static volatile HuProgressDialog instance;
	
	private HuProgressDialog(Context context) {
		super(context);		
		initialize();
	}
	
	private HuProgressDialog(Context context, int theme) {		
		super(context, theme);		
		initialize();
	}
	
	public static HuProgressDialog getSharedInstance(Context ctx) {
		// A call with another context (another screen) builds a new dialog on that screen's window.
		if (instance == null || mCtx != ctx) {
			synchronized (HuProgressDialog.class) {
				if (instance == null || mCtx != ctx) {
					instance = new HuProgressDialog(ctx);
					mCtx = ctx;
				}
			}
		}
		
		return instance;
	}
	
	public void START() {
		if (instance != null) {
			instance.show();
			startTimer();
		}
	}
	
	public void STOP() {
		if (instance != null) {
			instance.cancel();
		}
	}
	
	private void initialize() {
	}
	
	// Cancels the dialog automatically after TIME_OUT milliseconds
	private void startTimer() {
		// Handler() binds to the looper of the thread that first calls START, so that thread needs
		// a Looper.
		if (mTimeHandler == null) {
			mTimeHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (instance != null) {
						instance.cancel();
					}
					super.handleMessage(msg);
				}
			};
		}
		
		// An earlier showing's timeout is dropped, so each START gets its own TIME_OUT.
		mTimeHandler.removeMessages(0);
		mTimeHandler.sendEmptyMessageDelayed(0, TIME_OUT);
	}
}
