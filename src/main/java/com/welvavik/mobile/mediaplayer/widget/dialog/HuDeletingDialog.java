/*
 * Shows a titleless progress dialog with a count label and a cancel button that only dismisses it.
 * showDialog records the total before show, onCreate binds the views and uses that total as the
 * progress bar's maximum, and callers then drive the bar and label through the getters.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuDeletingDialog extends Dialog {

	private TextView mTitleTextView;
	private TextView mCountTextView;
	private ProgressBar mProgressBar;
	private int mTotalCount;
	
	public HuDeletingDialog(Context context) {
		super(context);
	}

	public void showDialog(int total) {
		mTotalCount = total;
		super.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.mp_dialog_deleting);

		getControlByXml();

		super.onCreate(savedInstanceState);
	}

	private void getControlByXml() {
		mTitleTextView = (TextView) findViewById(R.id.dialog_deleting_title);
		mCountTextView = (TextView) findViewById(R.id.dialog_deleting_count);
		mProgressBar = (ProgressBar) findViewById(R.id.dialog_deleting_progressbar);
		
		// Set cancel listener.
		findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HuDeletingDialog.this.dismiss();
			}
			
		});
		
		// This runs in onCreate, which Dialog calls on the first show only, so the total from the
		// first showDialog sets the maximum and later totals do not change it.
		mProgressBar.setMax(mTotalCount);
	}

	/**
	 * Returns null before the first show, since the views are bound in onCreate.
	 */
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}
	
	public TextView getCountTextView() {
		return mCountTextView;
	}
	
	public void setTitleTextView(String title) {
		// Does nothing until onCreate has bound the views.
		if (mTitleTextView == null) return;
		mTitleTextView.setText(title);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
