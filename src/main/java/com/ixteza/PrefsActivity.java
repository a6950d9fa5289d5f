/*
 * Mirrors the app's stored preferences in public static fields and shows the preference screen
 * that edits them. readData loads every key into its field, using a default when the key is
 * absent, and saveData writes all fields back in one commit. As an activity it loads on create,
 * re-reads after every stored change through a listener registered in onResume, and writes
 * everything back in onPause. The Context constructor is used without the screen: it loads the
 * fields and, after an app version change, stores the defaults of any keys not yet present.
 */
package com.ixteza;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

public class PrefsActivity extends SherlockPreferenceActivity {

	public static final boolean D = false;
	public static final String TAG = "PrefsActivity";

	private SharedPreferences sharedPrefs;
	private OnSharedPreferenceChangeListener listener;

	/**
	 * These stay null until some instance calls readData; the Boolean ones must be loaded before
	 * saveData, which unboxes them.
	 */
	public static String mAnimationFramesPref;
	public static String mAnimationSpeed;
	public static Boolean mStormTrackingVectorConesPref;
	public static String mVersionCodePref;
	public static Boolean mTrafficPref;
	public static Boolean mImageSmoothingPref;
	public static Boolean mEnglishMetricUnitsPref;
	public static Boolean mUsePwsDataPref;
	public static Boolean mGroundClutterPref;
	public static Boolean mRainSnowPref;
	public static Boolean mTrackTornadoPref;
	public static Boolean mTrackMesoPref;
	public static Boolean mTrackThunderstormPref;
	public static Boolean mTrackSevereHailPref;
	public static Boolean mTrackHailPref;
	public static String mNexradPref;
	public static String mTdwrPref;
	public static String mTransparencyPref;
	public static String mGoogleMapTypePref;
    public static Boolean mLocationIconPref;
	public static String mZoomLevelPref;
	public static String mLatPref;
	public static String mLngPref;
	
	public PrefsActivity() {

	}

	/**
	 * Loads the statics from the default SharedPreferences of the given context; sharedPrefs is
	 * set first because readData and saveData both use it.
	 */
	public PrefsActivity(Context context) {
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Stays -1 if the package lookup fails, so the refresh below runs unless -1 was already
		// stored.
		int versionCode = -1;
		
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e1) {
			
		}
		
		// retrieve previous version code
		Integer previousVersionCode;
		try {
			// A missing key yields "0" and an unparsable one falls back to 0; the comparison below
			// unboxes this Integer, so it compares values.
			previousVersionCode = Integer.valueOf(sharedPrefs.getString("versionCodePref", "0"));
		} catch (NumberFormatException e) {
			previousVersionCode = 0;
		}

		// is the current app version different then the prev version from prefs?
		if (previousVersionCode != versionCode) {
			// save the current versionCode in prefs
			SharedPreferences.Editor spe = sharedPrefs.edit();
			// Example: stored "12" and installed 13 give 12 != 13, so "13" is stored here before
			// the fields are refreshed.
			mVersionCodePref = Integer.toString(versionCode);
			spe.putString("versionCodePref", mVersionCodePref);
			spe.commit();
			
			// fill constants with newer default values
			readData();
			// readData keeps stored values and takes defaults only for absent keys, and saveData
			// then persists them all, so new keys get written once per version change.
			saveData();	
		}

		// Runs on every construction, so the fields reflect storage even when the version matched.
		readData();

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	protected void onDestroy() {

		// Removes the listener created in onResume; sharedPrefs was set in onCreate, so it is
		// non-null here.
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener);
		
