/*
 * Keeps exactly one child visible, chosen by index. onFinishInflate shows page 0 without animation
 * once the children exist. setCurrentPage records the new index, and showPage then animates only
 * the children whose visibility actually changes. Hidden pages are INVISIBLE rather than GONE, so
 * they keep their place in the layout.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.welvavik.mobile.mediaplayerphone.R;

/**
 * Two-page panel: child 0 is page 0 (server list), child 1 is page 1 (content panel). Only the
 * current page is visible; a page change slides the new page in and the old one out.
 */
public class HuPager extends RelativeLayout {

	/**
	 * Also decides the page shown right after inflation.
	 */
	private int mCurrentPage = 0;

	public HuPager(Context context) {
		super(context);
	}

	public HuPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showPage(mCurrentPage, false);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Setting the page already shown changes nothing.
	 */
	public void setCurrentPage(int page) {
		// Out-of-range pages are ignored as well, so with two children only 0 and 1 have any
		// effect.
		if (page == mCurrentPage || page < 0 || page >= getChildCount())
			return;

		mCurrentPage = page;
		showPage(page, true);
	}

	private void showPage(int page, boolean animate) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int visibility = (i == page) ? View.VISIBLE : View.INVISIBLE;
			// Skipping unchanged children keeps a page that stays hidden from replaying an exit
			// animation.
			if (child.getVisibility() == visibility)
				continue;

			// Moving to a higher page pushes pages to the left; moving back pulls them to the
			// right.
			if (animate) {
				int anim;
				// Example, going from page 0 to page 1: child 1 appears from the right and child
				// 0, below the new page, leaves to the left. Going from page 1 to page 0: child 0
				// appears from the left and child 1 leaves to the right.
				if (i == page)
					anim = (i > 0) ? R.anim.appear_from_right : R.anim.appear_from_left;
				else
					anim = (i < page) ? R.anim.disappear_to_left : R.anim.disappear_to_right;
				child.startAnimation(AnimationUtils.loadAnimation(getContext(), anim));
			}
			child.setVisibility(visibility);
		}
	}
}
