// Stand-in for Crashlytics, the crash-reporting kit handed to Fabric.with. It reports nothing.
package com.crashlytics.android;

/**
 * Has no members here, while the real Crashlytics has static calls such as logException.
 */
public class Crashlytics {
}
