// Stand-in for Google Mobile Ads' interstitial. There is no ad network: loadAd posts onAdLoaded
// and the ad is loaded from then on; show() uses the ad up and posts onAdClosed, as if the ad were
// closed at once. Events reach the listener set when they run.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Loads here with no ad unit id; the real interstitial throws IllegalStateException if loadAd
	 * comes first.
	 */
	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) adListener.onAdClosed();
			}
		});
	}
}
