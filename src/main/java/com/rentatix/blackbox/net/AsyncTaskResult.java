/*
 * Carries the outcome of a background task as either a value or an exception. existError tells the
 * two cases apart.
 */
package com.rentatix.blackbox.net;

/**
 * AsyncTask 결과 (값 또는 오류)
 */
public class AsyncTaskResult<T> {

	private T result;
	private Exception error;

	public AsyncTaskResult(T result) {
		this.result = result;
	}

	public AsyncTaskResult(Exception error) {
		this.error = error;
	}

	public T getResult() {
		return result;
	}

	public Exception getError() {
		return error;
	}

	/**
	 * A result built with the value constructor has a null error, so this returns false.
	 */
	public boolean existError() {
		return error != null;
	}
}
