/*
 * Drives the app's screens through their menus under Robolectric: each step clicks a menu item,
 * checks that the started intent names the expected screen class and builds that screen from the
 * intent. The tests check that a settings change reaches PrefsActivity's static fields and stays
 * there, and that the map's centre survives a settings screen even after those statics are nulled.
 * They also check that about and terms show their text in a custom font and share a JPEG
 * screenshot through a content URI.
 */
package com.ixteza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Fails unless the click is handled and starts the given class, then runs the new screen
	 * through setup with that same intent, so its extras reach it.
	 */
	static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) {
		assertTrue(shadowOf(from).clickMenuItem(menuItem));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void settingsListEveryPreferenceAndKeepAChange() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(map);
		// The nexrad default must already be stored once the map screen has started, before
		// settings is ever opened.
		assertEquals("N0R", prefs.getString("nexradPref", null));
		PrefsActivity settings = open(map, R.id.settings, PrefsActivity.class);
		// The key is the failure message, so a missing preference is named.
		for (String key : new String[] { "trafficPref", "imageSmoothingPref", "englishMetricUnitsPref", "usePwsDataPref", "groundClutterPref",
				"rainSnowPref", "trackTornadoPref", "trackMesoPref", "trackThunderstormPref", "trackSevereHailPref", "trackHailPref",
				"trackingvectorcone", "locationIconPref", "nexradPref", "tdwrPref", "transparencyPref", "animationFramesPref", "AnimationSpeed",
				"googlemaptype" })
			assertNotNull(key, settings.findPreference(key));

		// Clicks the traffic row, found by identity in the adapter, as a user would; the click
		// toggles the box, so traffic must start unchecked for the assert below to hold.
		CheckBoxPreference traffic = (CheckBoxPreference) settings.findPreference("trafficPref");
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == traffic)
				shadowOf(list).performItemClick(i);
		((ListPreference) settings.findPreference("nexradPref")).setValue("NCR");
		assertTrue(PrefsActivity.mTrafficPref);
		assertEquals("NCR", PrefsActivity.mNexradPref);
		settings.finish();
		Host.run(0);
		// A PrefsActivity built from the map context after settings has finished must still report
		// both changed values.
		new PrefsActivity(map);
		assertTrue(PrefsActivity.mTrafficPref);
		assertEquals("NCR", PrefsActivity.mNexradPref);

		// open asserts that each item is handled; home leads back to the map screen.
		open(settings, R.id.terms, TermsActivity.class);
		open(settings, R.id.about, AboutActivity.class);
		open(settings, android.R.id.home, MyMapActivity.class);
	}

	@Test
	public void settingsKeepTheCentreTheMapSavedAlsoWhenRestoredInANewProcess() throws Exception {
		ActivityController<MyMapActivity> map = Host.launch(true);
		// Moves the stub map to a known centre, then pauses and stops the map screen as leaving it
		// would.
		MyMapActivity.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(40.5, -100.25)));
		map.pause().stop();
		Robolectric.buildActivity(PrefsActivity.class).setup().pause().stop().destroy();
		// A new process restored straight into the settings screen has none of the fields set.
		for (Field field : PrefsActivity.class.getDeclaredFields())
			if (field.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC))
				field.set(null, null);
		Robolectric.buildActivity(PrefsActivity.class).setup().pause().stop().destroy();
		Host.launch(true);
		// A fresh map screen must return to that centre within 1e-5 degrees.
		assertEquals(40.5, MyMapActivity.mMap.getCameraPosition().target.latitude, 1e-5);
		assertEquals(-100.25, MyMapActivity.mMap.getCameraPosition().target.longitude, 1e-5);
	}

	@Test
	public void aboutAndTermsShowTheirTextsInTheFontAndShareAScreenshot() throws Exception {
		MyMapActivity map = Host.launch(true).get();
		// Registers one fake app for image shares, so the share list has a single entry for share
		// to pick.
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "org.example.share";
		target.activityInfo.name = "org.example.share.Share";
		target.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		target.activityInfo.applicationInfo.packageName = "org.example.share";
		shadowOf(map.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);

		AboutActivity about = open(map, R.id.about, AboutActivity.class);
		TextView text = (TextView) about.findViewById(R.id.abouttext);
		assertEquals(about.getString(R.string.abouttext), text.getText().toString());
		// Any face but the default shows that the screen set its own font.
		assertNotEquals(Typeface.DEFAULT, text.getTypeface());
		share(about);

		TermsActivity terms = open(about, R.id.terms, TermsActivity.class);
		text = (TextView) terms.findViewById(R.id.terms);
		assertEquals(terms.getString(R.string.terms), text.getText().toString());
		assertNotEquals(Typeface.DEFAULT, text.getTypeface());
		share(terms);
	}

	/** Picks the share target as a user does: its button once it has been used, else from the list. */
	static void share(Activity screen) throws Exception {
		// Old shots are removed so the exists check below can't pass on a file left by an earlier
		// share.
		for (File old : screen.getCacheDir().listFiles()) {
			if (old.getName().endsWith(".jpg")) {
				old.delete();
			}
		}
		Host.run(0);
		View lastUsed = screen.findViewById(com.actionbarsherlock.R.id.abs__default_activity_button);
		// In the test above, the about share goes through the list and leaves the target used, so
		// the terms share can take the button.
		if (lastUsed.isShown()) {
			lastUsed.performClick();
		} else {
			screen.findViewById(com.actionbarsherlock.R.id.abs__expand_activities_button).performClick();
			Host.run(0);
			// Row 0 of the newest popup's list is the one target the test registered.
			shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(0);
		}
		Intent shared = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		// The receiving app reads the shot through the app's provider, with the grant the intent gives.
		Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The URI's last segment must name a file in this screen's cache, the shot just written.
		assertTrue(new File(screen.getCacheDir(), uri.getLastPathSegment()).exists());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read through the provider, which is enough to check the type and that
		// the shot spans the window's width.
		options.inJustDecodeBounds = true;
		try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		}
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(screen.getWindow().getDecorView().getWidth(), options.outWidth);
	}

	@Test
	public void myDialogShowsItsMessage() {
		MyDialog dialog = Robolectric.buildActivity(MyDialog.class).setup().get();
		assertEquals(dialog.getString(R.string.dialog_content), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
	}
}
