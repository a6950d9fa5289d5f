// Stand-in for the Google Maps Android API v2: a marker that the map holds, draws and taps.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final MarkerOptions options;
	/** The loaded icon, drawn with its anchor at the position. */
	public final Bitmap image;

	public Marker(GoogleMap map, MarkerOptions options, Bitmap image) {
		this.map = map;
		this.options = options;
		this.image = image;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public float getAnchorU() {
		return options.anchorU;
	}

	public float getAnchorV() {
		return options.anchorV;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void remove() {
		map.remove(this);
	}
}
