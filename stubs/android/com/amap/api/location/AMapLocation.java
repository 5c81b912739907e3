/*
 * Stand-in for the AMap location SDK (a device service that can't be had here): a location fix
 * taken from Android's LocationManager, with the members the map screens call.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	public static final int LOCATION_TYPE_GPS = 1;

	public AMapLocation(Location l) {
		super(l);
	}

	/** 0: the fix is good. */
	public int getErrorCode() {
		// Always 0 here; AMap returns nonzero when locating fails.
		return 0;
	}

	public String getErrorInfo() {
		return "success";
	}

	public int getLocationType() {
		return LOCATION_TYPE_GPS;
	}
}
