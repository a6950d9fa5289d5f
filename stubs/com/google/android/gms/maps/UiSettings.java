// Stand-in for the Google Maps Android API v2: the map's own controls; this map draws none.
package com.google.android.gms.maps;

public final class UiSettings {
	/**
	 * Does nothing here; the real setting shows or hides the my-location button.
	 */
	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
