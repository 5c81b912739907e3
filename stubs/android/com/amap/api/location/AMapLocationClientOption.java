/*
 * Stand-in for the AMap location SDK: the options of an AMapLocationClient.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	long interval = 2000;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		// Ignored; AMap chooses providers by it.
		return this;
	}

	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}
}
