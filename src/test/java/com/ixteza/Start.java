/*
 * The screenshot is the decor view drawn into an ARGB bitmap of the same size after
 * Host.run(3000). The printed overlays and markers come from the stub map's readback lists, so
 * they are exactly what the app added by then.
 */
package com.ixteza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): launches the map screen, lets it run, writes a PNG of the
 * screen to target/screen.png and prints what the map holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MyMapActivity activity = Host.launch(true).get();
		Host.run(3000);
		View root = activity.getWindow().getDecorView();
		// The decor view must have been laid out by now; a zero width or height makes createBitmap
		// throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Title: " + activity.getSupportActionBar().getTitle() + " / " + activity.getSupportActionBar().getSubtitle());
		System.out.println("Camera: " + MyMapActivity.mMap.getCameraPosition());
		for (GroundOverlay overlay : MyMapActivity.mMap.getGroundOverlays())
			System.out.println("Ground overlay: " + overlay.getBounds() + " transparency " + overlay.getTransparency() + (overlay.isVisible() ? " visible" : " hidden"));
		for (Marker marker : MyMapActivity.mMap.getMarkers())
			System.out.println("Marker: " + marker.getTitle() + " at " + marker.getPosition());
		System.out.println("Screen: target/screen.png");
	}
}
