/*
 * Robolectric tests of the map screen's start and lifecycle. They cover the centre and zoom, the
 * title and ad view, the home item and the tap that toggles the bar, saving the camera on pause,
 * the Play dialog when Maps is absent, the location-off dialog and the own-location marker. Every
 * test starts through Host.launch except the location-off one. ownMarkers and location are helpers
 * shared with ForecastTest.
 */
package com.ixteza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	@Test
	public void startOpensTheMapAtTheSavedCentreWithTitleAndAdSlot() throws Exception {
		MyMapActivity activity = Host.launch(true).get();
		assertEquals("Weather Radar", activity.getSupportActionBar().getTitle());
		assertEquals("Storm tracking", activity.getSupportActionBar().getSubtitle());
		CameraPosition camera = MyMapActivity.mMap.getCameraPosition();
		assertEquals(36.16585, camera.target.latitude, 1e-9);
		assertEquals(-86.7726, camera.target.longitude, 1e-9);
		assertEquals(4f, camera.zoom, 0);
		assertNotNull(activity.findViewById(R.id.adView));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void homeMovesTheCameraBackAndATapTogglesTheActionBar() throws Exception {
		MyMapActivity activity = Host.launch(true).get();
		MyMapActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45, -100)));
		// The home item returns to the saved centre even after the camera has moved.
		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		assertEquals(36.16585, MyMapActivity.mMap.getCameraPosition().target.latitude, 1e-9);

		// The test compares against the starting state rather than a fixed value, so it holds
		// whether the bar starts shown or hidden. Two taps must restore that state.
		boolean showing = activity.getSupportActionBar().isShowing();
		Host.touch(Host.mapView(activity), new Point(100, 100), 10);
		assertEquals(!showing, activity.getSupportActionBar().isShowing());
		Host.touch(Host.mapView(activity), new Point(100, 100), 10);
		assertEquals(showing, activity.getSupportActionBar().isShowing());
	}

	@Test
	public void pauseSavesCentreAndZoomForTheNextStart() throws Exception {
		ActivityController<MyMapActivity> first = Host.launch(true);
		MyMapActivity.mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(40.5, -100.25), 6)));
		// The full pause, stop and destroy sequence runs before the second launch, so the second
		// start reads whatever the pause saved.
		first.pause().stop().destroy();
		Host.launch(true);
		CameraPosition camera = MyMapActivity.mMap.getCameraPosition();
		// A tolerance of 1e-5 allows for the centre being stored and read back.
		assertEquals(40.5, camera.target.latitude, 1e-5);
		assertEquals(-100.25, camera.target.longitude, 1e-5);
		assertEquals(6f, camera.zoom, 0);
	}

	@Test
	public void withoutGoogleMapsThePlayDialogOpensAndCancellingItQuits() throws Exception {
		MyMapActivity activity = Host.launch(false).get();
		// When the Maps package is not installed, the map asks CheckGooglePlayDialog for a result.
		Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CheckGooglePlayDialog.class.getName(), check.getComponent().getClassName());
		CheckGooglePlayDialog dialog = Robolectric.buildActivity(CheckGooglePlayDialog.class, check).setup().get();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.play_dialog_message), shadowOf(alert).getMessage());
		// Cancel leaves the RESULT_CANCELED set first in CheckGooglePlayDialog.onCreate, and the
		// dismissal finishes that activity.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.run(0);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
		// The dialog's result is delivered to the map by hand, and the map must then finish.
		shadowOf(activity).receiveResult(check, shadowOf(dialog).getResultCode(), null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withLocationOffTheAlertDialogShows() throws Exception {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// The activity is built directly rather than through Host.launch, which would switch both
		// providers back on.
		ActivityController<MyMapActivity> controller = Robolectric.buildActivity(MyMapActivity.class).setup();
		assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog"));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(controller.get().getString(R.string.dialog_content), shadowOf(alert).getMessage());
	}

	@Test
	public void theOwnLocationMarkerFollowsTheLocation() throws Exception {
		Host.launch(true);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(location(35.0, -90.0));
		// Two fixes in a row must leave a single marker at the latest position, not one marker per
		// fix.
		shadowOf(locationManager).simulateLocation(location(35.5, -90.5));
		Host.run(0);
		List<Marker> markers = ownMarkers();
		assertEquals(1, markers.size());
		assertEquals(new LatLng(35.5, -90.5), markers.get(0).getPosition());
		assertEquals(35.5, MyMapActivity.location.getLatitude(), 0);

		// The static setting is switched off directly, and the next fix then removes the marker.
		PrefsActivity.mLocationIconPref = false;
		shadowOf(locationManager).simulateLocation(location(36.0, -91.0));
		Host.run(0);
		assertTrue(ownMarkers().isEmpty());
	}

	/** The storm markers have an icon, the own-location marker has none. */
	static List<Marker> ownMarkers() {
		List<Marker> own = new ArrayList<Marker>();
		for (Marker marker : MyMapActivity.mMap.getMarkers())
			if (marker.getIcon() == null)
				own.add(marker);
		return own;
	}

	static Location location(double lat, double lon) {
		// Builds a GPS fix with only latitude, longitude and the current time set.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
