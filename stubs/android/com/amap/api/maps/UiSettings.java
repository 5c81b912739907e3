/*
 * Stand-in for the AMap map SDK: the map's controls; the stand-in shows none.
 */
package com.amap.api.maps;

public class UiSettings {
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
