/*
 * Parses a JSON storm feed into a shared static list of per-storm string maps, then draws those
 * storms on the map as icon markers and as translucent forecast wedges painted into a
 * ground-overlay bitmap. parseStormData must run first. drawStormOverlayItems classifies each
 * storm and writes its STORMTYPE back into the map, and drawRadarCones reads that value, so these
 * calls must run in that order. findMarker finds a tapped position among the parsed storms and
 * copies that storm's fields into the static m-prefixed strings for display. The list, marker and
 * circle collections, context and paints are static, so constructing an instance resets them for
 * every user.
 */
package com.ixteza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StormData {

	/**
	 * drawStormOverlayItems stores these names with toString and drawRadarCones reads them back
	 * with valueOf, so each constant name must match the strings written into STORMTYPE.
	 */
	enum stormType {
		TORNADO, MESO, THUNDERSTORM, SEVEREHAIL, HAIL
	}

	/**
	 * Holds one map per storm, keyed by the feed's field names; every value is kept as a string
	 * and parsed again to a number wherever it is used.
	 */
	public static ArrayList<LinkedHashMap<String, String>> stormList;

	public static List<Marker> markerList = null;

	public static List<Circle> circleList = null;

	/**
	 * Set only by findMarker from the matched storm; several have unit text appended there, so
	 * they are display strings rather than raw numbers.
	 */
	public static String mId, mRadar, mTvs, mMeso, mPosh, mPoh, mMxSize, mVil,
			mDbzm, mHt, mTopValue, mTop, mFctdirValue, mFctspd, mSlat, mSlon,
			mAz, mRadarX, mRadarY, mU, mV, mState, mCounty, mCwa, mCountry,
			mCity, mCurrentStorm, mStormType;

	static Context context;

	public static final String DEGREESIGN = "\u00B0";

	/**
	 * Configured in the constructor: the fill is gray at alpha 35 of 255 and the outline is an
	 * opaque red hairline.
	 */
	private static final Paint fillPaint = new Paint();

	private static final Paint outlinePaint = new Paint();

	/**
	 * Reused for every storm as the outer, one-third and two-thirds arc bounds; each draw
	 * overwrites all four edges before use.
	 */
	private static final RectF circle = new RectF();

	private static final RectF circle2 = new RectF();

	private static final RectF circle3 = new RectF();

	/**
	 * The cone overlay currently on the map; each drawRadarCones call removes it before adding a
	 * new one.
	 */
	private GroundOverlay radarconemap;

	/**
	 * Created lazily once the map size is known and recycled at the end of every drawRadarCones,
	 * so each call allocates a fresh bitmap.
	 */
	private static Bitmap mBitmap = null;

	/**
	 * Clearing the list after removal keeps removed markers from being removed again on the next
	 * redraw.
	 */
	private void deleteMarkers() {
		for (Marker marker : markerList) {
			marker.remove();
		}
		markerList.clear();
	}

	private void deleteCircles() {
		for (Circle circle : circleList) {
			circle.remove();
		}
	}

	/**
	 * Replaces the static lists with empty ones. setAlpha comes after setColor because setColor
	 * also sets alpha, which would undo the 35.
	 */
	StormData(Context theContext) {
		super();
		stormList = new ArrayList<LinkedHashMap<String, String>>();
		markerList = new ArrayList<Marker>();
		circleList = new ArrayList<Circle>();
		context = theContext;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.GRAY);
		fillPaint.setAlpha(35);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.RED);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setAlpha(255);
		outlinePaint.setStrokeWidth(0); // 0 = hairline
	}

	/**
	 * Null input only shows the error toast and leaves the list untouched. Otherwise the list is
	 * cleared first, so bad JSON leaves it empty or partly filled. A missing field throws
	 * JSONException and stops the loop, keeping storms already added. Text exactly equal to "{\n}"
	 * yields no storms without looking up STORMS. Other failures, such as a non-numeric slat, are
	 * only logged.
	 */
	public void parseStormData(String jsonString) {
		try {
			if (jsonString == null) {
				Toast.makeText(context, context.getString(R.string.JSON_ERROR_STR), Toast.LENGTH_LONG).show();
			} else {
				stormList.clear();
				JSONObject jsonObject = new JSONObject(jsonString);
				if (!jsonString.equals("{\n}")) {
					JSONObject stormObject = jsonObject.getJSONObject("STORMS");
					Iterator<String> it = stormObject.keys();
					while (it.hasNext()) {
						// The third argument makes this an access-ordered map, so each get moves
						// that key to the end of the iteration order.
						LinkedHashMap<String, String> stormMap = new LinkedHashMap<String, String>(
								16, 0.75f, true);
						String current = it.next();
						JSONObject stmObject = stormObject
								.getJSONObject(current);
						// Rounds half-up to six places, so "35.1234567" is stored as 35.123457.
						// findMarker compares against these stored values with exact equality.
						double slat = round(
								Double.valueOf(stmObject.getString("slat")), 6);
						double slon = round(
								Double.valueOf(stmObject.getString("slon")), 6);
						// A default; drawStormOverlayItems overwrites it with the classified type.
						stormMap.put("STORMTYPE", "THUNDERSTORM");
						stormMap.put("CURRENTSTORM", current);
						stormMap.put("ID", stmObject.getString("ID"));
						stormMap.put("RADAR", stmObject.getString("RADAR"));
						stormMap.put("AZ", stmObject.getString("AZ"));
						stormMap.put("RAN", stmObject.getString("RAN"));
						stormMap.put("TVS", stmObject.getString("TVS"));
						stormMap.put("MESO", stmObject.getString("MESO"));
						stormMap.put("POSH", stmObject.getString("POSH"));
						stormMap.put("POH", stmObject.getString("POH"));
						stormMap.put("MXSIZE", stmObject.getString("MXSIZE"));
						stormMap.put("VIL", stmObject.getString("VIL"));
						stormMap.put("DBZM", stmObject.getString("DBZM"));
						stormMap.put("HT", stmObject.getString("HT"));
						stormMap.put("TOP_VALUE",
								stmObject.getString("TOP_VALUE"));
						stormMap.put("TOP", stmObject.getString("TOP"));
						stormMap.put("FCTDIR_VALUE",
								stmObject.getString("FCTDIR_VALUE"));
						stormMap.put("FCTSPD", stmObject.getString("FCTSPD"));
						stormMap.put("slat", String.valueOf(slat));
						stormMap.put("slon", String.valueOf(slon));
						stormMap.put("radar_x", stmObject.getString("radar_x"));
						stormMap.put("radar_y", stmObject.getString("radar_y"));
						stormMap.put("u", stmObject.getString("u"));
						stormMap.put("v", stmObject.getString("v"));
						stormMap.put("STATE", stmObject.getString("STATE"));
						stormMap.put("COUNTY", stmObject.getString("COUNTY"));
						stormMap.put("CWA", stmObject.getString("CWA"));
						stormMap.put("COUNTRY", stmObject.getString("COUNTRY"));
						stormMap.put("CITY", stmObject.getString("CITY"));
						stormList.add(stormMap);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.JSON_ERROR_STR), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds all markers from the parsed list. An exception such as a non-integer POSH stops the
	 * loop and is only logged, leaving later storms without markers.
	 */
	public void drawStormOverlayItems() {
		try {
			deleteMarkers();
			deleteCircles();
			for (HashMap<String, String> map : stormList) {
				String ID = map.get("ID");
				String TVS = map.get("TVS");
				String MESO = map.get("MESO");
				String POSH = map.get("POSH");
				String POH = map.get("POH");
				String slat = map.get("slat");
				String slon = map.get("slon");
				Double tempLat = Double.valueOf(slat);
				Double tempLng = Double.valueOf(slon);
				stormType mStorm = stormType.THUNDERSTORM;
				int icon = R.drawable.stormcircle;
				// The checks run in priority order. For example, TVS "NONE", POSH 60 and POH 80
				// give SEVEREHAIL with the red square, because POSH is tested before POH.
				if (!TVS.equals("NONE")) {
					icon = R.drawable.stormtriangle;
					mStorm = stormType.TORNADO;
				} else if (Integer.valueOf(POSH) >= 50) {
					icon = R.drawable.stormsquarered;
					mStorm = stormType.SEVEREHAIL;
				} else if (Integer.valueOf(POH) >= 50) {
					icon = R.drawable.stormsquareyellow;
					mStorm = stormType.HAIL;
				} else if (!MESO.equals("NONE")) {
					icon = R.drawable.stormdiamond;
					mStorm = stormType.MESO;
				}
				// Written even when preferences hide the marker, so drawRadarCones still sees the
				// classified type.
				map.put("STORMTYPE", mStorm.toString());
				if ((mStorm == stormType.THUNDERSTORM && PrefsActivity.mTrackThunderstormPref) || 
						(mStorm == stormType.MESO && PrefsActivity.mTrackMesoPref) || 
						(mStorm == stormType.SEVEREHAIL && PrefsActivity.mTrackSevereHailPref) || 
						(mStorm == stormType.HAIL && PrefsActivity.mTrackHailPref) ||
						(mStorm == stormType.TORNADO && PrefsActivity.mTrackTornadoPref)) {
					Marker stormMarker = MyMapActivity.mMap
							.addMarker(new MarkerOptions()
									.position(new LatLng(tempLat, tempLng))
									.title(ID).anchor(0.5f, 0.5f)
									.icon(BitmapDescriptorFactory
											.fromResource(icon)));
					markerList.add(stormMarker);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * new BigDecimal(double) takes the exact binary value, so half-up applies to that. For
	 * example, 2.675 is stored just below 2.675 and rounds to 2.67 at two places.
	 */
	public static double round(double d, int decimalPlace) {
		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd.doubleValue();
	}

	/**
	 * Returns on the first storm whose stored lat and lon both equal the arguments exactly. With
	 * no match it returns false and leaves the static fields unchanged. Units are appended as it
	 * copies, so POSH "60" becomes "60% Probability" and TOP_VALUE "35" becomes "35,000 ft".
	 */
	public static boolean findMarker(double tap_latDouble, double tap_lngDouble) {
		for (HashMap<String, String> map : stormList) {
			String slat = map.get("slat");
			String slon = map.get("slon");
			Double tempLat = Double.valueOf(slat);
			Double tempLng = Double.valueOf(slon);
			if (tap_latDouble == tempLat && tap_lngDouble == tempLng) {
				mStormType = map.get("STORMTYPE");
				mCurrentStorm = map.get("CURRENTSTORM");
				mId = map.get("ID");
				mRadar = map.get("RADAR");
				mAz = map.get("AZ");
				mTvs = map.get("TVS");
				mMeso = map.get("MESO");
				mPosh = map.get("POSH") + "% Probability";
				mPoh = map.get("POH") + "% Probability";
				mMxSize = map.get("MXSIZE") + " inch";
				mVil = map.get("VIL") + " kg/m2";
				mDbzm = map.get("DBZM") + " dBz";
				mHt = map.get("HT");
				mTopValue = map.get("TOP_VALUE") + ",000 ft";
				mTop = map.get("TOP");
				mFctdirValue = map.get("FCTDIR_VALUE") + DEGREESIGN;
				mFctspd = map.get("FCTSPD");
				mSlat = map.get("slat") + DEGREESIGN;
				mSlon = map.get("slon") + DEGREESIGN;
				mRadarX = map.get("radar_x");
				mRadarY = map.get("radar_y");
				mU = map.get("u");
				mV = map.get("v");
				mState = map.get("STATE");
				mCounty = map.get("COUNTY");
				mCwa = map.get("CWA");
				mCountry = map.get("COUNTRY");
				mCity = map.get("CITY");
				return true;
			}
		}
		return false;
	}

	public void drawRadarCones(GoogleMap gMap) {
		try {
			double SCALE = MyMapActivity.SCALE_FACTOR_CONES;
			// The bitmap is the map view size times SCALE.
			if (mBitmap == null && MyMapActivity.mWidth != 0 && MyMapActivity.mHeight != 0) {
				mBitmap = Bitmap.createBitmap((int) (MyMapActivity.mWidth * SCALE),
						(int) (MyMapActivity.mHeight * SCALE),
						Bitmap.Config.ARGB_4444);
			}
			Projection projection = gMap.getProjection();
			// The bottom-left and top-right screen corners give the visible bounds that the
			// overlay is stretched over.
			LatLng left = projection.fromScreenLocation(new Point(0,
					MyMapActivity.mHeight));
			LatLng right = projection.fromScreenLocation(new Point(
					MyMapActivity.mWidth, 0));
			LatLngBounds mBounds = new LatLngBounds(left, right);
			Canvas canvas = new Canvas(mBitmap);
			// Clears the previous frame's cones to full transparency.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			float z = gMap.getCameraPosition().zoom;
			for (HashMap<String, String> map : stormList) {
				String STORMTYPE = map.get("STORMTYPE");
				String FCTDIR_VALUE = map.get("FCTDIR_VALUE");
				String FCTSPD = map.get("FCTSPD");
				String slat = map.get("slat");
				String slon = map.get("slon");
				double knotsToMph = 1.15077945;
				double speed = Double.valueOf(FCTSPD) * knotsToMph;
				// Storms with zero or negative forecast speed get no cone.
				if (speed > 0) {
					stormType mStorm = stormType.valueOf(STORMTYPE);
					if ((mStorm == stormType.THUNDERSTORM && PrefsActivity.mTrackThunderstormPref) || 
							(mStorm == stormType.MESO && PrefsActivity.mTrackMesoPref) || 
							(mStorm == stormType.SEVEREHAIL && PrefsActivity.mTrackSevereHailPref) || 
							(mStorm == stormType.HAIL && PrefsActivity.mTrackHailPref) ||
							(mStorm == stormType.TORNADO && PrefsActivity.mTrackTornadoPref)) {
						double pixelsPerKm = pixelsPerKm(z + 2,
								Double.valueOf(slat));
						// For example, 20 knots is about 23.0 mph. At zoom 6 on the equator,
						// pixelsPerKm(8, 0) is about 1.64, giving (int)(0.621371 × 1.64 × 23.0) =
						// 23 before scaling.
						int radius = (int) ((0.621371 * pixelsPerKm) * speed);
						radius = (int) (radius * SCALE);
						LatLng loc = new LatLng(Double.valueOf(slat),
								Double.valueOf(slon));
						Point pLoc = projection.toScreenLocation(loc);
						pLoc.x = (int) (pLoc.x * SCALE);
						pLoc.y = (int) (pLoc.y * SCALE);
						circle.top = pLoc.y - radius;
						circle.left = pLoc.x - radius;
						circle.bottom = pLoc.y + radius;
						circle.right = pLoc.x + radius;
						// The inner arcs use a third and two thirds of the radius, truncated, so
						// radius 23 gives 7 and 15.
						int radius2 = (int) ((radius) * 0.3333);
						circle2.top = pLoc.y - radius2;
						circle2.left = pLoc.x - radius2;
						circle2.bottom = pLoc.y + radius2;
						circle2.right = pLoc.x + radius2;
						int radius3 = (int) ((radius) * 0.6666);
						circle3.top = pLoc.y - radius3;
						circle3.left = pLoc.x - radius3;
						circle3.bottom = pLoc.y + radius3;
						circle3.right = pLoc.x + radius3;
						float SWEEPDEGREES1 = 35;
						// Canvas angles run clockwise from the positive x axis. The wedge is
						// centered on FCTDIR_VALUE − 270, which points opposite the compass
						// bearing FCTDIR_VALUE. For example, 270 gives start −17.5 and a wedge
						// centered pointing right, which is east.
						float start = (Integer.valueOf(FCTDIR_VALUE) - 270 - (SWEEPDEGREES1 / 2));
						// The fill is drawn before the outlines, so the outlines stay on top.
						canvas.drawArc(circle, start, SWEEPDEGREES1, true, fillPaint);
						canvas.drawArc(circle, start, SWEEPDEGREES1, true, outlinePaint);
						canvas.drawArc(circle2, start, SWEEPDEGREES1, true, outlinePaint);
						canvas.drawArc(circle3, start, SWEEPDEGREES1, true, outlinePaint);
					}
				}
			}
			// Removing the old overlay first keeps at most one cone overlay on the map.
			if (radarconemap != null) {
				radarconemap.setVisible(false);
				radarconemap.remove();
				radarconemap = null;
			}
			// With the preference off, the cones are still drawn into the bitmap but no overlay is
			// added.
			if(PrefsActivity.mStormTrackingVectorConesPref) {
				radarconemap = gMap.addGroundOverlay(new GroundOverlayOptions()
						.image(BitmapDescriptorFactory.fromBitmap(mBitmap))
						.zIndex(7)
						.positionFromBounds(mBounds));
			}
			recycleBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when no bitmap is held, so repeated calls have no effect.
	 */
	public void recycleBitmap() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * The world width in pixels at zoomLevel divided by the circumference in km at lat. For
	 * example, zoom 8 at the equator gives 65536 / 40030 ≈ 1.64.
	 */
	private static double pixelsPerKm(float zoomLevel, double lat) {
		double pixels;
		pixels = 256 * Math.pow(2, zoomLevel);
		// At lat 60 the cosine is 0.5, which halves the circumference and doubles the result. Near
		// ±90 the divisor approaches zero.
		int radius = 6371;
		pixels /= 2 * Math.PI * radius * Math.cos(lat
				* (Math.PI / 180));
		return pixels;
	}
}
