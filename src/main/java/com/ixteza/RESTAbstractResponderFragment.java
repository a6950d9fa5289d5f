/*
 * A base fragment that lazily makes one main-looper ResultReceiver and turns each result into
 * onRESTResult, taking the body string from the bundle under RESTService.REST_RESULT.
 */
package com.ixteza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A fragment without a view that hands RESTService's answers to onRESTResult on the main thread.
 */
public abstract class RESTAbstractResponderFragment extends SherlockFragment {

	private ResultReceiver mReceiver;

	public ResultReceiver getResultReceiver() {
		if (mReceiver == null) {
			mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					// A null bundle passes on a null body instead of throwing, so a failed request
					// still reaches onRESTResult with its code.
					onRESTResult(resultCode, resultData != null ? resultData.getString(RESTService.REST_RESULT) : null);
				}
			};
		}
		return mReceiver;
	}

	/** The code is the HTTP status, or 0 when the request failed; the body is null without one. */
	abstract public void onRESTResult(int code, String result);
}
