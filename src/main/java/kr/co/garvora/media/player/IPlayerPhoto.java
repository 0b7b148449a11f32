/*
 * Loads one image from a local path or an HTTP URL on a background thread and reports the outcome
 * through PlayerEvent.onPrepared. While reading the image size, it picks a power-of-two sample
 * size aimed at half of 640x480, so large images decode small. When a new load starts,
 * mLoadingThread is replaced. Each worker checks that it is still the current thread before it
 * publishes mBitmap, so only the newest load reports. getBitmap hands out the result and sends
 * onPlay.
 */
package kr.co.garvora.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.garvora.control.PlayControl;

public class IPlayerPhoto {

	// sub modules
	private Context mContext;
	public PlayControl.PlayerEvent mPlayerEvent;

	private String tag = "photo";
	private String _tag = "________";

	private String mPath;
	private Bitmap mBitmap;
	/**
	 * This field is volatile so each worker sees the newest assignment when it checks whether it
	 * was replaced.
	 */
	private volatile Thread mLoadingThread;
	/**
	 * The read timeout in milliseconds (15 s) for both HTTP requests.
	 */
	private int TIME_OUT = 15000;

	public IPlayerPhoto(Context con) {
		mContext = con;
	}

	public void setUri(String uri) {
		mPath = uri;
		playPhoto();
	}

	// ----------------------------------------------------
	// Interface
	public void playPhoto() {

		// Each call loads on a new thread; a load that a newer call has replaced reports nothing.
		mLoadingThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// mPath is read when the thread runs, so a setUri call made meanwhile changes
				// which source this thread loads.
				if (isLocalFile()) {
					resizeBitmapByFile(640, 480);
				} else {
					resizeBitmapByURLItem(640, 480);
				}

			}
		});
		mLoadingThread.start();

	}

	private void resizeBitmapByFile(int width, int height) {

		Bitmap bitmap = null;

		// The target is half the requested size: 640x480 gives 320x240.
		int resizeWidth = width / 2;
		int resizeHeight = height / 2;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;

		bitmap = BitmapFactory.decodeFile(mPath, options);

		double ratio = 0;
		// The axis that is further from its target is used, e.g. 2000x1500: |1500-240|=1260 <
		// |2000-320|=1680, so width is used.
		Boolean scaleByHeight = Math.abs(options.outHeight - resizeHeight) >= Math.abs(options.outWidth - resizeWidth);

		// For images where w*h*2 < 16384, ratio stays 0, which BitmapFactory treats as a sample
		// size of 1.
		if (options.outHeight * options.outWidth * 2 >= 16384) {
			// Integer division: 2000/320 = 6.
			ratio = scaleByHeight ? options.outHeight / resizeHeight : options.outWidth / resizeWidth;
			// Rounds down to a power of two: log2(6)=2.58 -> 2 -> sample size 4.
			ratio = Math.pow(2.0, Math.floor(Math.log(ratio) / Math.log(2.0)));
		}

		options.inJustDecodeBounds = false;
		options.inTempStorage = new byte[16384];

		// Each decode that throws an Exception or runs out of memory doubles the sample size and
		// retries.
		while (true) {
			try {
				options.inSampleSize = (int) ratio;
				bitmap = BitmapFactory.decodeFile(mPath, options);
				break;
			} catch (Exception | OutOfMemoryError e) {
				ratio *= 2;
				continue;
			}
		}

		Log.e(tag, _tag + "bitmap (" + bitmap + ")");
		// A thread that a newer playPhoto call has replaced drops its result and sends no event.
		if (Thread.currentThread() != mLoadingThread)
			return;
		mBitmap = bitmap;

		if (mPlayerEvent != null) {
			if (mBitmap != null)
				mPlayerEvent.onPrepared(true);
			else
				mPlayerEvent.onPrepared(false);

		}
	}

	private void resizeBitmapByURLItem(int width, int height) {

		Bitmap bitmap = null;// 로딩 되는 이미지
		HttpURLConnection conn = null;
		InputStream is = null;

		try {
			String sUrl = mPath;
			URL Url;
			Url = new URL(sUrl);
			conn = (HttpURLConnection) Url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			is = conn.getInputStream();
			int resizeWidth = width / 2;
			int resizeHeight = height / 2;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass consumes the first stream, so the pixel decode opens a second connection
			// to the same URL.
			BitmapFactory.decodeStream(is, null, options);

			is.close();
			conn.disconnect();

			System.gc();

			double ratio = 0;
			Boolean scaleByHeight = Math.abs(options.outHeight - resizeHeight) >= Math.abs(options.outWidth - resizeWidth);

			// The same sizing as for local files, using the dimensions read from the first
			// download.
			if (options.outHeight * options.outWidth * 2 >= 16384) {
				ratio = scaleByHeight ? options.outHeight / resizeHeight : options.outWidth / resizeWidth;
				ratio = Math.pow(2.0, Math.floor(Math.log(ratio) / Math.log(2.0)));
			}

			options.inJustDecodeBounds = false;
			options.inTempStorage = new byte[16384];

			Url = new URL(sUrl);
			conn = (HttpURLConnection) Url.openConnection();
			is = conn.getInputStream();
			options.inSampleSize = (int) ratio;
			bitmap = BitmapFactory.decodeStream(is, null, options);

			// A null or empty result triggers one more download at double the sample size; if that
			// also fails, the bitmap stays null and onPrepared(false) is sent.
			if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
				options.inSampleSize = 2 * (int) ratio;
				conn.disconnect();
				System.gc();
				conn = (HttpURLConnection) Url.openConnection();
				is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is, null, options);
				if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
					bitmap = null;
				}
			}
			is.close();
			conn.disconnect();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A failed read or decode still closes the last stream and connection.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}

		Log.e(tag, _tag + "bitmap (" + bitmap + ")");
		// A stale thread returns here, so it does not overwrite a newer result.
		if (Thread.currentThread() != mLoadingThread)
			return;
		mBitmap = bitmap;

		if (mPlayerEvent != null) {
			if (mBitmap != null)
				mPlayerEvent.onPrepared(true);
			else
				mPlayerEvent.onPrepared(false);

		}
	}

	private boolean isLocalFile() {

		// Any path containing one of these three spellings anywhere, not only as a prefix, is
		// loaded over HTTP.
		if (mPath.contains("http") || mPath.contains("Http") || mPath.contains("HTTP")) {
			return false;
		}

		return true;
	}

	/**
	 * Sends onPlay on every call that returns a bitmap.
	 */
	public Bitmap getBitmap() {

		if (mBitmap != null) {
			if (mPlayerEvent != null) {
				mPlayerEvent.onPlay();
			}
			return mBitmap;
		} else {
			return null;
		}

	}

	public void stop() {
		// Only sends the event; it does not stop a load that is running.
		if (mPlayerEvent != null) {
			mPlayerEvent.onStop();
		}
	}

	
	public void setPlayerEvent(PlayControl.PlayerEvent mEvent) {
		mPlayerEvent = mEvent;
	}

}
