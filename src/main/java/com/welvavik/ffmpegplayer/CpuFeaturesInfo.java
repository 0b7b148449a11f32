/*
 * Scans /proc/cpuinfo once in the constructor and records whether any Features line lists neon.
 * isNeonEnable then reports that flag, and a failed read becomes an FFException.
 */
package com.welvavik.ffmpegplayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The CPU's feature list, read once from /proc/cpuinfo.
 */
public class CpuFeaturesInfo {
	private static final String CPUINFO_PATH = "/proc/cpuinfo";

	private boolean mNeon = false;

	public CpuFeaturesInfo() throws FFException {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(CPUINFO_PATH));
			String line;
			while ((line = reader.readLine()) != null) {
				// ARM lists its extensions on the "Features" line, e.g. "Features : swp half thumb vfp neon".
				if (line.startsWith("Features") && (" " + line + " ").contains(" neon ")) {
					// Padding the line with spaces matches neon only as a whole word, even when it
					// ends the line.
					mNeon = true;
				}
			}
			reader.close();
		} catch (IOException e) {
			throw new FFException("Cannot read " + CPUINFO_PATH + ": " + e.getMessage());
		}
	}

	public boolean isNeonEnable() {
		return mNeon;
	}
}
