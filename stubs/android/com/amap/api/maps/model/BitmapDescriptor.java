/*
 * Stand-in for the AMap map SDK: an image to draw on the map; the stand-in draws none.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
