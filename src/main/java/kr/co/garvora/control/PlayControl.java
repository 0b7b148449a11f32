package kr.co.garvora.control;

import android.app.Activity;
import android.view.SurfaceHolder;

/**
 * Common contract for the video, audio and photo players built by PlayFactory. The factory
 * implementations ignore every call made before initialize and return 0 or null from getters until
 * then.
 */
public interface PlayControl {
	
	// integer repeat mode 
	public static final int REPEAT_OFF = 0;
	/**
	 * Repeat values are passed to MusicControl.setRepeatMode; they are not bit flags.
	 */
	public static final int REPEAT_ALL = 1;
    public static final int REPEAT_ONE = 2;
    
    /**
     * Listener for player callbacks. Set it with setPlayerEvent only after initialize, because the
     * implementations drop a listener when no player exists yet.
     */
    public interface PlayerEvent {
    	public void  onVideoViewChanged(SurfaceHolder holder, int format, int width, int height);
		public void	 onVideoSizeChanged(int width, int height);
		public void  onPrepared(boolean mode);
		public void  onComplete();
		public void  onCurrentVolume(int volume);
		public void  onSeekCompleted();
		public void  onSeekTo(int meilliSeconds);
		public void  onBuffering(int buffering);
		public void  onPlay();
		public void  onStop();
		public void  onPause();
		public void  onError();
		public String  onRequestUri(int index);
    }
    
    
    /**
     * initialize play operation
     * @param Activity : activity.
     * 
     */
	public void initialize(Activity activity);
	/**
	 * Returns the PlayFactory item type passed to the constructor, such as ItemTypeAudio.
	 */
	public int getInstanceType();
	public void setContentIndex(int index);
	public void setContentSize(int size);
	/**
     * setPlayerEvent Listener
     * @param PlayerEvent : event.
     * @return void : none.
     */
	public void setPlayerEvent(PlayControl.PlayerEvent event);	
	/**
     * set uri to play
     * @param String : uri.
     * @return void : none.
     */
	public void setUri(String path);
	
	/**
     * play async to start player
     * @param void : none.
     * @return void : none.
     */
	public void play();
	
	/**
     * pause to play
     * @param void : none.
     * @return void : none.
     */
	public void pause();
	
	/**
     * stop to play
     * @param void : none.
     * @return void : none.
     */
	public void stop();
	
	/**
     * set volume to play
     * @param int : volume
     * @return void : none.
     */
	public void setVolume(int volume);
	
	/**
     * set mute to play
     * @param boolean : mute(true:mute, false:default)
     * @return void : none.
     */
	public void setMute(boolean state);

	/**
     * get volume to play
     * @param void : none.
     * @return int : volume
     */
	public int getVolume(); 
	
	/**
     * release the resource to play
     * @param void : none.
     * @return void : none.
     */
	public void release();

	/**
     * get media duration
     * @param void : none.
     * @return int : duration
     */
	public int getMediaDuration();
	
	/**
     * current position to play
     * @param void : none.
     * @return int : position
     */
	public int getCurrentPosition();
	
	/**
     * current buffering position to play
     * @param void : none.
     * @return int : position
     */
	public int getCurrentBufferingPosition();
	
	/**
     * Seek to Play
     * @param int : position (second unit)
     * @return void : none.
     */
	public void seekTo(int seconds);
}
