/*
 * Lets AsyncTaskHandler instances subscribe to and unsubscribe from a producer of results.
 */
package com.belralix.uscan.control.interfaces;

public interface AsyncTaskProvider<T> {
	public void addHandler(AsyncTaskHandler<T> handler);
	public void removeHandler(AsyncTaskHandler<T> handler);
}
