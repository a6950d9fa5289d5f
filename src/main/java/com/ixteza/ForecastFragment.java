package com.ixteza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Forecast tab. The first attach creates the shared WeatherForecast and requests its data.
 */
public class ForecastFragment extends SherlockFragment {

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Initiate request for data only if it hasn't been initiated yet.
		if (TabNavigation.wf == null) {
			TabNavigation.wf = new WeatherForecast(activity);
			TabNavigation.wf.requestUpdate();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the Forecast view and return it.
		View viewGroup = inflater.inflate(R.layout.forecastfragment,
				container, false);
		// The static field always holds the most recently inflated view.
		TabNavigation.ForecastView = viewGroup;
		return viewGroup;
	}
}
