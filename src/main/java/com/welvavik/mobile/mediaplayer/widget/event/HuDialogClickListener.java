/*
 * Callback that reports which button of a message dialog was pressed.
 */
package com.welvavik.mobile.mediaplayer.widget.event;

public interface HuDialogClickListener {
	void onDialogClick(boolean isPositive);
}
