/*
 * A base fragment that lazily makes one ResultReceiver bound to the main looper and forwards every
 * result to the subclass's onResult, so service threads never call UI code directly.
 */
package com.ixteza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * A fragment without a view that hands GIFService's results to onResult on the main thread.
 */
public abstract class GIFAbstractResponderFragment extends SherlockFragment {

	private ResultReceiver mReceiver;

	public ResultReceiver getResultReceiver() {
		// The receiver is created once and reused, so every request sent with it reports to this
		// same fragment.
		if (mReceiver == null) {
			mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					onResult(resultCode, resultData);
				}
			};
		}
		return mReceiver;
	}

	/** The result bundle is null when the service failed. */
	abstract public void onResult(int resultCode, Bundle resultData);
}
