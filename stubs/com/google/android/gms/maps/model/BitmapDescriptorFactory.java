// Stand-in for the Google Maps Android API v2. Like the real one it takes its own copy of a file or a
// bitmap at once, so the caller may delete the file or recycle the bitmap afterwards.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromPath(String absolutePath) {
		return new BitmapDescriptor(0, BitmapFactory.decodeFile(absolutePath));
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(0, image.copy(Bitmap.Config.ARGB_8888, false));
	}
}
