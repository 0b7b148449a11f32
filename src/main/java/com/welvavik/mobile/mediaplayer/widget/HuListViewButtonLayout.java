/*
 * Overrides only setPressed. A press request is refused while the direct parent is pressed, and a
 * release always goes through. The constructors turn focus off so that the list keeps delivering
 * row clicks.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Tappable area inside a list row (arrow or menu button). It never takes focus, so the row still
 * gets its item clicks, and it is pressed only by its own touches, not when the row is pressed.
 */
public class HuListViewButtonLayout extends FrameLayout {

	public HuListViewButtonLayout(Context context) {
		super(context);
		setFocusable(false);
	}

	public HuListViewButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
	}

	@Override
	public void setPressed(boolean pressed) {
		// The row passes its pressed state down to its children; that one is ignored.
		if (pressed && getParent() instanceof View && ((View) getParent()).isPressed())
			return;
		// Reached for every release, and for a press while the parent is not pressed.
		super.setPressed(pressed);
	}
}
