/*
 * Checks, under Robolectric, that three preference screens build and share one set of keys, and
 * that only the home and adhan screens offer a reciter list. Every test goes through open, which
 * builds the screen and asserts the shared keys before returning it, so a screen missing any
 * shared key fails whichever test opened it.
 */
package com.selvario.adhan.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private static final String[] COMMON = { "translation", "transcription", "textSize", "screenactive", "audiobackground" };

	private static PreferenceActivity open(Class<? extends PreferenceActivity> screen) {
		PreferenceActivity activity = Robolectric.buildActivity(screen).setup().get();
		// The key is passed as the assertion message, so a failure names the missing preference.
		for (String key : COMMON) assertNotNull(key, activity.findPreference(key));
		return activity;
	}

	@Test
	public void homeAndAdhanSettingsOfferTheReciters() {
		for (Class<? extends PreferenceActivity> screen : new Class[] { Preferences.class, AdhanPreferences.class }) {
			// The cast assumes the reciters preference on both screens is a ListPreference;
			// another type fails here with ClassCastException.
			ListPreference reciters = (ListPreference) open(screen).findPreference("reciters");
			// On a freshly built screen with nothing saved, this is the reciter that is selected
			// at first.
			assertEquals("zahrani", reciters.getValue());
			assertEquals(2, reciters.getEntryValues().length);
		}
	}

	@Test
	public void duaaSettingsHaveNoReciter() {
		assertNull(open(DuaaPreferences.class).findPreference("reciters"));
	}
}
