package com.daldemex.player.media;

/**
 * Remote interface of ServerService, which plays the server songs of the current playlist
 * (bound by ui/MediaPlayerFragment).
 */
interface IServerService {
	void start(String cacheDirectory, int maxCacheInMB, boolean liveCheck, boolean withStop, boolean chromecast);
	void stop();
	boolean isPlaying();
	boolean isPaused();
	boolean isStopped();
	boolean isPlayerNull();
	boolean isStartBuffering();
	void resetTitle();
	int getCurrentPosition();
	int getDuration();
	int getProgress();
	void setProgress(int progress);
	long getReadBytes();
	String getPlaylistUrl();
	long getCurrentSongId();
	String getCurrentSong();
	void setChromecast(boolean chromecast);
	void pauseStartSong();
	void next();
	void prev();
}
