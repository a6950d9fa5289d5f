package com.ixteza;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HTTP request per intent on the IntentService worker thread. The target is the intent's
 * data Uri, the verb and parameters come from extras, and the result goes to the ResultReceiver
 * extra.
 */
public class RESTService extends IntentService {
	private static final String TAG = RESTService.class.getName();

	public static final String REST_RESULT = "com.ixteza.REST_RESULT";
	public static final String EXTRA_HTTP_VERB = "com.ixteza.EXTRA_HTTP_VERB";
	public static final String EXTRA_PARAMS = "com.ixteza.EXTRA_PARAMS";
	public static final String EXTRA_RESULT_RECEIVER = "com.ixteza.EXTRA_RESULT_RECEIVER";

	/**
	 * The HTTP GET verb.
	 */
	public static final int GET = 1;
	/**
	 * The HTTP POST verb.
	 */
	public static final int POST = 2;
	/**
	 * The HTTP PUT verb.
	 */
	public static final int PUT = 3;
	/**
	 * The HTTP DELETE verb.
	 */
	public static final int DELETE = 4;
	

	public RESTService() {
		// Used to name the worker thread, important only for debugging.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Uri action = intent.getData();
		
		Bundle extras = intent.getExtras();
		
		// Intents with no data, no extras or no receiver extra are dropped without any reply.
		if (extras == null || action == null || !extras.containsKey(EXTRA_RESULT_RECEIVER))
		{
			// Extras contain our ResultReceiver and data is used to store the HTTP request target.
			Log.e(TAG, "You did not pass extras or data with the Intent.");
			return;
		}

		HttpRequestBase requestBase = null;
		// A missing verb defaults to GET. An unknown value leaves requestBase null, and the method
		// returns below without replying.
		int verb = intent.getIntExtra(EXTRA_HTTP_VERB, GET);
		// Optional. GET and DELETE put the parameters in the query string; POST and PUT send them
		// as a form-encoded body.
		Bundle params = intent.getParcelableExtra(EXTRA_PARAMS);
		ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RESULT_RECEIVER);
		HttpClient client = null;

		try{
			switch (verb) {
			case GET:
			{
				requestBase = new HttpGet();
				// attachUriWithQuery only logs its own errors, so on failure the request is left
				// without a URI.
				attachUriWithQuery(requestBase, action, params);
				break;
			}
			case DELETE:
			{
				requestBase = new HttpDelete();
				attachUriWithQuery(requestBase, action, params);
				break;
			}
			case POST:
			{
				requestBase = new HttpPost();
				requestBase.setURI(new URI(action.toString()));

				// If we have parameters, then add them to the request.
				if (params != null)
				{
					HttpPost postRequest = ((HttpPost) requestBase);
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(params));
					postRequest.setEntity(formEntity);
				}
				break; 
			}
			case PUT:
			{
				requestBase = new HttpPut();
				requestBase.setURI(new URI(action.toString()));

				// If we have parameters, then add them to the request.
				if (params != null)
				{
					HttpPut putRequest = ((HttpPut) requestBase);
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(params));
					putRequest.setEntity(formEntity);
				}
				break;
			}
			}

			if (requestBase == null)
			{
				// You did not specify a valid HTTP verb.
				return;
			}

			client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(requestBase);
			HttpEntity responseEntity = httpResponse.getEntity();
			StatusLine statusLine = httpResponse.getStatusLine();
			
			// Stays 0 when there is no status line. Every failure below also replies with 0.
			int statusCode = 0;
			if (statusLine != null)
			{
				statusCode = statusLine.getStatusCode();
			}
			
			if (responseEntity != null)
			{
				Bundle resultData = new Bundle();
				// Reads the whole body into memory as a single string.
				resultData.putString(REST_RESULT, EntityUtils.toString(responseEntity));
				if (receiver != null)
				{
					receiver.send(statusCode, resultData);
				}
			}
			else
			{
				if (receiver != null)
				{
					// With no body, the receiver still gets the status code, with null data.
					receiver.send(statusCode, null);
				}
			}

		}
		catch (URISyntaxException e)
		{
			// action is non-null here; it was checked on entry.
			Log.e(TAG, "URI syntax was incorrect. " + verbToString(verb) + ": " + action.toString(),e);
			if (receiver != null)
			{
				receiver.send(0, null);
			}
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.",e);
			if (receiver != null)
			{
				receiver.send(0, null);
			}
		}
		catch (ClientProtocolException e)
		{
			Log.e(TAG, "There was a problem when sending the request.",e);
			if (receiver != null)
			{
				receiver.send(0, null);
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "There was a problem when sending the request.",e);
			if (receiver != null)
			{
				receiver.send(0, null);
			}
		}
		catch (Exception e)
		{
			// Any other failure still replies with 0, so the caller is not left waiting.
			Log.e(TAG, "There was a problem when sending the request.", e);
			if (receiver != null)
			{
				receiver.send(0, null);
			}
		}
		finally
		{
			// Each request has a client of its own, so its connections are closed here.
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Sets the URI of the <code>httpRequestBase</code> parameter to <code>appendQuery</code>,
	 * extended with the query parameters from the <code>params</code> bundle, if any.
	 *
	 * @param httpRequestBase
	 * - The {@link HttpRequestBase} object whose URI is set.
	 * @param appendQuery
	 * - The target Uri of the request.
	 */
	private static void attachUriWithQuery(HttpRequestBase httpRequestBase, Uri appendQuery, Bundle params)
	{
		try
		{
			if (params == null)
			{
				// No params were given.
				httpRequestBase.setURI(new URI(appendQuery.toString()));
			}
			else
			{
				// Each pair is added as an encoded query parameter after any query already in the
				// Uri.
				Uri.Builder uriBuilder = appendQuery.buildUpon();

				// Loop through our params and append them to the Uri.
				for (BasicNameValuePair param : paramsToList(params))
				{
					uriBuilder.appendQueryParameter(param.getName(), param.getValue());
				}

				appendQuery = uriBuilder.build();
				httpRequestBase.setURI(new URI(appendQuery != null ? appendQuery.toString() : null));
			}
		}
		catch (URISyntaxException e)
		{
			// Only logged: the URI stays unset and the caller is not told.
			Log.e(TAG, "URI syntax was incorrect: " + (appendQuery != null ? appendQuery.toString() : null), e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Converts the contents of a Bundle to an
	 * ArrayList of NameValuePairs.
	 * @param bundle 
	 * 				Bundle to be converted.
	 * @return		ArrayList of {@link BasicNameValuePair}'s.
	 */
	private static List<BasicNameValuePair> paramsToList(Bundle bundle)
	{
		// Values become strings via toString. Null values are skipped, so the list can be shorter
		// than the bundle.
		ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(bundle.size());
		for (String key : bundle.keySet())
		{
			Object value = bundle.get(key);

			// Turns a non-null value into a string representation.
			if (value != null)
			{
				formList.add(new BasicNameValuePair(key, value.toString()));
			}
		}
		return formList;
	}

	private static String verbToString(int verb)
	{
		// Unknown verbs yield an empty string in log messages.
		String verbString = "";
		switch (verb) {
		case GET :
			verbString = "GET";
			break;
		case POST :
			verbString = "POST";
			break;
		case DELETE :
			verbString = "DELETE";
			break;
		case PUT :
			verbString = "PUT";
			break;
		}

		return verbString;
	}
}
