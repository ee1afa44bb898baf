/*
 * Holds one geographic position as three mutable fields that the getters and setters read and
 * write directly, while setTo copies all three at once from another place.
 */
package org.gc.ar.reality;

/**
 * A point on the earth: degrees of latitude and longitude, metres of altitude.
 */
public class PhysicalPlace {

	double latitude;
	double longitude;
	double altitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * Copies by value, so later changes to other are not seen here. Other must not be null.
	 */
	public void setTo(PhysicalPlace other) {
		this.latitude = other.latitude;
		this.longitude = other.longitude;
		this.altitude = other.altitude;
	}
}
