// Stand-in for the ad service's listener, which is not served here: the screens override both
// callbacks to show or hide their ad view.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
