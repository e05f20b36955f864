/*
 * Does spherical-earth arithmetic with a fixed radius of 6378137 m: converting degrees of
 * longitude to and from metres along a parallel, and the haversine distance between two GeoPoints.
 * It also fetches the last known fix and copies a Location into a GpsData. The distance reads
 * GeoPoint microdegrees through GeoHelper.MILLION, so both classes share that scale.
 */
package com.rentatix.blackbox.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.rentatix.blackbox.vo.GpsData;

public class GpsUtil {
	/**
	 * 지구 반지름 (m) 
	 */
    public static int EARTH_DISTANCE=6378137;
    
    /**
     * 경도가 주어졌을 떄, 현재 동경과의 m단위 거리 
     */
    public static double lonToMetres(double lon, double lat){
        // Arc length along the parallel: radius times cos(latitude) times the angle in radians, so
        // lon 1 at lat 0 gives about 111319 m.
        return new Double(EARTH_DISTANCE) * Math.cos(Math.PI/180*lat) * lon * Math.PI/180;
    }
    
    /**
     * 동경에서 주어진 radius의 위치한 경도. 
     */
    public static double metresToLon(int radius, double lat){
        // Inverse of lonToMetres: metres over the radius gives radians, dividing by pi/180 gives
        // degrees, then 1/cos(lat) widens it; radius 10 at lat 0 gives about 0.0000898 degrees.
        // Near the poles cos nears zero and the value grows without bound.
        double lon = radius/new Double(EARTH_DISTANCE);
        double rad = Math.PI/180;
        lon = lon/rad;
        lon = lon/Math.cos(lat*rad);
        
        return lon;
    }
    
    // GPS 두 지점간의 거리 구함 
    public static long calcDistance(GeoPoint point1, GeoPoint point2) {

    	
    	long distanceInMeters = 0;
		double lat_1 = point1.getLatitudeE6()/GeoHelper.MILLION;
		double lon_1 = point1.getLongitudeE6()/GeoHelper.MILLION;

		double lat_2 = point2.getLatitudeE6()/GeoHelper.MILLION;
		double lon_2 = point2.getLongitudeE6()/GeoHelper.MILLION;

        double rEarth = EARTH_DISTANCE;

        double p1 = lat_1 * Math.PI / 180;
        double p2 = lat_2 * Math.PI / 180;
        double dp = p1 - p2;
        double dl = lon_1 - lon_2;
        dl = dl * Math.PI / 180;

        // use haversines
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1)
                * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        // Rounds to whole metres; points one degree of latitude apart (1000000 in E6) give about
        // 111319 m.
        distanceInMeters = Math.round(rEarth * c);

        return distanceInMeters;
    }     
    
    public static void main(String[] args) {
        System.out.println(lonToMetres(127, 37));
    }
    
    public static Location getLastKnownLocation(Context activity) {
    	LocationManager locationmanager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    	Criteria c = new Criteria();
    	c.setAccuracy(Criteria.ACCURACY_FINE);
    	// Passing false lets getBestProvider pick a provider even when it is disabled, so the fix
    	// read below can be an older stored one.
    	String provider = locationmanager.getBestProvider(c, false);
    	Location location = null;
    	if (provider != null) {
    		location = locationmanager.getLastKnownLocation(provider);
    		
    		if(location != null) {
    			  // A returned fix reports zero speed and bearing, whatever the stored fix held.
    			  location.setSpeed(0);
    			  location.setBearing(0);
    		}
    	}
    	
    	return location;
	}    
    
    public static GpsData location2GpsData(Location location) {
    	GpsData gpsData = null;
    	
    	if(location == null) {
    		gpsData = null;
    	} else {
	    	double lat, lon,alt,speed;
	    	long time;
	    	float accuracy,direction;
	    	
	    	lat = location.getLatitude();
	    	lon = location.getLongitude();
	    	alt = location.getAltitude();
	    	
	    	time = location.getTime();
	    	accuracy = location.getAccuracy();
	    	speed = location.getSpeed();
	    	direction = location.getBearing();
	    	
	    	// Argument order is lat, lon, alt, time, speed, accuracy, bearing; speed was widened
	    	// to double and is narrowed back to float here.
	    	gpsData = new GpsData(
						lat, 
						lon, 
						alt,
						time,
						(float)speed,
						accuracy,
						direction);
    	}
    	
    	return gpsData;
    }
}
