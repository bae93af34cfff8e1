package com.daldemex.player.media;

/**
 * Remote interface of PlayerService (bound by ObvizoPlayer and CutMp3).
 */
interface IPlayerService {
	void setUrls(in List<String> urls, int start);
	List<String> getUrls();
	String getCurrentUrl();
	boolean isStopped();
	void current(boolean replay, boolean isChromecast);
	void prev();
	void next();
	void pauseStart();
	void stop();
	void stopPlayer();
	void resume();
	boolean isPlaying();
	void forward();
	void rewind();
	int getDuration();
	int getCurrentPosition();
	int getProgress();
	void seekTo(int pos);
	boolean isPlayerNull();
	boolean isVideo();
	void setCoverUrl(String url);
	String getCoverUrl();
	void setChromecast(boolean isChromecast);
}
