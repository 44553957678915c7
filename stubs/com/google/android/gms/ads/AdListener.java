// Stand-in for Google Mobile Ads' AdListener: the events the ad stand-ins report.
package com.google.android.gms.ads;

public abstract class AdListener {
	/**
	 * Only two callbacks here; the real class also has onAdFailedToLoad and onAdOpened.
	 */
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
