// Stand-in for the ad service's banner view, which is not served here and is not rebuilt: it is a
// plain, empty view that layouts inflate, and every load reports that no ad loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/** The error code handed to onAdFailedToLoad: there is no ad to show. */
	private static final int NO_AD = 3;

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * Reports the failure on the main thread after the caller returns, as a real load would, so
	 * the listener that the screens set just after loadAd receives it.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdFailedToLoad(NO_AD);
				}
			}
		});
	}
}
