// Stand-in for the Google Maps Android API v2 (no map tiles here): it keeps the camera, map type, flags,
// listeners, markers and ground overlays that the app sets, draws the overlays and markers on a plain
// background, turns taps, long presses and drags into the listeners' calls, and follows the location
// while the my-location layer is on.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;
	/**
	 * Flat colours, indexed by the map type's number, stand in for the real map's tiles; type 0,
	 * which is MAP_TYPE_NONE on the real map, gives a clear background here.
	 */
	private static final int[] BACKGROUND = { 0, 0xFFF2EFE9, 0xFF2E4A2E, 0xFFE8E0C8, 0xFF3A5A3A };

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean trafficEnabled, myLocationEnabled;
	private OnMapClickListener onMapClickListener;
	private OnMapLongClickListener onMapLongClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private View infoWindow;

	GoogleMap(Context context) {
		view = new MapView(context);
	}

	View getView() {
		return view;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.getWidth(), view.getHeight());
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		view.invalidate();
		if (onCameraChangeListener != null)
			onCameraChangeListener.onCameraChange(camera);
	}

	/**
	 * Jumps at once, where the real map animates the camera over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		// Only records the flag; no traffic layer is drawn, unlike on the real map.
		trafficEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// Asks every enabled provider for updates with no time or distance limit and draws no
		// location dot; the real layer shows a dot and throws SecurityException without location
		// permission.
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		manager.removeUpdates(view);
		if (enabled)
			for (String provider : manager.getProviders(true))
				manager.requestLocationUpdates(provider, 0, 0, view);
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		onMapLongClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		onMyLocationChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options, options.getIcon() != null ? options.getIcon().load(view.getContext()) : null);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(this, options, options.getImage().load(view.getContext()));
		groundOverlays.add(overlay);
		view.invalidate();
		return overlay;
	}

	/** The markers on the map, for reading back what the app put there. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** The ground overlays on the map, for reading back what the app put there. */
	public List<GroundOverlay> getGroundOverlays() {
		return new ArrayList<GroundOverlay>(groundOverlays);
	}

	/**
	 * Not in the real map's API, where each Marker or GroundOverlay removes itself.
	 */
	public void remove(Object markerOrOverlay) {
		markers.remove(markerOrOverlay);
		groundOverlays.remove(markerOrOverlay);
		view.invalidate();
	}

	public void invalidate() {
		view.invalidate();
	}

	/** Shows the adapter's view, or its contents on a white frame, above the marker. */
	public void showInfoWindow(Marker marker) {
		view.removeView(infoWindow);
		infoWindow = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (infoWindow == null && infoWindowAdapter != null) {
			View contents = infoWindowAdapter.getInfoContents(marker);
			infoWindow = new FrameLayout(view.getContext());
			infoWindow.setBackgroundColor(Color.WHITE);
			infoWindow.setPadding(8, 8, 8, 8);
			((FrameLayout) infoWindow).addView(contents);
		}
		if (infoWindow != null) {
			Point point = getProjection().toScreenLocation(marker.getPosition());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Puts the window's top-left corner at the marker's point, clamped to the view, rather
			// than centred above the marker as on the real map.
			params.leftMargin = Math.max(0, point.x);
			params.topMargin = Math.max(0, point.y);
			view.addView(infoWindow, params);
		}
	}

	private Marker markerAt(float x, float y) {
		Projection projection = getProjection();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			Point point = projection.toScreenLocation(marker.getPosition());
			// Hits a 48-pixel square around the marker's position whatever the icon's size or
			// anchor, and the newest marker wins, rather than testing the icon's drawn area as the
			// real map does.
			if (Math.abs(point.x - x) <= 24 && Math.abs(point.y - y) <= 24)
				return marker;
		}
		return null;
	}

	private final class MapView extends FrameLayout implements LocationListener {
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final GestureDetector gestures;

		MapView(Context context) {
			super(context);
			setWillNotDraw(false);
			gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					Marker marker = markerAt(e.getX(), e.getY());
					if (marker != null) {
						if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker))
							marker.showInfoWindow();
					} else {
						removeView(infoWindow);
						if (onMapClickListener != null)
							onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
					}
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					if (onMapLongClickListener != null)
						onMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY())));
				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
					Point center = new Point(getWidth() / 2 + (int) dx, getHeight() / 2 + (int) dy);
					moveCamera(CameraUpdateFactory.newLatLng(getProjection().fromScreenLocation(center)));
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return gestures.onTouchEvent(event);
		}

		/** Like the real map, the camera change listener hears of the map's first layout and each resize. */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			post(new Runnable() {
				public void run() {
					moveCamera(CameraUpdateFactory.newCameraPosition(camera));
				}
			});
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(BACKGROUND[mapType]);
			Projection projection = getProjection();
			List<GroundOverlay> overlays = getGroundOverlays();
			overlays.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
			for (GroundOverlay overlay : overlays) {
				if (!overlay.isVisible() || overlay.image == null)
					continue;
				Point sw = projection.toScreenLocation(overlay.getBounds().southwest);
				Point ne = projection.toScreenLocation(overlay.getBounds().northeast);
				paint.setAlpha((int) (255 * (1 - overlay.getTransparency())));
				canvas.drawBitmap(overlay.image, null, new Rect(sw.x, ne.y, ne.x, sw.y), paint);
			}
			paint.setAlpha(255);
			for (Marker marker : markers) {
				if (marker.image == null)
					continue;
				Point point = projection.toScreenLocation(marker.getPosition());
				canvas.drawBitmap(marker.image, point.x - marker.getAnchorU() * marker.image.getWidth(), point.y - marker.getAnchorV() * marker.image.getHeight(), paint);
			}
		}

		public void onLocationChanged(Location location) {
			if (onMyLocationChangeListener != null)
				onMyLocationChangeListener.onMyLocationChange(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}
}
