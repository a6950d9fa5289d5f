/*
 * Robolectric tests of the forecast screen. A map gesture starts TabNavigation, Host.run drives
 * the services and tasks, and each tab's text is compared with what WeatherServer answers for the
 * saved point, fetched again through Utilities.getJSON. Further tests cover the unit and station
 * settings, connection and parse failures, the per-minute request limit, the location menu item
 * and marker, and the SunriseSunset arithmetic.
 */
package com.ixteza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	@Before
	public void newMinute() {
		// The counter is static and outlives each test, so it is zeroed here to give every test a
		// fresh count.
		RateLimit.counter = 0;
	}

	/** Holds a finger on the map until the forecast opens. */
	static TabNavigation longPress(MyMapActivity map, Point point) throws Exception {
		// The finger is held for 1000 ms to make a long press; the tap tests elsewhere hold it for
		// only 10 ms.
		Host.touch(Host.mapView(map), point, 1000);
		return forecast(map);
	}

	static TabNavigation forecast(MyMapActivity map) throws Exception {
		// The activity the gesture started must be TabNavigation. It is then built from that same
		// intent.
		Intent intent = shadowOf(map).getNextStartedActivity();
		assertEquals(TabNavigation.class.getName(), intent.getComponent().getClassName());
		TabNavigation tabs = Robolectric.buildActivity(TabNavigation.class, intent).setup().get();
		// Lets the requests the tabs started run and answer before any text is read.
		Host.run(0);
		return tabs;
	}

	/** Taps the tab and reads what it shows. */
	static String tab(TabNavigation tabs, int index) throws Exception {
		tabs.getSupportActionBar().getTabAt(index).select();
		Host.run(0);
		// Indexed like the tabs: 0 is Current, 1 is Forecast and 2 is Hourly.
		int[] text = { R.id.currentweatherfragment_text, R.id.forecastfragment_text, R.id.hourlyfragment_text };
		return ((TextView) tabs.findViewById(text[index])).getText().toString();
	}

	/** What the stand-in answers for the saved point. */
	static JSONObject answer(String path) throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// saveLat and saveLon are read as numbers scaled by a million. A stored 36165850, for
		// example, becomes 36.16585 in the query.
		String point = Double.valueOf(prefs.getString("saveLat", "0")) / 1E6 + "," + Double.valueOf(prefs.getString("saveLon", "0")) / 1E6;
		return new JSONObject(Utilities.getJSON(new URL(WeatherConditions.BASE + path + point + ".json")));
	}

	@Test
	public void aLongPressOpensTheForecastOfThatPointOnAllThreeTabs() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		// Two different points check that a second press gives a new forecast, because
		// TabNavigation.onCreate clears the static data.
		for (Point point : new Point[] { new Point(100, 150), new Point(250, 300) }) {
			TabNavigation tabs = longPress(map, point);
			String current = tab(tabs, 0);
			JSONObject now = answer("/pws:1/conditions/q/").getJSONObject("current_observation");
			assertTrue(current, current.startsWith(now.getJSONObject("display_location").getString("full") + "\n"));
			assertTrue(current, current.contains("Temperature: " + Math.round(now.getDouble("temp_f")) + "\u00B0F"));
			assertTrue(current, current.matches("(?s).*Sunrise: \\d+:\\d\\d [AP]M\nSunset: \\d+:\\d\\d [AP]M"));

			JSONObject day = answer("/pws:1/bestfct:1/forecast10day/q/").getJSONObject("forecast").getJSONObject("simpleforecast")
					.getJSONArray("forecastday").getJSONObject(0);
			String forecast = tab(tabs, 1);
			assertTrue(forecast, forecast.startsWith(day.getJSONObject("date").getString("weekday_short") + " "));
			assertTrue(forecast, forecast.contains("High " + day.getJSONObject("high").getString("fahrenheit") + "\u00B0F"));
			// Splitting on "Night: " and counting the pieces after the first gives the number of
			// forecast days, which must be ten.
			assertEquals(10, forecast.split("Night: ").length - 1);

			JSONObject hour = answer("/pws:1/bestfct:1/hourly/q/").getJSONArray("hourly_forecast").getJSONObject(0);
			String hourly = tab(tabs, 2);
			assertTrue(hourly, hourly.startsWith(hour.getJSONObject("FCTTIME").getString("civil") + "  "
					+ hour.getJSONObject("temp").getString("english") + "\u00B0F"));
			// Expects twelve hourly blocks, each holding one "Wind ".
			assertEquals(12, hourly.split("Wind ").length - 1);

			// Going back to earlier tabs must show the same text as before.
			assertEquals(current, tab(tabs, 0));
			assertEquals(forecast, tab(tabs, 1));
		}
	}

	@Test
	public void metricUnitsAndAirportDataFollowTheSettings() throws Exception {
		// These settings are written before launch so that the first read of them already sees the
		// new values.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("englishMetricUnitsPref", false)
				.putBoolean("usePwsDataPref", false).commit();
		TabNavigation tabs = longPress(Host.launch(true).get(), new Point(160, 200));
		// pws:0 in the path matches the personal-station setting turned off above.
		JSONObject now = answer("/pws:0/conditions/q/").getJSONObject("current_observation");
		String current = tab(tabs, 0);
		assertTrue(current, current.contains("Station: Airport "));
		assertTrue(current, current.contains("Temperature: " + Math.round(now.getDouble("temp_c")) + "\u00B0C"));
		assertTrue(tab(tabs, 1).contains("\u00B0C  Low "));
	}

	@Test
	public void failedAndUnreadableAnswersShowTheirToasts() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		// With the server stopped, the request cannot connect and the connection error toast
		// shows. The unreadable server then answers 200 with HTML, which gives the parse error
		// toast.
		WeatherServer.stop();
		try {
			longPress(map, new Point(160, 200));
			assertEquals(map.getString(R.string.CONNECTION_ERROR_STR), ShadowToast.getTextOfLatestToast());

			HttpServer garbage = Host.unreadableServer();
			try {
				longPress(map, new Point(160, 200));
				assertEquals(map.getString(R.string.PARSE_ERROR_STR), ShadowToast.getTextOfLatestToast());
			} finally {
				garbage.stop(0);
			}
		} finally {
			// The server is restarted in finally, so a failed assertion still leaves it running
			// for later tests.
			WeatherServer.start();
		}
	}

	@Test
	public void theTwentyFirstRequestInAMinuteIsNotSent() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		for (int i = 0; i < 20; i++)
			assertTrue(MyMapActivity.rateLimit.canRequestData());
		// Twenty calls use up the minute's allowance, so the twenty-first is refused, and so is
		// the forecast's own request below.
		assertFalse(MyMapActivity.rateLimit.canRequestData());

		TabNavigation tabs = longPress(map, new Point(160, 200));
		assertEquals("", tab(tabs, 0));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void theForecastItemAndTheOwnMarkerOpenTheForecastOfTheLocation() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		assertTrue(shadowOf(map).clickMenuItem(R.id.forecast));
		// Without a location fix, the item opens nothing and only shows a warning.
		assertNull(shadowOf(map).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No fix on current location"));

		map.onMyLocationChange(MapScreenTest.location(35.25, -90.5));
		assertTrue(shadowOf(map).clickMenuItem(R.id.forecast));
		// The location 35.25 shows as 35.3, so the heading rounds to one decimal.
		assertTrue(tab(forecast(map), 0).startsWith("Point 35.3,-90.5\n"));

		Marker own = MapScreenTest.ownMarkers().get(0);
		// The tap point comes from the marker's position through the projection, so the touch
		// lands on it.
		Point point = MyMapActivity.mMap.getProjection().toScreenLocation(own.getPosition());
		Host.touch(Host.mapView(map), point, 10);
		assertTrue(tab(forecast(map), 0).startsWith("Point 35.3,-90.5\n"));
	}

	@Test
	public void sunriseAndSunsetFollowTheSolarCalculation() {
		// New York on the June solstice: 5:25 am and 8:31 pm daylight time, 9:25 and 0:31 UTC.
		Date noon = new Date(1782043200000L);
		SunriseSunset sun = new SunriseSunset(40.7128, -74.0060, noon, 0);
		// A three-minute tolerance, 180000 ms, leaves room for the approximations in the formula.
		assertEquals(1782033900000L, sun.getSunrise().getTime(), 180000);
		assertEquals(1782088260000L, sun.getSunset().getTime(), 180000);
		// Polar night at 80 degrees north in December.
		SunriseSunset polar = new SunriseSunset(80, 15, new Date(1797854400000L), 0);
		assertNull(polar.getSunrise());
		assertNull(polar.getSunset());
	}
}
