/*
 * Formats today's date in the device time zone; this text keys the step table.
 */
package com.dalsavio.car.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	/** 今天的日期 yyyy-MM-dd */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
