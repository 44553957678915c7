// Stand-in for the Flurry analytics agent: sessions and events are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	/**
	 * The key is ignored here; the real agent sends it to Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.d("FlurryAgent", "session started");
	}

	public static void onEvent(String event) {
		Log.d("FlurryAgent", "event " + event);
	}

	public static void onEndSession(Context context) {
		Log.d("FlurryAgent", "session ended");
	}
}
