package com.ixteza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Tab for current conditions. The shared data object and the view are kept in static fields on
 * TabNavigation.
 */
public class CurrentWeatherFragment extends SherlockFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Initiate request for data only if it hasn't been initiated yet.
		if (TabNavigation.wc == null) {
			TabNavigation.wc = new WeatherConditions(activity);
			TabNavigation.wc.requestUpdate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the Current Weather view and return it.
		View viewGroup = inflater.inflate(R.layout.currentweatherfragment,
				container, false);

		// The static field always holds the most recently inflated view.
		TabNavigation.CurrentView = viewGroup;
		return viewGroup;
	}
}
