// Stand-in for the Google Maps Android API v2: what a new ground overlay looks like.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
	BitmapDescriptor image;
	LatLngBounds bounds;
	float transparency, zIndex;
	boolean visible = true;

	public BitmapDescriptor getImage() {
		return image;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	/**
	 * Takes any value, where the real call rejects a transparency outside 0 to 1.
	 */
	public GroundOverlayOptions transparency(float transparency) {
		this.transparency = transparency;
		return this;
	}

	public GroundOverlayOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
