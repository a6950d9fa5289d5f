// Stand-in for the Google Maps Android API v2: the app only removes circles, and adds none.
package com.google.android.gms.maps.model;

public final class Circle {
	/**
	 * Does nothing here, while the real call takes the circle off the map.
	 */
	public void remove() {
	}
}
