// Stand-in for the ad service's request class, which is not served here: it carries nothing and
// only lets the screens build the request they hand to AdView.loadAd.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
