package com.ixteza;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts GIFService for radar frames and turns the result into hidden ground overlays on
 * MyMapActivity's map.
 */
public class GIFResponderFragment extends GIFAbstractResponderFragment {
	/**
	 * Number of overlay slots removed before new frames are added.
	 */
	private static final int MAX_FRAMES = 5;
	private static String TAG = GIFResponderFragment.class.getName();

	public void sendRequests(String request, LatLngBounds bounds) {

		MyMapActivity activity = (MyMapActivity) getActivity();
		if (activity != null) {
			// If there is an Activity to send the Intent to.
			// Create and start the GIFService.
			Intent intent = new Intent(activity, GIFService.class);

			// Sets the data for the Intent.
			intent.setData(Uri.parse(request));

			// Put the GPS bounds into the Intent.
			Bundle params = new Bundle();
			// The bounds travel through the service and come back in the result bundle under the
			// same "BOUNDS" key.
			params.putParcelable("BOUNDS", bounds);
			intent.putExtra(GIFService.EXTRA_PARAMS, params);

			// Create and add the ResultReceiver to the Intent. The GIFService
			// uses this ResultReceiver to process the download and to send information
			// back to this Fragment.
			intent.putExtra(GIFService.EXTRA_RESULT_RECEIVER, getResultReceiver());
			activity.startService(intent);
		}
	}
	public void stopTheService() {

		MyMapActivity activity = (MyMapActivity) getActivity();
		if (activity != null) {
			// If there is an Activity to send the Intent to.
			// Stop the GIFService.
			Intent intent = new Intent(activity, GIFService.class);
			activity.stopService(intent);
		}
	}

	// Abstract method to perform action on a Result.
	@Override
	public void onResult(int resultCode, Bundle resultData) {
		try {
			LatLngBounds bounds = resultData.getParcelable("BOUNDS");
			ArrayList<String> filePaths = resultData.getStringArrayList(GIFService.ARRAY_LIST);
			// The preference is a percentage string, so "40" gives 0.4. A non-numeric value throws
			// here, which skips drawing and the activity callback.
			float transparency = 0.01f * Integer.valueOf(PrefsActivity.mTransparencyPref);

			// If 0, then the download was a success.
			if (resultCode == 0) {
				int  frameCounter = 0;
				if (filePaths != null) {frameCounter = filePaths.size();}

				// Clean-up our previous overlays
				for (int i = 0; i < MAX_FRAMES; i++) {	
					if (MyMapActivity.mGroundOverlay[i] != null) {
						MyMapActivity.mGroundOverlay[i].remove();
						MyMapActivity.mGroundOverlay[i] = null;
					}
				}
				// Each path is taken from the front of the list, so overlay i shows frame i. The
				// frame file is deleted once its overlay has been added.
				for (int i = 0; i < frameCounter; i++) {
					String fileName = filePaths.remove(0);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPurgeable = true;

					MyMapActivity.mGroundOverlay[i] = MyMapActivity.mMap.addGroundOverlay(new GroundOverlayOptions()
					.transparency(transparency)
					.visible(false)
					.positionFromBounds(bounds)
					.image(BitmapDescriptorFactory.fromPath(fileName)));
					File file = new File(fileName);
					file.delete();
				}
			}
			// Runs on success and on failure, but not if an exception was thrown above.
			MyMapActivity activity = (MyMapActivity) getActivity();
			if (activity != null) {
				activity.onResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	

	}
}
