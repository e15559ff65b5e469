/*
 * A single-method interface through which asynchronous results reach their callers.
 */
package com.valneria.app;

public interface Callback<T> {

	public void onResult(T result);

}
