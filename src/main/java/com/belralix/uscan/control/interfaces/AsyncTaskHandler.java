/*
 * Receives a result of type T together with the AsyncTaskProvider that produced it.
 */
package com.belralix.uscan.control.interfaces;

public interface AsyncTaskHandler<T> {
	void processResult(AsyncTaskProvider<T> provider, T result);
}
