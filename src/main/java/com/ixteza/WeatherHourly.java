/*
 * Fetches a twelve-hour weather forecast as JSON for the location saved in shared preferences, and
 * stores each hour's fields in static string arrays that other classes read by index 0 to 11. The
 * constructor builds the request URL from the saved coordinates and a data-source preference. If
 * the shared rate limiter allows it, the constructor starts an AsyncTask that downloads the data
 * off the main thread. onPostExecute parses the response on the UI thread, fills the arrays, marks
 * this instance ready and tells TabNavigation to refresh. The arrays and context are static, so
 * each new instance overwrites what earlier instances stored.
 */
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

public class WeatherHourly {
    /**
     * Static so the inner task's onPostExecute can show toasts; each construction replaces it.
     */
    private static Context context;

    /**
     * Index i of every array comes from entry i of the response's hourly_forecast array. All
     * arrays are sized by MAXHOURS and stay null until a parse succeeds.
     */
    static String[] mon = new String[WeatherHourly.MAXHOURS];
    static String[] mday = new String[WeatherHourly.MAXHOURS];
    static String[] hour = new String[WeatherHourly.MAXHOURS];
    static String[] civil = new String[WeatherHourly.MAXHOURS];
    static String[] temp_english = new String[WeatherHourly.MAXHOURS]; // degrees f
    static String[] temp_metric = new String[WeatherHourly.MAXHOURS]; // degrees C
    static String[] dewpoint_english = new String[WeatherHourly.MAXHOURS];
    static String[] dewpoint_metric = new String[WeatherHourly.MAXHOURS];
    static String[] condition = new String[WeatherHourly.MAXHOURS];
    static String[] icon = new String[WeatherHourly.MAXHOURS];
    static String[] wdir = new String[WeatherHourly.MAXHOURS];
    static String[] wspd_english = new String[WeatherHourly.MAXHOURS]; // mph
    static String[] wspd_metric = new String[WeatherHourly.MAXHOURS]; // km/h
    static String[] wx = new String[WeatherHourly.MAXHOURS];
    static String[] uvi = new String[WeatherHourly.MAXHOURS];
    static String[] humidity = new String[WeatherHourly.MAXHOURS]; // %
    static String[] feelslike_english = new String[WeatherHourly.MAXHOURS];
    static String[] feelslike_metric = new String[WeatherHourly.MAXHOURS];
    static String[] pop = new String[WeatherHourly.MAXHOURS];
    static String[] mslp_english = new String[WeatherHourly.MAXHOURS]; // inches (hg)
    static String[] mslp_metric = new String[WeatherHourly.MAXHOURS]; // hPa
    public static String DEGREESIGN = "\u00B0";

    /**
     * Count of hours parsed per response, and the length of every array above.
     */
    private static final int MAXHOURS = 12;
    public static final String BASE = "http://api.wunderground.com/api/YOUR_API_KEY";
    /**
     * The two query paths differ only in the pws flag, 1 versus 0; usePwsDataPref picks between
     * them.
     */
    public static final String PWS_HOURLY = "/pws:1/bestfct:1/hourly/q/";
    public static final String AIRPORT_HOURLY = "/pws:0/bestfct:1/hourly/q/";

    /**
     * Per instance, while the arrays are shared, so they may hold another instance's data while
     * this is false.
     */
    private boolean dataReady = false;

    public WeatherHourly(Context context) {
        URL url = null;

        WeatherHourly.context = context;

        SharedPreferences mySharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Coordinates are saved as strings scaled by a million, so "47600000" becomes 47.6.
        // Missing keys default to "0", which gives the point 0.0,0.0. Stored text that is not
        // numeric makes Double.valueOf throw NumberFormatException.
        String lat = mySharedPrefs.getString("saveLat", "0");
        String lon = mySharedPrefs.getString("saveLon", "0");
        double latitude = Double.valueOf(lat) / 1E6;
        double longitude = Double.valueOf(lon) / 1E6;

        // An unset preference counts as true, so the pws path is the default.
        if (mySharedPrefs.getBoolean("usePwsDataPref", true)) {
            try {
                // With 47.6 and -122.3 the path ends in "/q/47.6,-122.3.json".
                url = new URL(BASE + PWS_HOURLY + String.valueOf(latitude) + "," + String.valueOf(longitude) + ".json");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                url = new URL(BASE + AIRPORT_HOURLY + String.valueOf(latitude) + "," + String.valueOf(longitude) + ".json");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        // check the rate limit before requesting
        if (MyMapActivity.rateLimit.canRequestData()) {
            // When the limiter refuses, no task runs, dataReady stays false and the arrays keep
            // their earlier contents.
            new MyHourlyAsyncTask().execute(url);
        }
    }

    /**
     * Re-sends the UI refresh for callers that arrive after the download; it does nothing until
     * this instance's task has parsed successfully.
     */
    public void requestUpdate() {
        if (dataReady) TabNavigation.weatherHourlyDataReady();
    }

    public class MyHourlyAsyncTask extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... params) {
            // Only the first URL passed to execute is used.
            URL url = params[0];
            return Utilities.getJSON(url);
        }

        @Override
        protected void onPostExecute(String json) {
            // AsyncTask runs this on the UI thread, which makes toasts and the TabNavigation
            // callback possible here. A null result from Utilities.getJSON is reported as a
            // connection error.
            if (json == null) {
                Toast.makeText(context, context.getString(R.string.CONNECTION_ERROR_STR), Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject jobj = new JSONObject (json);

                    // Get an array of data for the next hours
                    JSONArray hourlyForecastArray = jobj.getJSONArray("hourly_forecast");

                    // Data we're interested in fetching
                    for (int i = 0; i < MAXHOURS; i++) {
                        // A missing key, or an array with fewer than MAXHOURS entries, throws
                        // JSONException at that hour. Indices before that hour are already
                        // overwritten, later ones keep their old values, and dataReady is not set.
                        hour[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("FCTTIME").getString("hour");
                        civil[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("FCTTIME").getString("civil");
                        mon[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("FCTTIME").getString("mon");
                        mday[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("FCTTIME").getString("mday");
                        temp_english[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("temp").getString("english");
                        temp_metric[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("temp").getString("metric");
                        dewpoint_english[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("dewpoint").getString("english");
                        dewpoint_metric[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("dewpoint").getString("metric");
                        condition[i] = hourlyForecastArray.getJSONObject(i).getString("condition");
                        wx[i] = hourlyForecastArray.getJSONObject(i).getString("wx");
                        uvi[i] = hourlyForecastArray.getJSONObject(i).getString("uvi");
                        humidity[i] = hourlyForecastArray.getJSONObject(i).getString("humidity");
                        pop[i] = hourlyForecastArray.getJSONObject(i).getString("pop");
                        feelslike_english[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("feelslike").getString("english");
                        feelslike_metric[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("feelslike").getString("metric");
                        mslp_english[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("mslp").getString("english");
                        mslp_metric[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("mslp").getString("metric");
                        wdir[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("wdir").getString("dir");
                        wspd_english[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("wspd").getString("english");
                        wspd_metric[i] = hourlyForecastArray.getJSONObject(i).getJSONObject("wspd").getString("metric");
                        icon[i] = hourlyForecastArray.getJSONObject(i).getString("icon");
                    }
                    // Set before notifying, so a requestUpdate made after this refresh also
                    // triggers the UI update.
                    dataReady = true;
                    TabNavigation.weatherHourlyDataReady(); // update ui
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.PARSE_ERROR_STR), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
