/*
 * Stamps each instance with the millisecond time from UScanConvert.currentDateInGMT() when it is
 * constructed; the setter can overwrite it later.
 */
package com.belralix.uscan.control.manager.domaindata;

import com.belralix.uscan.util.UScanConvert;

public class TimestampData {

	private long mTimeStamp;
	
	public TimestampData() {
		mTimeStamp = UScanConvert.currentDateInGMT().getTime();
	}
	
	public long getTimeStamp() {
        return mTimeStamp;
    }
    
    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }
}
