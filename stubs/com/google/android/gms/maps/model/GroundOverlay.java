// Stand-in for the Google Maps Android API v2: an image that the map holds and draws over a box.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
	private final GoogleMap map;
	private final GroundOverlayOptions options;
	/** The loaded image, drawn over the bounds. */
	public final Bitmap image;

	public GroundOverlay(GoogleMap map, GroundOverlayOptions options, Bitmap image) {
		this.map = map;
		this.options = options;
		this.image = image;
	}

	public LatLngBounds getBounds() {
		return options.bounds;
	}

	public float getTransparency() {
		return options.transparency;
	}

	public float getZIndex() {
		return options.zIndex;
	}

	public boolean isVisible() {
		return options.visible;
	}

	public void setVisible(boolean visible) {
		options.visible = visible;
		map.invalidate();
	}

	public void remove() {
		map.remove(this);
	}
}
