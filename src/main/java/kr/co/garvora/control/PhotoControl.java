/*
 * Extends the playback contract with getting the displayed image as a Bitmap.
 */
package kr.co.garvora.control;

import android.graphics.Bitmap;

public interface PhotoControl extends PlayControl {
	public Bitmap getBitmap();
}
