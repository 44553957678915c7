// Stand-in for Google Mobile Ads' banner view. There is no ad network: loadAd reports a loaded ad
// by posting onAdLoaded to the main thread, to the listener set by then. The view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both setters ignore their argument here; the real view keeps the value and throws if either
	 * is set twice.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) adListener.onAdLoaded();
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		adListener = null;
	}
}
