/*
 * Java side of a native audio output built on AudioTrack. setup hands native code a weak reference
 * to this driver, and the private static open, start, write, stop, close and latency methods each
 * take that reference and resolve it to the driver before acting on the AudioTrack it holds. open
 * creates and stores the track, so it has to run before start, write, stop or close, which all use
 * the stored track. When the reference has been cleared, each method skips its work and returns 0.
 */
package com.welvavik.ffmpegplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.lang.ref.WeakReference;

public class AudioDriver {
	/**
	 * Status codes returned by the static methods: 0 means success and failures are negative. Of
	 * these, only SUCCESS, BAD_PARAMETER and ALLOCATION_FAILED are returned by the code here.
	 */
	private static final int ANDROID_AUDIOTRACK_RESULT_SUCCESS				=  0;
	private static final int ANDROID_AUDIOTRACK_RESULT_BAD_PARAMETER 		= -1;
	private static final int ANDROID_AUDIOTRACK_RESULT_JNI_EXCEPTION 		= -2;
	private static final int ANDROID_AUDIOTRACK_RESULT_ALLOCATION_FAILED 	= -3;
	private static final int ANDROID_AUDIOTRACK_RESULT_ERRNO          		= -4;

	public final static String TAG = "AudioDriver";
	
    @SuppressWarnings("unused")
	private AudioTrack mAudioTrack;

	public AudioDriver()
	{        
	}

	public void setup()
	{
		// A weak reference lets native code keep hold of this driver without stopping it from
		// being garbage collected; each static method gets the driver back with get().
		native_setup(new WeakReference<AudioDriver>(this));
	}

	private native void native_setup(Object object);
	
	public AudioTrack getAudioTrack()
	{
		return mAudioTrack;
	}
	
	public void setAudioTrack(AudioTrack audio_track)
	{
		this.mAudioTrack = audio_track;
	}

	/**
	 * Builds a 16-bit PCM streaming track on the music stream with a 192000-byte buffer. It
	 * reports success even if the driver was already collected, and an error for a rate or
	 * channel configuration the device rejects.
	 */
	private static int open(Object audiodriver_ref, int sample_rate, int channel_config)
	{
		int result = ANDROID_AUDIOTRACK_RESULT_SUCCESS;
		
		// The cast expects the WeakReference passed from setup; a collected driver gives null
		// here, and no track is created.
		AudioDriver audiodriver = (AudioDriver) ((WeakReference) audiodriver_ref).get();
		if (audiodriver != null) 
		{		
			AudioTrack audio_track;
			try {
				// The buffer is given in bytes: at 48000 Hz stereo 16-bit (4 bytes per frame),
				// 192000 bytes hold one second of audio.
				audio_track = new AudioTrack(AudioManager.STREAM_MUSIC, 
						sample_rate, channel_config, AudioFormat.ENCODING_PCM_16BIT,
						192000, AudioTrack.MODE_STREAM);
			} catch (IllegalArgumentException e) {
				return ANDROID_AUDIOTRACK_RESULT_BAD_PARAMETER;
			}
			// The constructor can return without throwing yet leave the track uninitialized.
			// Releasing it frees its resources, and the driver keeps whatever track it had before.
			if (audio_track.getState() != AudioTrack.STATE_INITIALIZED) {
				audio_track.release();
				return ANDROID_AUDIOTRACK_RESULT_ALLOCATION_FAILED;
			}
			audiodriver.setAudioTrack(audio_track);
		}
		
		return result;
	}

	private static int close(Object audiodriver_ref)
	{
		int result = ANDROID_AUDIOTRACK_RESULT_SUCCESS;
		
		AudioDriver audiodriver = (AudioDriver) ((WeakReference) audiodriver_ref).get();
		if (audiodriver != null) 
		{		
			AudioTrack audio_track = audiodriver.getAudioTrack();
			// The field still refers to the released track afterwards, so open has to run again
			// before start or write.
			audio_track.release();
			
		}
		
		return result;
	}

	private static int latency(Object audiodriver_ref)
	{
		return 0;
	}

	private static int start(Object audiodriver_ref)
	{
		int result = ANDROID_AUDIOTRACK_RESULT_SUCCESS;
		
		AudioDriver audiodriver = (AudioDriver) ((WeakReference) audiodriver_ref).get();
		if (audiodriver != null) 
		{		
			AudioTrack audio_track = audiodriver.getAudioTrack();
			// play() starts draining data that has been written to this streaming track.
			audio_track.play();
		}
		
		return result;
	}

	private static int write(Object audiodriver_ref, byte[] samples, int size)
	{
		int result = 0;
		
		AudioDriver audiodriver = (AudioDriver) ((WeakReference) audiodriver_ref).get();
		if (audiodriver != null) 
		{		
			AudioTrack audio_track = audiodriver.getAudioTrack();
			// Passes back the byte count the track accepted or its negative error code unchanged,
			// and 0 when the driver is gone. This byte-array write blocks until the data is
			// queued.
			result = audio_track.write(samples, 0, size);
		}
	    
		return result;
	}

	private static int stop(Object audiodriver_ref)
	{
		int result = ANDROID_AUDIOTRACK_RESULT_SUCCESS;
		
		AudioDriver audiodriver = (AudioDriver) ((WeakReference) audiodriver_ref).get();
		if (audiodriver != null) 
		{		
			AudioTrack audio_track = audiodriver.getAudioTrack();
			// A streaming track stops only after the data already written has been played.
			audio_track.stop();
		}
		
		return result;
	}
};
