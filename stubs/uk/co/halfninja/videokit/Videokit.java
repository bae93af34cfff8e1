/*
 * Stand-in for Videokit (uk.co.halfninja.videokit), the native FFmpeg wrapper that media/
 * FFMpegService runs to convert a stream into a cache file; no registry serves it and no FFmpeg
 * is built here. run() converts nothing and reports so by throwing, which is the outcome
 * FFMpegService reads (its catch hands the exception to Helper.sendException).
 */
package uk.co.halfninja.videokit;

/**
 * run ignores args and always throws, producing no output file.
 */
public class Videokit {

	/**
	 * args is an ffmpeg command line: "ffmpeg", "-i", input, ... , output.
	 */
	public void run(String[] args) {
		throw new UnsupportedOperationException("no FFmpeg in this build");
	}
}
