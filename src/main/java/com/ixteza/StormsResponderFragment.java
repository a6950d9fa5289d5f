/*
 * Asks RESTService for the storm JSON and, on a 200 reply with a body, runs StormData's parse,
 * marker and cone steps in the order they depend on. Any other reply shows a short error toast if
 * the fragment is still attached.
 */
package com.ixteza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

public class StormsResponderFragment extends RESTAbstractResponderFragment {
	private static String TAG = StormsResponderFragment.class.getName();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Passes the URL as the intent's data, and passes this fragment's result receiver so the
	 * service can report back through onRESTResult. It does nothing when the fragment is detached.
	 */
	public void sendRequests(String sourceUrl) {
		MyMapActivity activity = (MyMapActivity) getActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, RESTService.class);
			intent.setData(Uri.parse(sourceUrl));
			intent.putExtra("com.ixteza.EXTRA_RESULT_RECEIVER", getResultReceiver());
			activity.startService(intent);
		}
	}
	
	public void stopTheService() {
		MyMapActivity activity = (MyMapActivity) getActivity();
		if (activity != null) {
			Intent intent = new Intent(activity, RESTService.class);
			activity.stopService(intent);
		}		
	}

	/**
	 * Synchronized, so results delivered to this fragment are handled one at a time and a parse
	 * never overlaps another result's drawing.
	 */
	@Override
	public synchronized void onRESTResult(int code, String jsonString) {
		if (code == 200 && jsonString != null) {
			Activity activity = getActivity();
			if (activity != null && MyMapActivity.stormData != null) {
				MyMapActivity.stormData.parseStormData(jsonString);
				MyMapActivity.stormData.drawStormOverlayItems();
				MyMapActivity.stormData.drawRadarCones(MyMapActivity.mMap);
			}
		} else {
			Activity activity = getActivity();
			if (activity != null) {
				Toast toast = Toast.makeText(activity, activity.getApplicationContext().getString(R.string.STORM_DATA_ERROR_STR), Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
}
