/*
 * Callback that the loading view's retry button invokes; the shown caller always passes null.
 */
package com.garvolio.common;

public interface RetryCallback {
	public void onRetryCb(Object object);
}
