/*
 * Adds latitude and longitude, both kept as strings, to the date and step count inherited from
 * StepEntity.
 */
package com.dalsavio.car.db;

/**
 * 跑步路线上的一个坐标点：当天的日期和步数，加上经纬度
 */
public class LocalEntity extends StepEntity {
	private String lat;
	private String lon;

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
