// Stand-in for the Google Maps Android API v2: an image for a marker or a ground overlay.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	/** The drawable the image comes from, or 0 for an image from a file or a bitmap. */
	public final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** Loads the image; a resource needs the map's context. */
	public Bitmap load(Context context) {
		return resourceId != 0 ? BitmapFactory.decodeResource(context.getResources(), resourceId) : bitmap;
	}
}
