/*
 * Stand-in for the AMap location SDK (a device service that can't be had here): takes fixes from
 * Android's LocationManager (GPS provider) and hands each on to the listener as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class AMapLocationClient {
	private final LocationManager manager;
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private final LocationListener gps = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		// Only GPS fixes reach the listener here; AMap also locates by network and passes failed
		// attempts on with a nonzero error code.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.interval, 0, gps,
				Looper.getMainLooper());
	}

	public void stopLocation() {
		manager.removeUpdates(gps);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
