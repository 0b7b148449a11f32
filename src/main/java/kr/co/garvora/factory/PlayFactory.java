/*
 * Builds and initializes the playback wrapper that matches an item type code, and records the last
 * requested type in shared static state.
 */
package kr.co.garvora.factory;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

import kr.co.garvora.control.PlayControl;

public class PlayFactory {
	
	public static int ItemTypeUnknown = 4;
	public static int ItemTypeVideo = 5;
	public static int ItemTypeAudio = 6;
	public static int ItemTypePhoto = 7;
	
	private static int FACTORY_TYPE = ItemTypeUnknown;
	
	public static PlayControl createLocalMediaPlayer(Activity activity, int type) {
		// Recorded even when the type matches no wrapper. In that case null is returned and
		// getFactoryType later reports 0.
		FACTORY_TYPE = type;
		PlayControl controller = null;
		
		if(type == ItemTypeVideo) {
			controller = new VideoPlayer(ItemTypeVideo);
			controller.initialize(activity);
		}else if(type == ItemTypeAudio) {
			controller = new MusicPlayer(ItemTypeAudio);
			controller.initialize(activity);
		}else if(type == ItemTypePhoto) {
			controller = new PhotoPlayer(ItemTypePhoto);
			controller.initialize(activity);
		}
		return controller;
	}
	public int getFactoryType() {
		return (FACTORY_TYPE != ItemTypeUnknown) ? FACTORY_TYPE : 0;
	}
	
	/**
	 * Truncates toward zero: 1999 ms gives 1 second, and 999 ms gives 0.
	 */
	public static int millisecondsToSeconds(int milliSeconds) {
		return (int)TimeUnit.MILLISECONDS.toSeconds(new Long(milliSeconds));
	}
}
