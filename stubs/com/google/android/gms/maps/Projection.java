// Stand-in for the Google Maps Android API v2: Web Mercator between screen pixels and LatLng, from the
// camera's target and zoom and the map view's size (a world 256 pixels wide at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Takes no bearing or tilt into account and has no getVisibleRegion, both of which the real
 * projection has.
 */
public final class Projection {
	private final double worldSize, centerX, centerY;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.worldSize = 256 * Math.pow(2, camera.zoom);
		this.centerX = x(camera.target);
		this.centerY = y(camera.target);
		this.width = width;
		this.height = height;
	}

	private double x(LatLng point) {
		return (point.longitude + 180) / 360 * worldSize;
	}

	private double y(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round(x(location) - centerX + width / 2.0), (int) Math.round(y(location) - centerY + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		double x = centerX + point.x - width / 2.0;
		double y = centerY + point.y - height / 2.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
		return new LatLng(latitude, x / worldSize * 360 - 180);
	}
}
