// Stand-in for AdMob's AdListener.
package com.google.android.gms.ads;

/**
 * Has only these two callbacks; the real listener also has onAdOpened, onAdClosed and
 * onAdLeftApplication.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
