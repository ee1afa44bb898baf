/*
 * Holds timeout values, service base addresses, and the location wait limit shared across the app.
 */
package org.gc.near.util;

public class Variables {
	
	public static final int SOCKET_TIMEOUT = 10000;
	
	public static final int CONNECTION_TIMEOUT = 10000;
	
	public static String AR_POI_BASE_URL 		= "http://m.poi-service.example/poi_metro_ar.php?";
	public static String JSON_POI_BASE_URL		= "http://m.poi-service.example/poi_metro.php?radius=20000";
	public static String GOOGLE_API_BASE_URL	= "http://maps.google.com/maps/api/geocode/json?sensor=true";
	
	/**
	 * Counted in seconds: LocationActivity adds 2 and multiplies by 1000 for its timeout.
	 */
	public static int MAX_WAITING_TIME			= 12;
}
