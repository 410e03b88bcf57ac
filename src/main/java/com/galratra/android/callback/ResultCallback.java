/*
 * Generic single-method callback that receives an integer status and a typed result.
 */
package com.galratra.android.callback;

public interface ResultCallback<T> {
	public void onResult(int status, T data);
}
