package com.daldemex.player.musicbrainz.result;

/**
 * What a loader hands back: its status and either the data or the exception that ended it.
 */
public class AsyncResult<T> {

	private LoaderStatus status;
	private T data;
	private Exception exception;

	public AsyncResult(LoaderStatus status) {
		this.status = status;
	}

	public AsyncResult(LoaderStatus status, T data) {
		this.status = status;
		this.data = data;
	}

	/**
	 * Kept apart from the data constructor, so that an exception is never taken for the data.
	 */
	public AsyncResult(LoaderStatus status, Exception exception) {
		this.status = status;
		this.exception = exception;
	}

	/**
	 * Null when the load ended with an exception.
	 */
	public T getData() {
		return data;
	}
}
