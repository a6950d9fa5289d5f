package com.ixteza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherForecast {
	/**
	 * Static and replaced by each constructor. The parse-error toast below shows through it.
	 */
	private static Context context = null;
	//Weather Underground API info
	public static final String BASE = "http://api.wunderground.com/api/YOUR_API_KEY"; //your personal key goes after the slash
	public static final String AIRPORT_FORECAST = "/pws:0/bestfct:1/forecast10day/q/"; //0 = airport: data based on airport weather, 1 = owner: data based on local weather station
	public static final String PWS_FORECAST = "/pws:1/bestfct:1/forecast10day/q/"; //0 = airport: data based on airport weather, 1 = owner: data based on local weather station
	
	
	/**
	 * The loop reads exactly this many days. The response must hold at least 10 simple forecast
	 * entries and 20 text forecast entries.
	 */
	private static final int MAXPERIODS = 10;
	
	//forecast Info
	static String[] forecastDay = new String[MAXPERIODS];
	static String[] forecastNight = new String[MAXPERIODS];
	static String[] forecastDayMetric = new String[MAXPERIODS];
	static String[] forecastNightMetric = new String[MAXPERIODS];
	static String[] weekday = new String[MAXPERIODS];
	static String[] iconDay = new String[MAXPERIODS];
	static String[] iconNight = new String[MAXPERIODS];
	static String[] tempHi = new String[MAXPERIODS];
	static String[] tempLo = new String[MAXPERIODS];
	static String[] tempHiMetric = new String[MAXPERIODS];
	static String[] tempLoMetric = new String[MAXPERIODS];
	static String[] month = new String[MAXPERIODS];
	static String[] day = new String[MAXPERIODS];
	
	//degree sign
	public static String DEGREESIGN = "\u00B0";
	
	//private dataReady
	private boolean dataReady = false;
	
	
	/**
	 * Public Methods
	 */
	public WeatherForecast(Context context){
		WeatherForecast.context = context;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		/**
		 * Get the JSON Forecast
		 */
		URL requestForecast = null;
		
		// Defaults to true, which selects the station-based forecast path.
		boolean usePwsData = sharedPrefs.getBoolean("usePwsDataPref", true);
		//get location
		String lat = sharedPrefs.getString("saveLat", "0");
		String lon = sharedPrefs.getString("saveLon", "0");
		// Stored as millionths of a degree, as in WeatherConditions. These are local here, so the
		// static WeatherConditions coordinates are left untouched.
		double latitude_in = Double.valueOf(lat) / 1000000;
		double longitude_in = Double.valueOf(lon) / 1000000;
		//built query
		if(usePwsData){
			try {
				requestForecast = new URL(BASE + PWS_FORECAST + String.valueOf(latitude_in) 
					+ "," + String.valueOf(longitude_in) + ".json");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else{
			try {
				requestForecast = new URL(BASE + AIRPORT_FORECAST + String.valueOf(latitude_in) 
					+ "," + String.valueOf(longitude_in) + ".json");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		//can I request data?
		if(MyMapActivity.rateLimit.canRequestData())
		new MyForecastAsyncTask().execute(requestForecast);
		
		
		
	}//end constructor
	
	/**
	 * Sends only after a successful parse on this instance. If the rate limiter blocked the
	 * constructor's request, nothing is sent.
	 */
	public void requestUpdate(){
		if(dataReady){
			//send update:
			TabNavigation.weatherForecastDataReady();
		}
	}
	
	
	/**
	 * INNER CLASS: Connect and parse Forecast
	 *
	 */

	public class MyForecastAsyncTask extends AsyncTask<URL, Integer, String>{

		@Override
		protected String doInBackground(URL... urls){
			URL url = urls[0];
			return Utilities.getJSON(url);
		}

		//this method is called after data from the JSONcontent is returned
		@Override
		protected void onPostExecute(String jsonContent) {

			//error in retrieving data
			if(jsonContent == null){
				
				Toast.makeText(MyMapActivity.context, context.getString(R.string.CONNECTION_ERROR_STR), Toast.LENGTH_LONG).show();
			}else{

				/**
				 * If JSON Data Response incorrect then return error
				 */
				try{
					//parse json
					JSONObject jObject = new JSONObject(jsonContent);
					JSONObject currentForecast = jObject.getJSONObject("forecast");
					JSONObject simpleForecast = currentForecast.getJSONObject("simpleforecast");
					JSONObject textForecast = currentForecast.getJSONObject("txt_forecast");

					//forecast day arrays
					JSONArray jsonForecastDaysArray = simpleForecast.getJSONArray("forecastday");
					JSONArray jsonTextForecastArray = textForecast.getJSONArray("forecastday");

					// Simple entry i pairs with text entries 2i (day) and 2i+1 (night); day 3 uses
					// text entries 6 and 7. A short array throws JSONException partway through,
					// leaving earlier indices updated and later ones from the previous response.
					for(int i = 0; i < MAXPERIODS; i++){
						//simple forecast has one entry per day, text forecast one per day and one per night
						weekday[i] = jsonForecastDaysArray.getJSONObject(i).getJSONObject("date").getString("weekday_short");
						tempHi[i] = jsonForecastDaysArray.getJSONObject(i).getJSONObject("high").getString("fahrenheit");
						tempLo[i] = jsonForecastDaysArray.getJSONObject(i).getJSONObject("low").getString("fahrenheit");
						tempHiMetric[i] = jsonForecastDaysArray.getJSONObject(i).getJSONObject("high").getString("celsius");
						tempLoMetric[i] = jsonForecastDaysArray.getJSONObject(i).getJSONObject("low").getString("celsius");
						month[i] = jsonForecastDaysArray.getJSONObject(i).getJSONObject("date").getString("month");
						day[i] = jsonForecastDaysArray.getJSONObject(i).getJSONObject("date").getString("day");
						
						iconDay[i] = jsonTextForecastArray.getJSONObject(i*2).getString("icon");
						iconNight[i] = jsonTextForecastArray.getJSONObject(i*2+1).getString("icon");
						forecastDay[i] = jsonTextForecastArray.getJSONObject(i*2).getString("fcttext");
						forecastNight[i] = jsonTextForecastArray.getJSONObject(i*2+1).getString("fcttext");
						forecastDayMetric[i] = jsonTextForecastArray.getJSONObject(i*2).getString("fcttext_metric");
						forecastNightMetric[i] = jsonTextForecastArray.getJSONObject(i*2+1).getString("fcttext_metric");
					}
					
					// Reached only when all ten periods parsed.
					dataReady = true;
					//update forecast
					TabNavigation.weatherForecastDataReady();
					
				} catch( JSONException e){
					e.printStackTrace();
					// Unlike the connection-error toast, this one shows through the shared context
					// rather than MyMapActivity.context.
					Toast.makeText(context, context.getString(R.string.PARSE_ERROR_STR), Toast.LENGTH_LONG).show();
				}

			}//end else

		}//end
	}
}
