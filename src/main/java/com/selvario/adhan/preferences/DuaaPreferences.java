/*
 * Settings screen of the Duaa player, built from the shared preferences layout alone, without the
 * reciter list that Preferences adds first.
 */
package com.selvario.adhan.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.selvario.adhan.R;

/**
 * Settings of the Duaa player: display and playback options only, as the duaa has one reciter.
 */
public class DuaaPreferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
