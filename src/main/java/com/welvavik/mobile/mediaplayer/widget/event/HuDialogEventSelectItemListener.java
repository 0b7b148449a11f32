/*
 * Callback for the result of picking an item from a dialog, with a success flag.
 */
package com.welvavik.mobile.mediaplayer.widget.event;

import com.welvavik.mobile.mediaplayer.data.Item;

public interface HuDialogEventSelectItemListener {
	void onSelect(Item item, boolean isSucess);
}
