/*
 * Formats the current time as text. onDateFormate uses a caller-given pattern in the default time
 * zone; the other two use fixed UTC patterns, a compact yyyyMMddHHmmss and yyyy-MM-dd'T'HH:mm:ss
 * without offset.
 */
package com.belralix.uscan.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

	public static String onDateFormate(String format) {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String date = sdf.format(now);
		return date;
	}

	public static String getNowAsString() {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		df.setTimeZone(tz);
		return df.format(new Date());
	}

	public static String getNowAsXsdDateTime() {
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		df.setTimeZone(tz);

		return df.format(new Date());
	}

}
