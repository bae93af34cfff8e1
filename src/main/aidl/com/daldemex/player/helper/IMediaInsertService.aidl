package com.daldemex.player.helper;

/**
 * Remote interface of MediaInsertService (bound by AmpacheServer, Language, NavigationAdapter).
 */
interface IMediaInsertService {
	void startServer();
	void startLokal();
}
