package com.daldemex.player.media;

/**
 * Remote interface of InternetRadioService (bound by RadioPlayerFragment, LinkCheck, RadioFile).
 */
interface IInternetRadioService {
	void start(String cacheDirectory, int maxCacheInMB, boolean liveCheck, boolean withStop, boolean chromecast);
	void stop();
	void recordingMode(boolean recording);
	boolean isRecordingMode();
	boolean isPlaying();
	void save(String file);
	boolean isStartBuffering();
	boolean isCorruptStream();
	boolean isLinkCheck();
	boolean isTitleChanged();
	void setTitleChanged(boolean changed);
	void resetTitle();
	int getCurrentPosition();
	int getProgress();
	long getReadBytes();
	String getPlaylistUrl();
	String getTitle();
	boolean isStopped();
	void setProgress(int progress);
	void setChromecast(boolean chromecast);
	void startAfterPause();
	boolean pause();
}
