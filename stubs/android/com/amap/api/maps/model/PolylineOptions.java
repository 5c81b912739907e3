/*
 * Stand-in for the AMap map SDK: the points and look of a line on the map.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions addAll(Iterable<LatLng> list) {
		for (LatLng p : list) {
			points.add(p);
		}
		return this;
	}

	/**
	 * Width, color and textures are ignored here, unlike AMap.
	 */
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions setUseTexture(boolean use) {
		return this;
	}

	public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
		return this;
	}
}
