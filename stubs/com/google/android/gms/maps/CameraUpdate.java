// Stand-in for the Google Maps Android API v2: a change of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * An interface with apply here; the real CameraUpdate is an opaque final class.
 */
public interface CameraUpdate {
	CameraPosition apply(CameraPosition current);
}
