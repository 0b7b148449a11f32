/*
 * Decides whether the ffmpeg shared library that matches this CPU is present in the app's native
 * library folder, and caches the answer. The first isExistFFMpegLib call asks CpuFeaturesInfo
 * whether NEON is available and picks the NEON or the ARMv7 file name from that. It then builds
 * the path under the app data directory's lib folder, keeps it for getInternalLibPath and stores
 * whether the file exists. Later calls return the cached status without checking again. The single
 * instance is built lazily by getInstance.
 */
package com.welvavik.ffmpegplayer;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FFMpegLibMgr {
	// FFMpeg Library Name By CPU Feautures
	private static final String FFMPEG_LIB_NAME_ARMV7 	= "libffmpeg.armv7.so";
	/**
	 * getFFMpegLibNameByCpuFeautures chooses one of these two file names.
	 */
	private static final String FFMPEG_LIB_NAME_NEON 	= "libffmpeg.neon.so";
	
	private final String TAG = "FFMpegLibMgr";
	/**
	 * Download folder on external storage, fixed when the instance is built; findFFmpegOnSdcard
	 * looks for the library here.
	 */
	private final String SDCARD_PATH;
	
	// Library status on system
	private final int STATUS_LIB_UNKNOWN = -1;
	private final int STATUS_LIB_NONE 	 = 0;
	private final int STATUS_LIB_EXIST 	 = 1;
	/**
	 * Starts unknown and is set to none or exist by the first isExistFFMpegLib call. Nothing here
	 * resets it, so the file is checked only once per instance.
	 */
	public int mStatus = STATUS_LIB_UNKNOWN;
	
	// Which library is exist on system
	private String mInternalLibPath;

	// singleton instance
	public static FFMpegLibMgr mInstance;
	
	FFMpegLibMgr() {
		SDCARD_PATH = Environment.getExternalStorageDirectory().toString()+"/Download";
	};
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static FFMpegLibMgr getInstance() {
		if (mInstance == null) {
			mInstance = new FFMpegLibMgr();
		}
		return mInstance;
	}
	
	public boolean isExistFFMpegLib(Context context) {
		boolean nRet = true;
		
		// Only the first call looks at the file system. A failed CPU query is also cached, as
		// STATUS_LIB_NONE.
		if (mStatus == STATUS_LIB_UNKNOWN) {
			mStatus = analyzeFFmpegOnSystem(context);
		}
		
		if (mStatus == STATUS_LIB_EXIST) {
			nRet = true;
		} else {
			nRet = false;
		}

		return nRet;
	}
	
	private int analyzeFFmpegOnSystem(Context context) {
		int nRet = STATUS_LIB_NONE;
		
		// Check lib path
		mInternalLibPath = getInternalLibPath_lib(context);
		// A null path means the CPU features could not be read. This is reported as no library,
		// and getInternalLibPath then returns null.
		if (mInternalLibPath == null) {
			return nRet;
		}
		File fileInternal = new File(mInternalLibPath);
		if(fileInternal.exists()) {
			return STATUS_LIB_EXIST;
		}
		
		return nRet;
	}
	
	private String getFFMpegLibNameByCpuFeautures() {
		CpuFeaturesInfo cpuinfo = null;
		try {
			// If CpuFeaturesInfo cannot be built, the name is null. The three path helpers that
			// call this method then return null.
			cpuinfo = new CpuFeaturesInfo();
		} catch (FFException e) {
			e.printStackTrace();
			Log.e(TAG, "Not found cpufeaturesinfo");
			return null;
		}
		
		String lib_name = FFMPEG_LIB_NAME_ARMV7;
		// A NEON-capable CPU gets the NEON build, and every other CPU gets the plain ARMv7 build.
		if(cpuinfo.isNeonEnable()) {
			lib_name = FFMPEG_LIB_NAME_NEON;
		}
		
		return lib_name;
	}
	
	private File findFFmpegOnSdcard() {
		String file_path;
		String LIB_NAME = getFFMpegLibNameByCpuFeautures();
		if(LIB_NAME != null) {
			file_path = SDCARD_PATH + "/" + LIB_NAME;
		} else {
			return null;
		}
		
		return new File(file_path);
	}
	
	public String getInternalLibPath() {
		return mInternalLibPath;
	}
	
	private String getInternalLibPath_lib(Context context) {		
		String LIB_NAME = getFFMpegLibNameByCpuFeautures();
		if(LIB_NAME == null) {
			return null;
		}
		 
		// For example, "<dataDir>/lib/libffmpeg.neon.so" on a NEON device.
		return context.getApplicationInfo().dataDir + "/lib/" + LIB_NAME;
	}
	
	private String getInternalLibPath(Context context) {
		String LIB_NAME = getFFMpegLibNameByCpuFeautures();
		if(LIB_NAME == null){
			return null;
		}
		
		// Same file name as the lib-folder path, but placed under the app's private files
		// directory.
		return context.getFilesDir().toString() +"/"+ LIB_NAME;
	}
	
	/**
	 * Copies src_file to desc_file and returns true only if every read, write and close completes.
	 * On IOException it logs and returns false, and any partly written destination stays where it
	 * is.
	 */
	private boolean copyFile(File src_file, File desc_file) {    	
    	boolean result = false;

		try {
			FileInputStream nInStream = new FileInputStream(src_file);
			FileOutputStream nOutStream = new FileOutputStream(desc_file);
		
			BufferedInputStream nBuffInStream = new BufferedInputStream(nInStream);
			BufferedOutputStream nBuffOutStream = new BufferedOutputStream(nOutStream);
		
			byte nData[] = new byte[68*1024];
			int nReadBytes = 0;
			// read returns -1 at end of stream. Each pass writes only the bytes actually read, so
			// a short final read of 1000 bytes writes 1000 bytes, not the whole 69632-byte buffer.
			while((nReadBytes = nBuffInStream.read(nData, 0, nData.length)) != -1) {
				nBuffOutStream.write(nData, 0, nReadBytes);
			}
			
			// Closing the buffered output flushes its remaining bytes and also closes the file
			// streams beneath it, so the two closes that follow have no further effect.
			nBuffInStream.close();
			nBuffOutStream.close();

			nInStream.close();
			nOutStream.close();
			
			Log.d(TAG, "Copy File finish :" + src_file.getName());
			result = true;
        	
        } catch (IOException e) {
        	e.printStackTrace();
        	Log.e(TAG, "FFmpeg Lib Copy Failed");
        }
        
        return result;
	}
}
