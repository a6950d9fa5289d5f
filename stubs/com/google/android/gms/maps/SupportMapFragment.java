// Stand-in for the Google Maps Android API v2: a support fragment whose view is the map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(getActivity());
		return map.getView();
	}

	/** The map, or null until the fragment's view exists. */
	public final GoogleMap getMap() {
		return map;
	}
}
