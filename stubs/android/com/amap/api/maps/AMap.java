/*
 * Stand-in for the AMap map SDK (a renderer that can't be had here): draws nothing, keeps the
 * polylines it is given until it is cleared.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options);
		polylines.add(line);
		return line;
	}

	public List<Polyline> getPolylines() {
		return polylines;
	}

	public void clear() {
		polylines.clear();
	}

	/**
	 * Ignored here, unlike AMap, which animates the camera.
	 */
	public void animateCamera(CameraUpdate update) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * Ignored; AMap shows the own-position layer.
	 */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}
}
