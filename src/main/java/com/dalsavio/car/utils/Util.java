/*
 * Gives the great-circle distance in meters by the haversine formula, on a sphere with the WGS84
 * equatorial radius.
 */
package com.dalsavio.car.utils;

public class Util {
	/** 两个经纬度之间的距离（米） */
	public static Double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6378137;
		double a = Math.toRadians(lat1) - Math.toRadians(lat2);
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.pow(Math.sin(b / 2), 2)));
		return s * r;
	}
}