		super.onDestroy();
	}

	@Override
	protected synchronized void onPause() {

		// Writes back the fields that the change listener kept in step with the preference screen,
		// so storage and statics agree when the screen leaves the foreground.
		saveData();
		
		super.onPause();
	}

	/**
	 * Each key and default here must match a key in saveData, or a value written there is never
	 * read back into its field.
	 */
	private synchronized void readData() {

		mVersionCodePref = sharedPrefs.getString("versionCodePref","0");
		
		mTrafficPref = sharedPrefs.getBoolean("trafficPref",false);
		
		mImageSmoothingPref = sharedPrefs.getBoolean("imageSmoothingPref",true);
		
		mEnglishMetricUnitsPref = sharedPrefs.getBoolean("englishMetricUnitsPref",true);
		
		mUsePwsDataPref = sharedPrefs.getBoolean("usePwsDataPref",true);
		
		mGroundClutterPref = sharedPrefs.getBoolean("groundClutterPref",false);
		
		mRainSnowPref = sharedPrefs.getBoolean("rainSnowPref",true);
		
		mTrackTornadoPref = sharedPrefs.getBoolean("trackTornadoPref",true);
		
		mTrackMesoPref = sharedPrefs.getBoolean("trackMesoPref",true);
		
		mTrackThunderstormPref = sharedPrefs.getBoolean("trackThunderstormPref",true);
		
		mTrackSevereHailPref = sharedPrefs.getBoolean("trackSevereHailPref",true);
		
		mTrackHailPref = sharedPrefs.getBoolean("trackHailPref",true);
		
		mNexradPref = sharedPrefs.getString("nexradPref","N0R");
		
		mTdwrPref = sharedPrefs.getString("tdwrPref","off");
		
		mTransparencyPref = sharedPrefs.getString("transparencyPref","30");
		
		mAnimationFramesPref = sharedPrefs.getString("animationFramesPref","3");

		mAnimationSpeed = sharedPrefs.getString("AnimationSpeed","300");
		
		mStormTrackingVectorConesPref = sharedPrefs.getBoolean("trackingvectorcone",true);
		
		mZoomLevelPref = sharedPrefs.getString("zoomLevelPref","4");
		
		mLatPref = sharedPrefs.getString("latPref","36165850");
		
		mLngPref = sharedPrefs.getString("lngPref","-86772600");
		
		mGoogleMapTypePref = sharedPrefs.getString("googlemaptype", "NORMAL");
        mLocationIconPref = sharedPrefs.getBoolean("locationIconPref",true);
	}

	/**
	 * Writes every field, not only changed ones, in a single synchronous commit; a null Boolean
	 * field throws on unboxing, so readData must have run in this process first.
	 */
	private synchronized void saveData() {
		SharedPreferences.Editor spe = sharedPrefs.edit();
		
		spe.putString("versionCodePref", mVersionCodePref);
		
		spe.putBoolean("trafficPref", mTrafficPref);
		
		spe.putBoolean("imageSmoothingPref", mImageSmoothingPref);
		
		spe.putBoolean("englishMetricUnitsPref", mEnglishMetricUnitsPref);
		
		spe.putBoolean("usePwsDataPref", mUsePwsDataPref);
		
		spe.putBoolean("groundClutterPref", mGroundClutterPref);
		
		spe.putBoolean("rainSnowPref", mRainSnowPref);
		
		spe.putBoolean("trackTornadoPref", mTrackTornadoPref);
		
		spe.putBoolean("trackMesoPref", mTrackMesoPref);
		
		spe.putBoolean("trackThunderstormPref", mTrackThunderstormPref);
		
		spe.putBoolean("trackSevereHailPref", mTrackSevereHailPref);
		
		spe.putBoolean("trackHailPref", mTrackHailPref);
		
		spe.putString("nexradPref", mNexradPref);
		
		spe.putString("tdwrPref", mTdwrPref);
		
		spe.putString("transparencyPref", mTransparencyPref);
		
		spe.putString("animationFramesPref", mAnimationFramesPref);

		spe.putString("AnimationSpeed", mAnimationSpeed);

		spe.putBoolean("trackingvectorcone", mStormTrackingVectorConesPref);

		spe.putString("zoomLevelPref", mZoomLevelPref);
		
		spe.putString("latPref", mLatPref);

		spe.putString("lngPref", mLngPref);

		spe.putString("googlemaptype", mGoogleMapTypePref);

        spe.putBoolean("locationIconPref", mLocationIconPref);
		spe.commit();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the Sherlock action bar used below exists when
		// the window is built.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The fields may be unset (a new process) or older than storage (the map saves its centre
		// on pause), and onPause writes them all back.
		readData();

		setContentView(R.layout.prefs_activity);

		getSupportActionBar().setTitle(R.string.Title);
		getSupportActionBar().setSubtitle(R.string.Subtitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		addPreferencesFromResource(R.xml.prefs_free);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Returns true for home, terms, about and refresh, where refresh does nothing; any other
		// id goes to the superclass.
		switch (item.getItemId()) {

		case android.R.id.home:
			// This is called when the Home (Up) button is pressed in the action
			// bar.
			// Create a simple intent that starts the mapActivity
			Intent intent = new Intent(this, MyMapActivity.class);
			startActivity(intent);
			break;

		case R.id.terms: {

			// launch the new intent for the terms activity
			Intent termsActivityIntent = new Intent(this, TermsActivity.class);
			startActivity(termsActivityIntent);

			break;
		}

		case R.id.refresh:
			// the settings menu does not have a refresh option in the menu
			break;

		case R.id.about: {

			// launch the new intent for the about activity
			Intent aboutActivityIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutActivityIntent);

			break;
		}

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected synchronized void onResume() {

		super.onResume();

		// Re-reads all fields whenever any key changes, whichever key it is, so the statics follow
		// edits made on the screen.
		listener = new OnSharedPreferenceChangeListener() {

			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {

				readData();

			}
		};

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// The listener is kept in a field because SharedPreferences does not hold a strong
		// reference to its listeners.
		sharedPrefs.registerOnSharedPreferenceChangeListener(listener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		// Inflates the settings menu whose terms, about and refresh items are handled in
		// onOptionsItemSelected.
		inflater.inflate(R.menu.settings_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}
	
}
