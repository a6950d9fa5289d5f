// Stand-in for the Google Maps Android API v2: what a new marker looks like.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	float anchorU = 0.5f, anchorV = 1f;
	BitmapDescriptor icon;

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
