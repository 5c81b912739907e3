/*
 * Stand-in for the AMap map SDK: makes camera moves.
 */
package com.amap.api.maps;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		// Zoom ignored here.
		return new CameraUpdate();
	}
}
