package com.ixteza;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles one intent at a time on a worker thread. It downloads a radar GIF and writes each frame
 * to the cache as a PNG. Result 0 means success, -1 a non-2xx response or no frames, and -3 a bad
 * URL or an exception.
 */
public class GIFService extends IntentService {
	public static final String EXTRA_RESULT_RECEIVER = "com.ixteza.EXTRA_RESULT_RECEIVER";
	public static final String EXTRA_PARAMS = "com.ixteza.EXTRA_PARAMS";
	public final static String FILE_NAMES = "com.ixteza.FILE_NAMES";
	public final static String REST_RESULT = "com.ixteza.REST_RESULT";
	public final static String ARRAY_LIST = "com.ixteza.ARRAY_LIST";
	public final static String FRAME_COUNT = "com.ixteza.FRAME_COUNT";
	/**
	 * Milliseconds, used for both the connect and the read timeout (30 s).
	 */
	public static final int CONNECTION_TIMEOUT_VALUE = 30000;
	private GifDecoder gifDecoder  = new GifDecoder();
	private static final String TAG = GIFService.class.getName();
	private int frameCount = 0;
	private String fileName;
	private ArrayList<String> filePaths = new ArrayList<String>();

	/** default constructor */
	public GIFService() {
		super(TAG);

	}

	/**
	 * Invoked asynchronously when the work is added to the queue
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Get the URL from the Intent.
		Uri data = intent.getData();

		// Get any extras from the Intent.
		Bundle extras = intent.getExtras();

		//Get the Params from the extras. 
		Bundle params = extras.getParcelable(EXTRA_PARAMS);

		//Get the ResultReceiver from the extras.
		ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);

		// Check to see if there is data with the Intent.
		if (extras != null && 
				data != null && 
				extras.containsKey(EXTRA_RESULT_RECEIVER)) {
			// Failure code used unless processGifs returns something else.
			int result = -3;
			LatLngBounds bounds = null;
			// If there are params then get the Bounds from the params.
			if (params != null) {
				bounds = params.getParcelable("BOUNDS");
			} 
			// A millisecond timestamp keeps the file names of separate requests apart.
			SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
			Date date = new Date();
			fileName = f.format(date) + ".PNG";
			// A new list for each request: the last result's bundle may still hold the old one.
			filePaths = new ArrayList<String>();
			result = processGifs(data);

			// If the record was a success then the file system holds the image.
			// Tell the ResultReceiver to notify the UI.
			if (result == 0) {

				// The bundle carries the base file name, the frame count, the frame paths and the
				// echoed bounds.
				Bundle resultData = new Bundle();
				resultData.putInt(REST_RESULT, result);
				resultData.putString("FILE_NAME", fileName);
				resultData.putInt("FRAME_COUNT", frameCount);
				resultData.putStringArrayList(ARRAY_LIST, filePaths);
				resultData.putParcelable("BOUNDS", bounds);
				if (receiver != null) {
					receiver.send(result, resultData);
				}
			} else {
				// Or indicate on failure and don't set any extras.
				if (receiver != null) {
					// Failure sends a null bundle, so receivers must not assume extras.
					receiver.send(result, null);
				}
			}
		} else {
			Log.e(TAG, "You did not pass extras or data with the Intent.");
		}
	}
	// Radar URL as a URL.
	private int processGifs(Uri radarUri) {
		URL radarUrl = null;

		try {
			radarUrl = new URL(radarUri.toString());
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return -3;
		}
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) radarUrl.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_VALUE);
			urlConnection.setReadTimeout(CONNECTION_TIMEOUT_VALUE);

			try {	

				// Only continue if the response code is 2xx.
				int responseCode = urlConnection.getResponseCode();
				// Integer division keeps any 2xx code, e.g. 204 / 100 == 2, while 404 / 100 == 4
				// is rejected.
				if (responseCode / 100 != 2) {
					return -1;
				}
				// Opened only after the response code is checked, since a non-2xx answer has no stream.
				BufferedInputStream bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());

				// Read the radar GIF with a decoder of its own, as the finally below drops it.
				gifDecoder = new GifDecoder();
				gifDecoder.read(bufferedInputStream);

				// Get the number of frames in the file.
				frameCount = gifDecoder.getFrameCount();

				// Check to see that we have valid data!
				if (frameCount > 0) {

					// Write all the frames from the GIF to the file system.
					for (int i =0; i < frameCount; i++) {
						// Bitmaps one at a time.
						Bitmap bitmap = gifDecoder.getFrame(i);

						// Create file names for the cache directory.
						String expandedFileName = "GIF_" + i + "_" + fileName;

						// Write a Bitmap to the file system.
						writeBitmapToStorage(bitmap, expandedFileName);
						// The frame is already written, so its bitmap is freed and must not be
						// used again.
						bitmap.recycle();
					}
				} else {
					// A GIF that decodes to zero frames counts as a failed download.
					return -1;
				}
				return 0;
			}
			catch(IOException e){
				e.printStackTrace();
				return -3;
			}
			catch(Exception e){
				e.printStackTrace();
				return -3;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -3;
		} catch (Exception e) {
			e.printStackTrace();
			return -3;
		} finally {
			// Runs on every return path, including the early -1 for a non-2xx response.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			gifDecoder = null;
		}
		
	}
	// Write the bitmap as a PNG to the cache directory and remember its path.
	private void writeBitmapToStorage(Bitmap bitmap, String fileName) {
		try {

			final File file = new File(getCacheDir(), fileName);
			file.createNewFile();

			final BufferedOutputStream bos =  new BufferedOutputStream(new FileOutputStream(file));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);	
				bos.flush();
			} finally {
				bos.close();
			}
			// The path is recorded only once the frame is written, so a failed write is not listed.
			filePaths.add(file.getAbsolutePath());

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}			
	}
}
