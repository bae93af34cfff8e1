/*
 * Wraps a load result; every constructor drops the status, and only the (status, data) constructor
 * stores anything.
 */
package com.daldemex.player.musicbrainz.result;

/**
 * What a loader hands back: the data of a successful load. No caller reads the status or the
 * exception, so they are not kept.
 */
public class AsyncResult<T> {

	private T data;

	/**
	 * Leaves data null, as the exception constructor does.
	 */
	public AsyncResult(LoaderStatus status) {
	}

	public AsyncResult(LoaderStatus status, T data) {
		this.data = data;
	}

	/**
	 * Kept apart from the data constructor, so that an exception is never taken for the data.
	 */
	public AsyncResult(LoaderStatus status, Exception exception) {
	}

	/**
	 * Null when the load ended with an exception.
	 */
	public T getData() {
		return data;
	}
}
