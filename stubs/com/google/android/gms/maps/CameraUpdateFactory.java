// Stand-in for the Google Maps Android API v2: the camera changes the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Offers only two of the real factory's camera updates.
 */
public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return current -> position;
	}

	public static CameraUpdate newLatLng(final LatLng target) {
		return current -> new CameraPosition(target, current.zoom);
	}
}
