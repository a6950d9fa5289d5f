/*
 * Hosts three action-bar tabs, each of which swaps its fragment into the content area. Parsed
 * weather lives in static fields of WeatherConditions, WeatherForecast and WeatherHourly. The
 * static ...DataReady methods turn that data into one text block for the matching static view, so
 * they work without an activity instance and write nothing while that view is null. Selecting a
 * tab asks its data object, when one exists, to request an update.
 */
package com.ixteza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Forecast screen for the saved point, with the tabs Current, Forecast and Hourly. The fragments
 * keep their data object and view in the static fields here; the data classes call the
 * ...DataReady methods once they have parsed an answer.
 */
public class TabNavigation extends SherlockFragmentActivity {

	/**
	 * These are the data objects of the three tabs. They are null until set and are reset on every
	 * create.
	 */
	public static WeatherConditions wc;
	public static WeatherForecast wf;
	public static WeatherHourly wh;

	/**
	 * These are the views the ...DataReady methods write into. A null view turns the write into a
	 * no-op.
	 */
	public static View CurrentView;
	public static View ForecastView;
	public static View HourlyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the Sherlock action bar is built with it.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);

		// A new point starts from fresh requests.
		wc = null;
		wf = null;
		wh = null;
		CurrentView = null;
		ForecastView = null;
		HourlyView = null;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.Title);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The order of these calls fixes the tab indexes: Current is 0, Forecast 1 and Hourly 2.
		addTab(actionBar, R.string.tab_current, new CurrentWeatherFragment());
		addTab(actionBar, R.string.tab_forecast, new ForecastFragment());
		addTab(actionBar, R.string.tab_hourly, new HourlyFragment());

		MyMapActivity.displayInterstitial();
	}

	private void addTab(ActionBar actionBar, int title, final Fragment fragment) {
		actionBar.addTab(actionBar.newTab().setText(title).setTabListener(new ActionBar.TabListener() {
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// The fragment's view is made at once, so data that came before it shows now.
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
				getSupportFragmentManager().executePendingTransactions();
				// Only a data object that is already set is asked to update. While the field is
				// null, nothing is requested here.
				if (fragment instanceof CurrentWeatherFragment && wc != null) {
					wc.requestUpdate();
				} else if (fragment instanceof ForecastFragment && wf != null) {
					wf.requestUpdate();
				} else if (fragment instanceof HourlyFragment && wh != null) {
					wh.requestUpdate();
				}
			}

			// There is nothing to undo here, because the next selection's replace removes the old
			// fragment.
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			// Reselecting a tab keeps the current fragment and makes no request.
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	/**
	 * Shared by the three ...DataReady methods. Text aimed at a view that does not exist yet is
	 * dropped, not queued.
	 */
	private static void show(View view, int id, String text) {
		if (view != null) {
			((TextView) view.findViewById(id)).setText(text);
		}
	}

	public static void weatherConditionsDataReady() {
		// The setting is read on each call, so a units change shows on the next update. True picks
		// the imperial fields and false the metric ones.
		boolean en = PrefsActivity.mEnglishMetricUnitsPref;
		String d = WeatherConditions.DEGREESIGN;
		// Lines come in a fixed order, with the full location name first and sunrise and sunset
		// last.
		show(CurrentView, R.id.currentweatherfragment_text, WeatherConditions.full_display
				+ "\n" + WeatherConditions.observation_time
				+ "\nStation: " + WeatherConditions.station_id
				+ "\n\n" + WeatherConditions.weather
				+ "\nTemperature: " + (en ? WeatherConditions.temp_f() + "F" : WeatherConditions.temp_c() + "C")
				+ "\nFeels like: " + (en ? WeatherConditions.feelslike_f() + "F" : WeatherConditions.feelslike_c() + "C")
				+ "\nHumidity: " + WeatherConditions.relative_humidity
				+ "\nWind: " + WeatherConditions.wind_dir + " " + (en ? WeatherConditions.wind_mph + " mph" : WeatherConditions.wind_kph + " km/h")
				+ "\nPressure: " + (en ? WeatherConditions.pressure_in + " in" : WeatherConditions.pressure_mb + " mb")
				+ "\nDew point: " + (en ? WeatherConditions.dewpoint_f + d + "F" : WeatherConditions.dewpoint_c + d + "C")
				+ "\nVisibility: " + (en ? WeatherConditions.visibility_mi + " mi" : WeatherConditions.visibility_km + " km")
				+ "\nUV: " + WeatherConditions.UV
				+ "\nPrecipitation today: " + (en ? WeatherConditions.precip_today_in + " in" : WeatherConditions.precip_today_metric + " mm")
				+ "\nSunrise: " + WeatherConditions.sunrise_display
				+ "\nSunset: " + WeatherConditions.sunset_display);
	}

	public static void weatherForecastDataReady() {
		boolean en = PrefsActivity.mEnglishMetricUnitsPref;
		String d = WeatherForecast.DEGREESIGN;
		StringBuilder text = new StringBuilder();
		// Writes one block per weekday entry, with month, day, temperatures and texts taken at the
		// same index. The other arrays must therefore be at least as long as weekday. Each block
		// ends with a blank line.
		for (int i = 0; i < WeatherForecast.weekday.length; i++) {
			text.append(WeatherForecast.weekday[i]).append(' ').append(WeatherForecast.month[i]).append('/').append(WeatherForecast.day[i])
					.append("  High ").append(en ? WeatherForecast.tempHi[i] + d + "F" : WeatherForecast.tempHiMetric[i] + d + "C")
					.append("  Low ").append(en ? WeatherForecast.tempLo[i] + d + "F" : WeatherForecast.tempLoMetric[i] + d + "C")
					.append("\nDay: ").append(en ? WeatherForecast.forecastDay[i] : WeatherForecast.forecastDayMetric[i])
					.append("\nNight: ").append(en ? WeatherForecast.forecastNight[i] : WeatherForecast.forecastNightMetric[i]).append("\n\n");
		}
		show(ForecastView, R.id.forecastfragment_text, text.toString());
	}

	public static void weatherHourlyDataReady() {
		boolean en = PrefsActivity.mEnglishMetricUnitsPref;
		String d = WeatherHourly.DEGREESIGN;
		StringBuilder text = new StringBuilder();
		// Writes one block per civil time and indexes the other hourly arrays in step. An empty
		// civil array yields an empty string.
		for (int i = 0; i < WeatherHourly.civil.length; i++) {
			text.append(WeatherHourly.civil[i]).append("  ").append(en ? WeatherHourly.temp_english[i] + d + "F" : WeatherHourly.temp_metric[i] + d + "C")
					.append("  ").append(WeatherHourly.condition[i])
					.append("\nPrecipitation ").append(WeatherHourly.pop[i]).append("%  Humidity ").append(WeatherHourly.humidity[i])
					.append("%  Wind ").append(WeatherHourly.wdir[i]).append(' ')
					.append(en ? WeatherHourly.wspd_english[i] + " mph" : WeatherHourly.wspd_metric[i] + " km/h").append("\n\n");
		}
		show(HourlyView, R.id.hourlyfragment_text, text.toString());
	}
}
