package com.daldemex.player.media;

/**
 * Remote interface of LocalMediaRefreshService (bound by LocalMediaRefreshActivity).
 */
interface ILocalMediaRefreshService {
	void startRefresh(String configPath);
}
