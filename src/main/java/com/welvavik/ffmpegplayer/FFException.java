/*
 * Checked exception carrying only a message; CpuFeaturesInfo throws it when reading fails.
 */
package com.welvavik.ffmpegplayer;

/**
 * Thrown when the CPU features cannot be read.
 */
public class FFException extends Exception {
	private static final long serialVersionUID = 1L;

	public FFException(String msg) {
		super(msg);
	}
}
