/*
 * Robolectric tests of the radar loop and the storm layer. overlays and stormMarkers sort the
 * map's ground overlays by z-index and its markers by icon. The tests check frame size, bounds and
 * rotation, two queued GIFService requests, which storm types the settings let through, the info
 * window of a tapped marker, an unreadable storm answer, and how StormData classifies cells.
 */
package com.ixteza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	/** The radar frames lie under the direction cones, which have z-index 7. */
	static List<GroundOverlay> overlays(boolean cones) {
		List<GroundOverlay> found = new ArrayList<GroundOverlay>();
		// Frames are every ground overlay whose z-index is not 7, and cones are those whose
		// z-index is exactly 7.
		for (GroundOverlay overlay : MyMapActivity.mMap.getGroundOverlays())
			if ((overlay.getZIndex() == 7) == cones)
				found.add(overlay);
		return found;
	}

	static Map<Integer, Marker> stormMarkers() {
		Map<Integer, Marker> markers = new HashMap<Integer, Marker>();
		// Markers are keyed by icon resource id, so two storms sharing an icon would keep only the
		// last one.
		for (Marker marker : MyMapActivity.mMap.getMarkers())
			if (marker.getIcon() != null)
				markers.put(marker.getIcon().resourceId, marker);
		return markers;
	}

	@Test
	public void theRadarLoopShowsOneHiddenOverlayPerFrameInTurn() throws Exception {
		Host.launch(true);
		List<GroundOverlay> frames = overlays(false);
		assertEquals(3, frames.size());
		Projection projection = MyMapActivity.mMap.getProjection();
		// Turns the screen's bottom-left and top-right corners into map coordinates; every frame
		// must cover exactly that visible area.
		LatLng sw = projection.fromScreenLocation(new Point(0, MyMapActivity.mHeight));
		LatLng ne = projection.fromScreenLocation(new Point(MyMapActivity.mWidth, 0));
		for (GroundOverlay frame : frames) {
			assertEquals(sw, frame.getBounds().southwest);
			assertEquals(ne, frame.getBounds().northeast);
			assertEquals(0.3f, frame.getTransparency(), 1e-6);
			assertEquals(MyMapActivity.mWidth, frame.image.getWidth());
			assertEquals(MyMapActivity.mHeight, frame.image.getHeight());
		}
		assertEquals(0, MyMapActivity.context.getCacheDir().list((dir, name) -> name.startsWith("GIF_")).length);

		StringBuilder shown = new StringBuilder();
		// Fifty passes of Host.run(0), each moving the clock 100 ms, record the visible frame
		// index whenever it changes.
		for (int t = 0; t < 50; t++) {
			int visible = 0;
			for (int i = 0; i < 3; i++)
				if (frames.get(i).isVisible()) {
					visible++;
					// A digit is appended only when it differs from the last one, so held frames
					// collapse; for example, 0,0,1,1,2,0 becomes 0120.
					if (shown.length() == 0 || shown.charAt(shown.length() - 1) != '0' + i)
						shown.append(i);
				}
			assertEquals(1, visible);
			Host.run(0);
		}
		// 0120 shows that the loop went through all three frames in order and wrapped back to the
		// first.
		assertTrue(shown.toString(), shown.toString().contains("0120"));
	}

	@Test
	public void twoRadarRequestsQueuedForOneServiceEachGiveTheirOwnFrames() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		map.requestMapData();
		MyMapActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40, -100)));
		map.requestMapData();
		List<Intent> radar = new ArrayList<Intent>();
		// Drains every started service intent and keeps only those for GIFService.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (intent.getComponent().getClassName().equals(GIFService.class.getName()))
				radar.add(intent);
		assertEquals(2, radar.size());
		// One service instance handles the queued intents in turn, as an IntentService does.
		GIFService service = Robolectric.buildIntentService(GIFService.class).create().get();
		service.onHandleIntent(radar.get(0));
		service.onHandleIntent(radar.get(1));
		Host.run(0);
		// The bounds the second request carried, read from its params bundle under BOUNDS.
		LatLngBounds second = ((Bundle) radar.get(1).getParcelableExtra(GIFService.EXTRA_PARAMS)).getParcelable("BOUNDS");
		// Three frames remain, not six, and they carry the second request's bounds, so the later
		// answer replaces the earlier one.
		assertEquals(3, overlays(false).size());
		for (GroundOverlay frame : overlays(false)) {
			assertEquals(second.southwest, frame.getBounds().southwest);
			assertEquals(second.northeast, frame.getBounds().northeast);
		}
		assertEquals(0, MyMapActivity.context.getCacheDir().list((dir, name) -> name.startsWith("GIF_")).length);
	}

	@Test
	public void stormMarkersFollowTheTrackingSettingsAndTheConesTheirSetting() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		Map<Integer, Marker> markers = stormMarkers();
		assertEquals(5, markers.size());
		assertTrue(markers.keySet().containsAll(List.of(R.drawable.stormtriangle, R.drawable.stormsquarered, R.drawable.stormsquareyellow,
				R.drawable.stormdiamond, R.drawable.stormcircle)));
		assertEquals(1, overlays(true).size());

		// The settings are static fields set directly; refresh then redraws under them.
		PrefsActivity.mTrackTornadoPref = false;
		PrefsActivity.mStormTrackingVectorConesPref = false;
		assertTrue(shadowOf(map).clickMenuItem(R.id.refresh));
		Host.run(1500);
		// Tornado tracking off drops only the triangle marker, and cones off removes the z-index 7
		// overlay.
		assertEquals(4, stormMarkers().size());
		assertFalse(stormMarkers().containsKey(R.drawable.stormtriangle));
		assertEquals(0, overlays(true).size());
	}

	@Test
	public void tappingAStormMarkerShowsItsInfoWindow() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		Marker tornado = stormMarkers().get(R.drawable.stormtriangle);
		// The tap lands on the marker's screen location, which opens its info window.
		Host.touch(Host.mapView(map), MyMapActivity.mMap.getProjection().toScreenLocation(tornado.getPosition()), 10);
		assertEquals(tornado.getTitle(), text(map, R.id.tv_Id));
		assertEquals("Tornadic T-Storm", text(map, R.id.tv_stormtype));
		assertEquals(tornado.getPosition().latitude + "\u00B0", text(map, R.id.tv_lat));
		assertEquals("County " + tornado.getTitle() + ", ST", text(map, R.id.tv_location));
		assertEquals("60% Probability", text(map, R.id.tv_severehail));
		assertEquals("10 knots", text(map, R.id.tv_speed));
		assertEquals("30,000 ft", text(map, R.id.tv_echotop));
		assertEquals("200\u00B0", text(map, R.id.tv_direction));
	}

	static String text(MyMapActivity map, int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	@Test
	public void anUnreadableStormAnswerShowsTheJsonErrorAndKeepsTheFrames() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		List<GroundOverlay> frames = overlays(false);
		// From here on every request is answered with HTML, so the storm refresh cannot be parsed.
		HttpServer garbage = Host.unreadableServer();
		try {
			assertTrue(shadowOf(map).clickMenuItem(R.id.refresh));
			Host.run(1500);
			assertEquals(map.getString(R.string.JSON_ERROR_STR), ShadowToast.getTextOfLatestToast());
			// The same overlay objects remain, so the failed refresh left the radar frames in
			// place.
			assertEquals(frames, overlays(false));
		} finally {
			garbage.stop(0);
			WeatherServer.start();
		}
	}

	/**
	 * Returns one storm object as JSON text. Only TVS, MESO, POSH, POH and the latitude vary;
	 * every other field is fixed.
	 */
	static String cell(String tvs, String meso, int posh, int poh, double lat) {
		return "{\"ID\":\"X\",\"RADAR\":\"KXXX\",\"AZ\":\"0\",\"RAN\":\"1\",\"TVS\":\"" + tvs + "\",\"MESO\":\"" + meso + "\",\"POSH\":\"" + posh
				+ "\",\"POH\":\"" + poh + "\",\"MXSIZE\":\"1\",\"VIL\":\"1\",\"DBZM\":\"50\",\"HT\":\"1\",\"TOP_VALUE\":\"30\",\"TOP\":\"30\","
				+ "\"FCTDIR_VALUE\":\"90\",\"FCTSPD\":\"20\",\"slat\":\"" + lat + "\",\"slon\":\"-86.5\",\"radar_x\":\"1\",\"radar_y\":\"1\",\"u\":\"1\","
				+ "\"v\":\"1\",\"STATE\":\"TN\",\"COUNTY\":\"Davidson\",\"CWA\":\"OHX\",\"COUNTRY\":\"US\",\"CITY\":\"Nashville\"}";
	}

	@Test
	public void stormCellsAreClassifiedByTvsThenSevereHailThenHailThenMeso() throws Exception {
		Host.launch(true);
		StormData data = MyMapActivity.stormData;
		// In cell a, TVS wins over everything. In b, POSH 50 gives severe hail even though POH is
		// 90. In c, POSH 49 with POH 50 gives hail. In d, POH 49 falls back to MESO. In e, with no
		// MESO, the cell is a thunderstorm.
		data.parseStormData("{\"STORMS\":{\"a\":" + cell("TVS", "MESO", 90, 90, 36.1) + ",\"b\":" + cell("NONE", "MESO", 50, 90, 36.2) + ",\"c\":"
				+ cell("NONE", "MESO", 49, 50, 36.3) + ",\"d\":" + cell("NONE", "MESO", 49, 49, 36.4) + ",\"e\":" + cell("NONE", "NONE", 0, 0, 36.5) + "}}");
		data.drawStormOverlayItems();
		List<String> types = new ArrayList<String>();
		// The expected list relies on stormList keeping the JSON order, a to e.
		for (Map<String, String> storm : StormData.stormList)
			types.add(storm.get("STORMTYPE"));
		assertEquals(List.of("TORNADO", "SEVEREHAIL", "HAIL", "MESO", "THUNDERSTORM"), types);
		assertEquals(5, stormMarkers().size());
		// findMarker at cell c's position sets mStormType to that storm's type.
		assertTrue(StormData.findMarker(36.3, -86.5));
		assertEquals("HAIL", StormData.mStormType);

		// An object with no STORMS key must empty both the list and the markers.
		data.parseStormData("{\n}");
		data.drawStormOverlayItems();
		assertTrue(StormData.stormList.isEmpty());
		assertTrue(stormMarkers().isEmpty());
	}
}
