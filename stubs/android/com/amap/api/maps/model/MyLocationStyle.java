/*
 * Stand-in for the AMap map SDK: how the own position is drawn; the stand-in draws nothing.
 */
package com.amap.api.maps.model;

public class MyLocationStyle {
	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}
}
