package com.ixteza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * This is the map screen. It fetches radar images and storm data for the visible area, animates
 * the frames as ground overlays and opens forecasts for tapped points.
 */
public class MyMapActivity extends SherlockFragmentActivity implements GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationChangeListener,
		GoogleMap.OnMarkerClickListener {

	// Tag for LogCat
	private static final String TAG = "MyMapActivity";

	public static final boolean P_VERSION = false;

	private static final int CHECK_GOOGLE_PLAY_DIALOG_INTENT = 999;

	public static final int CONNECTION_TIMEOUT_VALUE = 30000;

	public static GoogleMap mMap;

	/**
	 * This delay, in milliseconds, applies after camera movement or the refresh action before new
	 * data is requested.
	 */
	private static final int MOVEMENTDELAY = 1300;

	public static double SCALE_FACTOR_CONES = 1.0;
	public static double SCALE_FACTOR_CLOUDS = 1.0;

	public static Context context;

	public static StormData stormData;

	/**
	 * These five slots hold the radar frames. A null slot marks a frame that is not yet loaded.
	 */
	public final static GroundOverlay[] mGroundOverlay = new GroundOverlay[5];

	public static RateLimit rateLimit = new RateLimit();

	public static int mWidth = 0;
	public static int mHeight = 0;

	/**
	 * This index of the current animation frame is static and is shared by every instance of the
	 * activity.
	 */
	private static int currentFrame = 0;

	public static Location location;

	private GIFResponderFragment gifResponder;
	private StormsResponderFragment stormsResponder;

	// *** BEGIN FLAGS ***************************************

	// Debug flag
	private static final boolean D = false;

	public static boolean debugMode;

	// ********** End Debug Flags *********************************

	private static LatLng mLatLng;

	// A Handler allows you to send and process Message and Runnable objects
	// associated with a thread's MessageQueue.
	// Each Handler instance is associated with a single thread and that
	// thread's message queue.
	// When you create a new Handler, it is bound to the thread / message queue
	// of the thread that is creating it.
	private final Handler uiHandler = new Handler();

	// Google Ad Mob Ad View
	private AdView adView;

	// The AdMob Ad Unit ID you entered when creating a new ad.
	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	// Interstitial Ad
	private static InterstitialAd interstitialAd;

	// A request for a interstitial ad from AdMob.
	private AdRequest adRequestInterstitial;

	public static void displayInterstitial() {
		// If Ads are loaded, show Interstitial at the appropriate time
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			int min = 1;
			int max = 100;
			Random r = new Random();
			int randomNum = r.nextInt(max - min + 1) + min;
			if (randomNum <= 100)
				interstitialAd.show();
		}
	}

	private Marker myLocationMarker = null;

	/**
	 * Runs when downloaded data is ready. It stops the spinner, hides the action bar 1.5 s later
	 * and restarts the frame animation from the current index.
	 */
	public void onResult() {
		setSupportProgressBarIndeterminateVisibility(false);
		uiHandler.removeCallbacks(hideActionBar);
		uiHandler.postDelayed(hideActionBar, 1500);
		uiHandler.removeCallbacks(animateOverlays);
		uiHandler.post(animateOverlays);
	}

	/** Debugging tag for logging */
	private static final String LOG_TAG = "InterstitialSample";

	/**
	 * Codes not listed here give an empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Detect if my app is running in "Debug" mode:
		debugMode = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

		// BugSense only if we're not debugging
		if (!debugMode) {
			BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		}

		EasyTracker.getInstance().setContext(this);

		// Set scaling factors for emphasis of cones and clouds based on the SDK
		// version
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// Older devices draw cones and clouds at 85% scale. This factor also scales the radar
		// image size requested in requestMapData.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			SCALE_FACTOR_CONES = 1.0;
			SCALE_FACTOR_CLOUDS = 1.0;
		} else {
			// Do something for older versions
			SCALE_FACTOR_CONES = 0.85;
			SCALE_FACTOR_CLOUDS = 0.85;
		}

		// Initialize Preferences when starting Tempest!
		new PrefsActivity(this);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Check to see if we have retained the worker fragment.
		stormsResponder = (StormsResponderFragment) fm.findFragmentByTag("StormsResponderFragment");
		// If not retained (or first time running), we need to create it.
		if (stormsResponder == null) {
			stormsResponder = new StormsResponderFragment();
			ft.add(stormsResponder, "StormsResponderFragment");
		}
		gifResponder = (GIFResponderFragment) fm.findFragmentByTag("GIFResponderFragment");
		// If not retained (or first time running), we need to create it.
		if (gifResponder == null) {
			gifResponder = new GIFResponderFragment();
			ft.add(gifResponder, "GIFResponderFragment");
		}
		// commit() is asynchronous, so the added fragments are attached later, not at this point.
		ft.commit();

		checkForNeededPrograms();

		disableConnectionReuseIfNecessary();

		// create Context
		context = getApplicationContext();

		// Holo Dark Theme
		setTheme(R.style.Theme_Sherlock);

		// Let the action bar overlay the map
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		// Let's have a progress circle while loading Radar data
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// The window features requested above must come before setContentView, because Android
		// rejects feature requests once content is set.
		setContentView(R.layout.main_activity_1);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));

		// Get the map
		SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapFragment));

		// Banner ad view
		adView = (AdView) findViewById(R.id.adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// Setup map before we do anything ...
		mMap = null;
		// mMap is static and may still hold the map of an earlier instance. It is cleared above so
		// that this call fetches the map from this activity's own fragment.
		setUpMapIfNeeded();

		// Set Title and SubTitle
		getSupportActionBar().setTitle(R.string.Title);
		getSupportActionBar().setSubtitle(R.string.Subtitle);

		// Always show our action bar at startup
		getSupportActionBar().show();

		setSupportProgressBarIndeterminateVisibility(false);

		// Check if GPS/network location services and a data connection are
		// available; if not, show an alert dialog
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// getting GPS status
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// getting network status
		boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if ((!isGPSEnabled && !isNetworkEnabled) || !Connectivity.isConnected(this)) {
			// no network provider is enabled
			// Show settings alert dialog
			showDialog();
		}

		MyMapActivity.stormData = new StormData(context);

		// Creating an empty criteria object
		Criteria criteria = new Criteria();

		// Getting the name of the provider that meets the criteria
		String provider = locationManager.getBestProvider(criteria, false);

		// This can be null when no provider has a cached fix. The forecast menu action checks for
		// that case.
		location = locationManager.getLastKnownLocation(provider);

		// The saved position is stored as integer microdegrees in a string, e.g. "40712800"
		// becomes 40.7128. A string that is not an integer makes Long.parseLong throw here.
		double saveLatitude = Long.parseLong(PrefsActivity.mLatPref) * 1E-6;
		double saveLongitude = Long.parseLong(PrefsActivity.mLngPref) * 1E-6;
		mLatLng = new LatLng(saveLatitude, saveLongitude);

		CameraPosition cameraPosition = new CameraPosition.Builder().target(mLatLng).zoom(Float.valueOf(PrefsActivity.mZoomLevelPref)).build();

		// mMap is null when the map could not be obtained, and then all map setup below is
		// skipped.
		if (mMap != null) {
			mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
				// Use default InfoWindow frame
				@Override
				public View getInfoWindow(Marker arg0) {
					return null;
				}

				// Defines the contents of the InfoWindow
				@Override
				public View getInfoContents(Marker marker) {
					// Getting view from the layout file
					View v = getLayoutInflater().inflate(R.layout.custominfo, null);

					LatLng latLng = marker.getPosition();

					// The marker position is rounded to 6 decimals before lookup. findMarker fills
					// the static StormData fields that the views below read.
					double tempLat = round(latLng.latitude, 6);
					double tempLng = round(latLng.longitude, 6);

					StormData.findMarker(tempLat, tempLng);

					TextView tvId = null;
					if (v != null)
						tvId = (TextView) v.findViewById(R.id.tv_Id);
					TextView tvLat = null;
					if (v != null)
						tvLat = (TextView) v.findViewById(R.id.tv_lat);
					TextView tvLng = null;
					if (v != null)
						tvLng = (TextView) v.findViewById(R.id.tv_lng);
					TextView tvstormtype = null;
					if (v != null)
						tvstormtype = (TextView) v.findViewById(R.id.tv_stormtype);

					TextView tvlocation = null;
					if (v != null)
						tvlocation = (TextView) v.findViewById(R.id.tv_location);
					TextView tvreflectivity = null;
					if (v != null)
						tvreflectivity = (TextView) v.findViewById(R.id.tv_reflectivity);
					TextView tvseverehail = null;
					if (v != null)
						tvseverehail = (TextView) v.findViewById(R.id.tv_severehail);
					TextView tvhail = null;
					if (v != null)
						tvhail = (TextView) v.findViewById(R.id.tv_hail);
					TextView tvspeed = null;
					if (v != null)
						tvspeed = (TextView) v.findViewById(R.id.tv_speed);
					TextView tvmaxhailsize = null;
					if (v != null)
						tvmaxhailsize = (TextView) v.findViewById(R.id.tv_maxhailsize);
					TextView tvechotop = null;
					if (v != null)
						tvechotop = (TextView) v.findViewById(R.id.tv_echotop);
					TextView tvverticalliquid = null;
					if (v != null)
						tvverticalliquid = (TextView) v.findViewById(R.id.tv_verticalliquid);
					TextView tvdirection = null;
					if (v != null)
						tvdirection = (TextView) v.findViewById(R.id.tv_direction);
					TextView tvradarsite = null;
					if (v != null)
						tvradarsite = (TextView) v.findViewById(R.id.tv_radarsite);

					String STORMTYPE = "";
					// mStormType must be non-null here. A type that matches none of these strings
					// leaves the storm type text empty.
					if (StormData.mStormType.equals(getString(R.string.MyMapActivity_Tornado_String))) {
						STORMTYPE = "Tornadic T-Storm";
					} else if (StormData.mStormType.equals(getString(R.string.MyMapActivity_Meso_String))) {
						STORMTYPE = "Rotating T-Storm";
					} else if (StormData.mStormType.equals(getString(R.string.MyMapActivity_Thunderstorm_String))) {
						STORMTYPE = "T-Storm";
					} else if (StormData.mStormType.equals(getString(R.string.MyMapActivity_Severehail_String))) {
						STORMTYPE = "Severe Hailstorm";
					} else if (StormData.mStormType.equals(getString(R.string.MyMapActivity_Hail_String))) {
						STORMTYPE = "Hailstorm";
					}

					// Setting the title
					if (tvId != null)
						tvId.setText(StormData.mId);
					if (tvLat != null)
						tvLat.setText(StormData.mSlat);
					if (tvLng != null)
						tvLng.setText(StormData.mSlon);

					if (tvlocation != null)
						tvlocation.setText(StormData.mCounty + ", " + StormData.mState);
					if (tvstormtype != null)
						tvstormtype.setText(STORMTYPE);
					if (tvreflectivity != null)
						tvreflectivity.setText(StormData.mDbzm);
					if (tvseverehail != null)
						tvseverehail.setText(StormData.mPosh);
					if (tvhail != null)
						tvhail.setText(StormData.mPoh);
					if (tvspeed != null)
						tvspeed.setText(StormData.mFctspd + " knots");
					if (tvmaxhailsize != null)
						tvmaxhailsize.setText(StormData.mMxSize);
					if (tvechotop != null)
						tvechotop.setText(StormData.mTopValue);
					if (tvverticalliquid != null)
						tvverticalliquid.setText(StormData.mVil);
					if (tvdirection != null)
						tvdirection.setText(StormData.mFctdirValue);
					if (tvradarsite != null)
						tvradarsite.setText(StormData.mRadar);

					// Returning the view containing InfoWindow contents
					return v;
				}
			});

			View locControls = mapFragment.getView().findViewById(2);

			// The layout rules and margins are changed only when this view exists and sits in a
			// RelativeLayout; otherwise the layout stays as it is.
			if (locControls != null && locControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				// ZoomControl is inside of RelativeLayout
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locControls.getLayoutParams();

				if (params != null) {
					// Align it to - parent top|right
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}

				// Using 10dp margin to avoid collision with the top left Action
				// Bar buttons
				final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

				// Using 50dp margin to avoid collision with the bottom right
				// legend view
				final int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

				// Setting margins to the button: 10dp left/right, 50dp top/bottom
				if (params != null)
					params.setMargins(margin, margin2, margin, margin2);
			}
		}
	} // end onCreate

	// ****** BEGIN ***** Sample Alert Dialog (Settings)

	void showDialog() {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction.

		DialogFragment newFragment = MyAlertDialogFragment.newInstance(R.string.alert_dialog_title);
		newFragment.show(getSupportFragmentManager(), "dialog");

	}

	public static class MyAlertDialogFragment extends SherlockDialogFragment {

		public static MyAlertDialogFragment newInstance(int title) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putInt("title", title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The title comes from the arguments Bundle rather than a field, so it survives when
			// the system recreates the fragment.
			int title = getArguments().getInt("title");

			return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.alert_dialog_icon).setTitle(title).setMessage(R.string.dialog_content)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						// The cast requires that this dialog is only shown from MyMapActivity.
						public void onClick(DialogInterface dialog, int whichButton) {
							((MyMapActivity) getActivity()).doPositiveClick();
						}
					}).create();
		}
	}

	public void doPositiveClick() {
	}

	// ***** END ***** Sample Alert Dialog (Settings)

	public boolean isGoogleMapsInstalled() {
		try {
			// The Maps app counts as installed if the package manager knows its package name.
			// NameNotFoundException means it is absent.
			getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void checkForNeededPrograms() {
		int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		// The download dialog is also shown when Play Services is available but the Maps app is
		// missing.
		if (isAvailable != ConnectionResult.SUCCESS || !isGoogleMapsInstalled()) {
			// If not available, show a Dialog to download it:
			Intent intent = new Intent(this, CheckGooglePlayDialog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, CHECK_GOOGLE_PLAY_DIALOG_INTENT);
		}

	}

	/*
	 * Quit if the Google Play dialog was canceled, otherwise restart.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceling the check dialog closes the app. Any other result restarts this activity with
		// its original intent so that setup runs again.
		if (requestCode == CHECK_GOOGLE_PLAY_DIALOG_INTENT) {
			if (resultCode == RESULT_CANCELED) {
				finish();
				return;
			}

			// If the activity isn't finished, then it must have been
			// successfull. Then restart the activity to continue.
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapFragment));

			// The measured map size is captured here for requestMapData and the scaled image size.
			mWidth = mapFragment.getView().getMeasuredWidth();
			mHeight = mapFragment.getView().getMeasuredHeight();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	private static double round(double d, int decimalPlace) {
		// BigDecimal(double) takes the exact binary value, so a decimal that looks like an exact
		// half may round either way.
		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Sets up the map if it is possible to do so and the map has not already
	 * been instantiated. {@link #setUpMap()} is only called when
	 * {@link #mMap} is not null.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// getMap() returns null when the map is not ready. In that case setUpMap is skipped
			// and is retried on the next resume.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapFragment)).getMap();

			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Registers the map listeners and enables the my-location layer.
	 * <p>
	 * This should only be called when we are sure that {@link #mMap}
	 * is not null.
	 */
	private void setUpMap() {

		mMap.setOnMapLongClickListener(this);

		mMap.setOnMapClickListener(this);

		mMap.setOnCameraChangeListener(this);

		mMap.setOnMyLocationChangeListener(this);

		mMap.setOnMarkerClickListener(this);

		// UI Settings Interface (my location button)
		UiSettings mUiSettings = mMap.getUiSettings();

		mUiSettings.setMyLocationButtonEnabled(true);

		// Location of user...
		mMap.setMyLocationEnabled(true);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		// The action bar hides again once the menu panel closes, so the map stays uncovered.
		getSupportActionBar().hide();
		super.onPanelClosed(featureId, menu);
	}

	private void disableConnectionReuseIfNecessary() {
		// Work around pre-Froyo bugs in HTTP connection reuse.
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			// Setting this property turns off HTTP keep-alive for the whole process, not only for
			// this activity.
			System.setProperty("http.keepAlive", "false");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; move the map back to the saved
			// position
			mMap.animateCamera(CameraUpdateFactory.newLatLng(mLatLng));
			return true;

		case R.id.terms:
			Intent termsActivityIntent = new Intent(this, TermsActivity.class);
			startActivity(termsActivityIntent);
			return true;

		case R.id.refresh:
			// Both runnables are delayed by MOVEMENTDELAY. Removing them first prevents duplicate
			// queued refreshes.
			uiHandler.removeCallbacks(refreshMapPosition);
			uiHandler.removeCallbacks(animateOverlays);

			uiHandler.postDelayed(refreshMapPosition, MOVEMENTDELAY);
			uiHandler.postDelayed(animateOverlays, MOVEMENTDELAY);
			return true;

		case R.id.forecast:
			if (location != null) {
				// Send latitude and longitude values to forecast intent
				long lat = (long) (location.getLatitude() * 1E6);
				long lng = (long) (location.getLongitude() * 1E6);

				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

				// Save user preferences ({mLat and mLon} to be placed into the
				// Forecast.java global variables)
				SharedPreferences.Editor editor = sharedPrefs.edit();

				// Store values between instances of here (MyMapActivity) and
				// other activities (ForecastActivity, HourlyForecastActivity,
				// HistoryActivity)
				editor.putString("saveLat", Long.toString(lat));
				editor.putString("saveLon", Long.toString(lng));

				// Commit to storage
				editor.commit();

				Intent forecastIntent = new Intent(MyMapActivity.this, TabNavigation.class);
				startActivity(forecastIntent);

			} else {
				Toast.makeText(context, "No fix on current location, long press on a map location to get weather forecast data.", Toast.LENGTH_LONG)
						.show();
			}

			return true;

		case R.id.settings:
			Intent prefIntent = new Intent(this, PrefsActivity.class);
			startActivity(prefIntent);
			return true;

		case R.id.about:
			Intent aboutActivityIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutActivityIntent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);

		// The interstitial is created here and loaded in onResume, which always runs after
		// onStart, so it is not null there.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "onAdLoaded");
			}

			/**
			 * Gets called when an ad request failed.
			 */
			@Override
			public void onAdFailedToLoad(int errorCode) {
				String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));

				Log.d(LOG_TAG, message);

			}
		});

		adRequestInterstitial = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);

		// Stopping the queued runnables keeps refresh and animation from running while the
		// activity is not visible.
		uiHandler.removeCallbacks(animateOverlays);
		uiHandler.removeCallbacks(refreshMapPosition);
	}

	@Override
	protected void onPause() {
		// Call the 'pause' method
		adView.pause();

		super.onPause();

		if (mMap != null) {

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			// Mapfragment object to calculate saved screen location
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.MapFragment);

			// Get the map projection
			Projection projection = mMap.getProjection();

			// The center is taken from the fragment's measured size so that the saved position
			// matches what is on screen.
			LatLng centerLatLng = projection.fromScreenLocation(new Point(mapFragment.getView().getMeasuredWidth() / 2, mapFragment.getView()
					.getMeasuredHeight() / 2));

			// Save the map center and zoom level for the next start
			long lat = (long) (centerLatLng.latitude * 1E6);
			long lng = (long) (centerLatLng.longitude * 1E6);

			Log.d(TAG, "Latitude saved :" + lat);
			Log.d(TAG, "Longnitude saved:" + lng);

			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("zoomLevelPref", Float.valueOf(mMap.getCameraPosition().zoom).toString());
			editor.putString("latPref", String.valueOf(lat));
			editor.putString("lngPref", String.valueOf(lng));
			editor.commit();

			// The location layer is turned off while paused and turned back on in onResume.
			mMap.setMyLocationEnabled(false);
		}

		// Stop listening for animate runnable!
		uiHandler.removeCallbacks(animateOverlays);
		uiHandler.removeCallbacks(refreshMapPosition);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Call the 'resume' method
		adView.resume();

		// Request an interstitial
		interstitialAd.loadAd(adRequestInterstitial);

		// The check repeats on every resume, so returning from the Play Store is checked again.
		checkForNeededPrograms();

		setUpMapIfNeeded();

		if (mMap != null) {
			// Start showing user location
			mMap.setMyLocationEnabled(true);
		}

		// Make sure you don't already have the same call in the message queue
		uiHandler.removeCallbacks(animateOverlays);
		uiHandler.removeCallbacks(refreshMapPosition);

		// Resume Map Data Requests ...
		uiHandler.post(refreshMapPosition);
		uiHandler.post(animateOverlays);

	}

	public void requestMapData() {

		// Without a map (see setUpMapIfNeeded) there is no area to request; a later resume retries.
		if (mMap == null) {
			return;
		}

		// Enable Progress Indeterminate Spinner in Action Bar
		setSupportProgressBarIndeterminateVisibility(true);

		// Get the map projection
		Projection projection = mMap.getProjection();
		// Screen y grows downward, so (0, mHeight) is the south-west corner and (mWidth, 0) the
		// north-east. mWidth and mHeight are zero until the first window focus, which gives a
		// zero-size area.
		LatLng swCorner = projection.fromScreenLocation(new Point(0, mHeight));
		LatLng neCorner = projection.fromScreenLocation(new Point(mWidth, 0));
		LatLngBounds bounds = new LatLngBounds(swCorner, neCorner);

		// The top-left point supplies maxlat and minlon, and the bottom-right point supplies
		// minlat and maxlon in the URLs below.
		LatLng loc1 = projection.fromScreenLocation(new Point(0, 0));
		LatLng loc2 = projection.fromScreenLocation(new Point(mWidth, mHeight));

		// Turn on/off traffic based on user preference
		mMap.setTrafficEnabled(PrefsActivity.mTrafficPref);

		// ******* Set Google Map Type (normal, satellite, terrain, hybrid)
		// **********************
		if (PrefsActivity.mGoogleMapTypePref.equals("NORMAL")) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (PrefsActivity.mGoogleMapTypePref.equals("SATELLITE")) {
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (PrefsActivity.mGoogleMapTypePref.equals("HYBRID")) {
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (PrefsActivity.mGoogleMapTypePref.equals("TERRAIN")) {
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}

		int tempImageSmoothing = 0;
		int tempGroundClutter = 0;
		int tempRainSnow = 0;

		if (PrefsActivity.mImageSmoothingPref) {
			tempImageSmoothing = 1;
		}

		// noclutter is the inverse of the preference: with ground clutter on, the request sends
		// noclutter=0.
		if (PrefsActivity.mGroundClutterPref) {
			tempGroundClutter = 0;
		} else {
			tempGroundClutter = 1;
		}

		if (PrefsActivity.mRainSnowPref) {
			tempRainSnow = 1;
		}

		String nexradRadarType = PrefsActivity.mNexradPref;
		String tdwrRadarType = PrefsActivity.mTdwrPref;

		// The frame count preference must parse as an integer, or valueOf throws here.
		int maxFrames = Integer.valueOf(PrefsActivity.mAnimationFramesPref).intValue();

		// CONVERT PIXELS TO DP UNITS
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The size is converted from pixels to dp and then scaled. For example, 1080 px at density
		// 3.0 is 360 dp, and with a factor of 0.85 the request asks for 306.
		int width = (int) (mWidth * (1 / metrics.density) * SCALE_FACTOR_CLOUDS);
		int height = (int) (mHeight * (1 / metrics.density) * SCALE_FACTOR_CLOUDS);

		// random value appended to the radar request
		int min = 10000000;
		int max = 90000000;
		Random r = new Random();
		int randomNum = r.nextInt(max) + min;

		URL url = null;
		URL url1 = null;
		try {

			// The rand value differs on every call, so no two request URLs are the same.
			String urlString = "http://radblast.wunderground.com/cgi-bin/radar/WUNIDS_composite?" + "maxlat="
					+ Double.toString(loc1.latitude) + "&maxlon=" + Double.toString(loc2.longitude) + "&minlat="
					+ Double.toString(loc2.latitude) + "&minlon=" + Double.toString(loc1.longitude) + "&frame=" + "0" + "&num=" + maxFrames + "&brand="
					+ "manmade" + "&delay=" + "25" + "&width=" + width + "&height=" + height + "&png=0" + "&smooth=" + tempImageSmoothing + "&min="
					+ "2" + "&noclutter=" + tempGroundClutter + "&rainsnow=" + tempRainSnow + "&nodebug=1" + "&theext=.gif" + "&reproj.automerc=0"
					+ "&rand=" + randomNum + "&type=" + nexradRadarType + "&type2=" + tdwrRadarType;

			url = new URL(urlString);

			url1 = new URL("http://www.wunderground.com/cgi-bin/wundermap_storm_bins?" + "maxlat=" + Double.toString(loc1.latitude) + "&maxlon="
					+ Double.toString(loc2.longitude) + "&minlat=" + Double.toString(loc2.latitude) + "&minlon=" + Double.toString(loc1.longitude));

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Connectivity Check Here ...
		// If Connected send the requests
		if (Connectivity.isConnected(this)) {

			// Any running requests are stopped first, so results for an earlier map view are not
			// mixed with the new one.
			stormsResponder.stopTheService();
			gifResponder.stopTheService();

			gifResponder.sendRequests(url != null ? url.toString() : null,bounds);
			stormsResponder.sendRequests(url1 != null ? url1.toString() : null);

		} else {
			Toast.makeText(context, context.getString(R.string.CONNECTION_ERROR_STR), Toast.LENGTH_LONG).show();
		}

	}

	private Intent forecastIntent;

	@Override
	public void onMapLongClick(LatLng point) {
		double tempLat = round(point.latitude, 6);
		double tempLng = round(point.longitude, 6);

		// Microdegrees fit in an int: 180 * 1E6 is well below 2^31.
		final int lat = (int) (tempLat * 1E6);
		final int lng = (int) (tempLng * 1E6);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Save user preferences ({mLat and mLon} to be placed into the
		// Forecast.java Options Menu global variables)
		SharedPreferences.Editor editor = sharedPrefs.edit();

		// Store values between instances of here (MyMapActivity) and
		// other activities (ForecastActivity, HourlyForecastActivity,
		// HistoryActivity)
		editor.putString("saveLat", Double.toString(lat));
		editor.putString("saveLon", Double.toString(lng));

		// Commit to storage
		editor.commit();

		forecastIntent = new Intent(this, TabNavigation.class);
		startActivity(forecastIntent);

	}

	@Override
	public void onCameraChange(CameraPosition position) {

		// Show Action Bar
		getSupportActionBar().show();

		uiHandler.removeCallbacks(refreshMapPosition);
		// Each camera change restarts the 1300 ms timer, so radar data is requested only once the
		// map has been still for MOVEMENTDELAY.
		uiHandler.postDelayed(refreshMapPosition, MOVEMENTDELAY);

	}

	// Toggle Action Bar when tapping map ...
	@Override
	public void onMapClick(LatLng point) {
		if (getSupportActionBar().isShowing()) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
	}

	@Override
	public synchronized void onMyLocationChange(final Location location) {

		// The static location is the one the forecast menu action reads. onMyLocationChange is
		// synchronized because it replaces the shared marker.
		MyMapActivity.location = location;

		// The previous marker is removed first, so at most one own-location marker is on the map.
		if (myLocationMarker != null) {
			myLocationMarker.remove();
		}

		if (PrefsActivity.mLocationIconPref) {
			MarkerOptions mo = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()));
			myLocationMarker = mMap.addMarker(mo);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Tapping the user's own marker opens the forecast. Any other marker toggles the action
		// bar and shows its storm info window.
		if (marker.equals(myLocationMarker)) {
			final int lat = (int) (marker.getPosition().latitude * 1E6);
			final int lng = (int) (marker.getPosition().longitude * 1E6);

			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			// Save user preferences ({mLat and mLon} to be placed into the
			// Forecast.java Options Menu global variables)
			SharedPreferences.Editor editor = sharedPrefs.edit();

			// Store values between instances of here (MyMapActivity) and
			// other activities (ForecastActivity, HourlyForecastActivity,
			// HistoryActivity)
			editor.putString("saveLat", Integer.toString(lat));
			editor.putString("saveLon", Integer.toString(lng));

			// Commit to storage
			editor.commit();

			Intent forecastIntent = new Intent(this, TabNavigation.class);
			startActivity(forecastIntent);
		} else {
			onMapClick(marker.getPosition());

			marker.showInfoWindow();

		}

		// Returning true consumes the event, so the map does not run its
		// default marker behavior.
		return true;
	}

	// Action Bar Animation Stuff ...
	// Shows the action bar and requests radar data for the current map view
	public final Runnable refreshMapPosition = new Runnable() {
		public void run() {
			getSupportActionBar().show();
			requestMapData();
		}
	};

	// Hide the action bar for maximum radar display
	public final Runnable hideActionBar = new Runnable() {
		public void run() {
			getSupportActionBar().hide();
		}
	};
	
	// Show the action bar
	Runnable showActionBar = new Runnable() {
		public void run() {
			getSupportActionBar().show();
		}
	};

	// Start forecast display
	public final Runnable callForecastIntent = new Runnable() {
		public void run() {
			// start the Forecast Activity associated with the Forecast intent
			startActivity(forecastIntent);
		}
	};

	// Start animation of image frames
	Runnable animateOverlays = new Runnable() {
		public void run() {
			// The cycle runs only while the frame at the shared index currentFrame exists. If that slot is
			// null, run() returns without posting itself again, so the animation stops until
			// onResult, onResume or the refresh action posts animateOverlays.
			if (mGroundOverlay[currentFrame] != null) {

				int animationSpeed = Integer.valueOf(PrefsActivity.mAnimationSpeed).intValue();

				int animationFrames = Integer.valueOf(PrefsActivity.mAnimationFramesPref).intValue();

				// make all overlays invisible
				for (int j = 0; j < animationFrames; ++j) {

					// This loop indexes mGroundOverlay up to animationFrames - 1, so the frame
					// count preference must not exceed 5, the array's length.
					if (mGroundOverlay[j] != null) {
						mGroundOverlay[j].setVisible(false);
					}
				}
				mGroundOverlay[currentFrame].setVisible(true);
				// Removing pending copies before each postDelayed keeps exactly one
				// animateOverlays queued on the handler.
				uiHandler.removeCallbacks(animateOverlays);

				++currentFrame;
				if (currentFrame >= animationFrames) {
					currentFrame = 0;
					uiHandler.removeCallbacks(animateOverlays);
					// After the last frame the loop waits longer before restarting at frame 0.
					// With an animation speed of 500 ms, the last frame stays up for 2100 ms and
					// every other frame for 500 ms.
					uiHandler.postDelayed(animateOverlays, animationSpeed + 1600);

				} else {
					uiHandler.removeCallbacks(animateOverlays);
					uiHandler.postDelayed(animateOverlays, animationSpeed);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The responders' services are stopped before the activity goes away so that no request
		// completes into a destroyed activity.
		stormsResponder.stopTheService();
		gifResponder.stopTheService();

		// Destroy the AdView.
		adView.destroy();
		super.onDestroy();
	}
} // end of program
