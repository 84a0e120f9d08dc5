/*
 * Callback told that the data stream screen has been started.
 */
package com.belralix.uscan.control.activity.scan;

public interface DataStreamLauncherDelegate {
	public void dataStreamLaunched();
}
