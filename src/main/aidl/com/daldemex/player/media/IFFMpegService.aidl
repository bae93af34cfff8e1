package com.daldemex.player.media;

/**
 * Remote interface of FFMpegService (bound by InternetRadioService).
 */
interface IFFMpegService {
	void start(String url, String cachefile, String cachedir, boolean isSchedule);
	void stop();
	void restart();
	boolean isStopped();
}
