// Stand-in for Fabric, which starts crash-reporting kits. There is no reporting service here:
// with() only logs the kits it starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	/**
	 * Returns a new instance on each call, unlike the real shared singleton.
	 */
	public static Fabric with(Context context, Object... kits) {
		for (Object kit : kits) Log.i("Fabric", "started " + kit.getClass().getSimpleName());
		return new Fabric();
	}
}
