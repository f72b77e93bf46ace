// Stand-in for the Baidu map SDK's DistanceUtil: the great-circle distance between two points in
// metres, by the haversine formula on a sphere of the Earth's mean radius.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    private static final double EARTH_RADIUS = 6371008.8;

    public static double getDistance(LatLng from, LatLng to) {
        double latitudeFrom = Math.toRadians(from.latitude);
        double latitudeTo = Math.toRadians(to.latitude);
        double sinLatitude = Math.sin((latitudeTo - latitudeFrom) / 2);
        double sinLongitude = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinLatitude * sinLatitude + Math.cos(latitudeFrom) * Math.cos(latitudeTo) * sinLongitude * sinLongitude;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
