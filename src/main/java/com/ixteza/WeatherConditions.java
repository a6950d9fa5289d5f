/*
 * Fetches current weather conditions for a saved location from the Weather Underground conditions
 * endpoint and keeps the parsed values in static string fields. The constructor reads the
 * coordinates from default shared preferences, builds either the PWS or the airport query URL,
 * and, if the rate limiter allows, starts an AsyncTask that downloads the JSON off the main
 * thread. onPostExecute parses current_observation and its two location objects into the statics,
 * works out sunrise and sunset text, sets dataReady and notifies TabNavigation. The temperature
 * getters and requestUpdate give correct results only after that parse has succeeded.
 */
package com.ixteza;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherConditions {
	/**
	 * Static, so the most recently constructed instance's context is the one the async task uses
	 * to look up error strings.
	 */
	private static Context context = null;
	//Weather Underground API info
	public static final String BASE = "http://api.wunderground.com/api/YOUR_API_KEY"; //your personal key goes after the slash
	/**
	 * The path segment picks the data source; it is joined as BASE + segment + "lat,lon.json".
	 */
	public static final String AIRPORT_CONDITIONS = "/pws:0/conditions/q/"; //0 = airport: data based on airport weather, 1 = owner: data based on local weather station
	public static final String PWS_CONDITIONS = "/pws:1/conditions/q/"; //0 = airport: data based on airport weather, 1 = owner: data based on local weather station
	
	/**
	 * Each construction overwrites these, and the sunrise calculation reads them, so sunrise and
	 * sunset use the requested point rather than the station's position.
	 */
	static public double latitude_in = 0;
	static public double longitude_in = 0;
	
	//private dataReady
	private boolean dataReady = false;
	
	/**
	 * Raw strings copied from the JSON response. They stay null until the first successful parse
	 * and are shared by all instances, so each later parse overwrites them.
	 */
	static String station_id;
	static String observation_time;
	static String observation_time_rfc822;
	static String observation_epoch;
	static String local_time_rfc822;
	static String local_epoch;
	static String local_tz_short;
	static String local_tz_long;
	static String local_tz_offset;
	static String weather;
	static String temperature_string;
	/**
	 * The raw Fahrenheit text; temp_f() turns it into a rounded display string.
	 */
	static String temp_f;
	static String temp_c;
	static String relative_humidity;
	static String wind_string;
	static String wind_dir;
	static String wind_degrees;
	static String wind_mph;
	static String wind_gust_mph;
	static String wind_kph;
	static String wind_gust_kph;
	static String pressure_mb;
	static String pressure_in;
	static String pressure_trend;
	static String dewpoint_string;
	static String dewpoint_f;
	static String dewpoint_c;
	static String heat_index_string;
	static String heat_index_f;
	static String heat_index_c;
	static String windchill_string;
	static String windchill_f;
	static String windchill_c;
	static String feelslike_f;
	static String feelslike_c;
	static String visibility_mi;
	static String visibility_km;
	static String solarradiation;
	static String UV;
	static String precip_1hr_string;
	/**
	 * Holds "0.00" instead of the response's "-9999.00" marker; see the parse below.
	 */
	static String precip_1hr_in;
	static String precip_1hr_metric;
	static String precip_today_string;
	static String precip_today_in;
	static String precip_today_metric;
	static String icon;
	static String icon_url;
	static String full;
	static String city;
	static String state;
	static String country;
	static String country_iso3166;
	static String latitude;
	static String longitude;
	static String elevation;
	
	//sunrise sunset
	static String sunrise_display; 
	/**
	 * Either "h:mm aa" formatted time or "N/A" when no time was computed.
	 */
	static String sunset_display;
	
	/**
	 * These come from display_location, while the fields above come from observation_location.
	 */
	static String full_display;
	static String city_display;
	static String state_display;
	static String state_name_display;
	static String country_display;
	static String country_iso3166_display;
	static String zip_display;
	static String latitude_display;
	static String longitude_display;
	static String elevation_display;
	
	//private variables
	private static final String TAG = "WeatherConditions";
	private static final boolean D = false;
	
	//degree signs
	public static String DEGREESIGN = "\u00B0";
	
	
	/**
	 * GETTERS
	 */
	//temperature in F
	public static String temp_f(){
		
		// If the text does not parse, the value stays 0.0 and the result is "0°". Math.round
		// rounds halves upward: "72.6" gives 73 and "73°", while "-3.5" gives -3.
		double temp = 0.0;
		try{
			temp = Double.parseDouble(WeatherConditions.temp_f);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		//round it off
		temp = Math.round(temp);
		
		// The cast cannot lose a fraction because the value is already rounded.
		return Integer.toString((int)temp) + DEGREESIGN;
	}
	
	//temperature in C
	public static String temp_c(){
		
		// Same rounding and fallback as temp_f(), applied to the Celsius text.
		double temp = 0.0;
		try{
			temp = Double.parseDouble(WeatherConditions.temp_c);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		//round it off
		temp = Math.round(temp);
		
		return Integer.toString((int)temp) + DEGREESIGN;
	}
	
	//feels like temperature in F
	public static String feelslike_f(){
		
		// Same rounding and fallback, applied to the feels-like Fahrenheit text.
		double temp = 0.0;
		try{
			temp = Double.parseDouble(WeatherConditions.feelslike_f);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		//round it off
		temp = Math.round(temp);
		
		return Integer.toString((int)temp) + DEGREESIGN;
	}
	//feelslike temperature in C
	public static String feelslike_c(){
		
		// Same rounding and fallback, applied to the feels-like Celsius text.
		double temp = 0.0;
		try{
			temp = Double.parseDouble(WeatherConditions.feelslike_c);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		//round it off
		temp = Math.round(temp);
		
		return Integer.toString((int)temp) + DEGREESIGN;
	}
	
	/**
	 * Public Methods
	 */
	public WeatherConditions(Context context){
		// The context must be stored before the task runs, because onPostExecute reads it for
		// string resources.
		WeatherConditions.context = context;
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Coordinates are saved as millionths of a degree. The default "0" yields a query for
		// 0.0,0.0.
		String lat = sharedPrefs.getString("saveLat", "0");
		String lon = sharedPrefs.getString("saveLon", "0");
		// For example, "37422000" / 1000000 gives 37.422, which String.valueOf writes as "37.422"
		// in the URL.
		latitude_in = Double.valueOf(lat) / 1000000;
		longitude_in = Double.valueOf(lon) / 1000000;
		
		URL requestConditions = null;
		//built query URL
		boolean usePwsData = sharedPrefs.getBoolean("usePwsDataPref", true);
		// The preference defaults to true, so PWS data is used unless the user turns it off.
		if(usePwsData){
			try {
				requestConditions = new URL(BASE + PWS_CONDITIONS + String.valueOf(latitude_in) 
					+ "," + String.valueOf(longitude_in) + ".json");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else{
			try {
				requestConditions = new URL(BASE + AIRPORT_CONDITIONS + String.valueOf(latitude_in) 
					+ "," + String.valueOf(longitude_in) + ".json");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * Get the JSON Conditions
		 */
		if(MyMapActivity.rateLimit.canRequestData()) //can I request data?
		new MyConditionsAsyncTask().execute(requestConditions);
		
	}
	
	/**
	 * dataReady belongs to this instance while the data are static, so this re-sends the
	 * notification only if this instance's own task parsed successfully.
	 */
	public void requestUpdate(){
		if(dataReady){
			//send update:
			TabNavigation.weatherConditionsDataReady();
		}
	}
	
	
	
	/**
	 * INNER CLASS: Connect and parse Conditions
	 *
	 */

	public class MyConditionsAsyncTask extends AsyncTask<URL, Integer, String>{

		@Override
		protected String doInBackground(URL... URLlist){
			// Only the first URL is fetched; any others passed to execute are ignored.
			URL url = URLlist[0];
			// Runs on a background thread; a null return is treated in onPostExecute as a
			// connection failure.
			return Utilities.getJSON(url);
		}

		//this method is called after data from the JSONcontent is returned
		@Override
		protected void onPostExecute(String jsonContent) {

			//error in retrieving data
			if(jsonContent == null){
				// The toast is shown with MyMapActivity.context, while the message text is
				// resolved through the static context.
				Toast.makeText(MyMapActivity.context, context.getString(R.string.CONNECTION_ERROR_STR), Toast.LENGTH_LONG).show();
			}else{

				/**
				 * If JSON Data Response incorrect then return error
				 */
				try{
					//parse into hierarchy
					JSONObject jObject = new JSONObject(jsonContent);
					// getJSONObject and getString throw JSONException when a key is missing. This
					// jumps to the catch, so fields assigned before the missing key keep their new
					// values and the rest keep their old ones.
					JSONObject currentObservation = jObject.getJSONObject("current_observation");
					JSONObject display_location = currentObservation.getJSONObject("display_location");
					JSONObject observation_location = currentObservation.getJSONObject("observation_location");
					
					//retrieve values
					station_id = currentObservation.getString("station_id");
					observation_time = currentObservation.getString("observation_time");
					observation_time_rfc822 = currentObservation.getString("observation_time_rfc822");
					observation_epoch = currentObservation.getString("observation_epoch");
					local_time_rfc822 = currentObservation.getString("local_time_rfc822");
					local_epoch = currentObservation.getString("local_epoch");
					local_tz_short = currentObservation.getString("local_tz_short");
					local_tz_long = currentObservation.getString("local_tz_long");
					local_tz_offset = currentObservation.getString("local_tz_offset");
					weather = currentObservation.getString("weather");
					temperature_string = currentObservation.getString("temperature_string");
					temp_f = currentObservation.getString("temp_f");
					temp_c = currentObservation.getString("temp_c");
					relative_humidity = currentObservation.getString("relative_humidity");
					wind_string = currentObservation.getString("wind_string");
					wind_dir = currentObservation.getString("wind_dir");
					wind_degrees = currentObservation.getString("wind_degrees");
					wind_mph = currentObservation.getString("wind_mph");
					wind_gust_mph = currentObservation.getString("wind_gust_mph");
					wind_kph = currentObservation.getString("wind_kph");
					wind_gust_kph = currentObservation.getString("wind_gust_kph");
					pressure_mb = currentObservation.getString("pressure_mb");
					pressure_in = currentObservation.getString("pressure_in");
					pressure_trend = currentObservation.getString("pressure_trend");
					dewpoint_string = currentObservation.getString("dewpoint_string");
					dewpoint_f = currentObservation.getString("dewpoint_f");
					dewpoint_c = currentObservation.getString("dewpoint_c");
					heat_index_string = currentObservation.getString("heat_index_string");
					heat_index_f = currentObservation.getString("heat_index_f");
					heat_index_c = currentObservation.getString("heat_index_c");
					windchill_string = currentObservation.getString("windchill_string");
					windchill_f = currentObservation.getString("windchill_f");
					windchill_c = currentObservation.getString("windchill_c");
					feelslike_f = currentObservation.getString("feelslike_f");
					feelslike_c = currentObservation.getString("feelslike_c");
					visibility_mi = currentObservation.getString("visibility_mi");
					visibility_km = currentObservation.getString("visibility_km");
					solarradiation = currentObservation.getString("solarradiation");
					UV = currentObservation.getString("UV");
					precip_1hr_string = currentObservation.getString("precip_1hr_string");
					precip_1hr_in = currentObservation.getString("precip_1hr_in");
						// Only the inch field is normalized: "-9999.00" becomes "0.00", while the
						// metric and string fields keep whatever the response sent.
						if(precip_1hr_in.equals("-9999.00"))
							precip_1hr_in = "0.00";
					precip_1hr_metric = currentObservation.getString("precip_1hr_metric");
					precip_today_string = currentObservation.getString("precip_today_string");
					precip_today_in = currentObservation.getString("precip_today_in");
						// Same normalization for the day's total.
						if(precip_today_in.equals("-9999.00"))
							precip_today_in = "0.00";
					precip_today_metric = currentObservation.getString("precip_today_metric");
					icon = currentObservation.getString("icon");
					icon_url = currentObservation.getString("icon_url");
					
					full = observation_location.getString("full");
					city = observation_location.getString("city");
					state = observation_location.getString("state");
					country = observation_location.getString("country");
					country_iso3166 = observation_location.getString("country_iso3166");
					latitude = observation_location.getString("latitude");
					longitude = observation_location.getString("longitude");
					elevation = observation_location.getString("elevation");
					
					full_display = display_location.getString("full");
					city_display = display_location.getString("city");
					state_display = display_location.getString("state");
					state_name_display = display_location.getString("state_name");
					country_display = display_location.getString("country");
					country_iso3166_display = display_location.getString("country_iso3166");
					zip_display = display_location.getString("zip");
					latitude_display = display_location.getString("latitude");
					longitude_display = display_location.getString("longitude");
					elevation_display = display_location.getString("elevation");
					
					//sunrise and sunset
					Date devTime = new Date(WeatherConditions.local_time_rfc822);
					double jdOffset = 0.0; //no offset
					// A Julian-day offset of 0.0 means the calculation uses devTime without
					// adjustment.
					SunriseSunset sun = new SunriseSunset(WeatherConditions.latitude_in, WeatherConditions.longitude_in, devTime, jdOffset);
					Date sunrise_date = sun.getSunrise();
					Date sunset_date = sun.getSunset();
					//format date
					if(sunrise_date == null){
						WeatherConditions.sunrise_display = "N/A";
					}else{
						// Formats as a 12-hour time with an AM/PM marker, for example "6:42 AM".
						WeatherConditions.sunrise_display = (String) DateFormat.format("h:mm aa", sunrise_date);
					}
					if(sunset_date == null){
						WeatherConditions.sunset_display = "N/A";
					}else{
						WeatherConditions.sunset_display = (String) DateFormat.format("h:mm aa", sunset_date);
					}
					
					
					//set data is ready to true
					dataReady = true;
					
					//update conditions:
					TabNavigation.weatherConditionsDataReady();

				} catch( JSONException e){
					// On a parse failure dataReady stays false, so requestUpdate sends nothing
					// until a later parse succeeds.
					e.printStackTrace();
					Toast.makeText(MyMapActivity.context, context.getString(R.string.PARSE_ERROR_STR), Toast.LENGTH_LONG).show();
				}

			}//end else

		}//end method onPostExecute

		
	}//end inner class MyConditionsAsyncTask

}
