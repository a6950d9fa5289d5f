package com.ixteza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Hourly tab. The first attach creates the shared WeatherHourly and requests its data.
 */
public class HourlyFragment extends SherlockFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Initiate request for data only if it hasn't been initiated yet.
		if (TabNavigation.wh == null) {
			TabNavigation.wh = new WeatherHourly(activity);
			TabNavigation.wh.requestUpdate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the Hourly view and return it.
		View viewGroup = inflater.inflate(R.layout.hourlyfragment, container,
				false);
		// The static field always holds the most recently inflated view.
		TabNavigation.HourlyView = viewGroup;
		return viewGroup;
	}
}
