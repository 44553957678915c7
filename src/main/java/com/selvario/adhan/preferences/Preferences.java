/*
 * Settings screen that stacks two XML layouts in one list, the reciter list first, then the shared
 * options. Its values are written to the default SharedPreferences, which the players read.
 */
package com.selvario.adhan.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.selvario.adhan.R;

/**
 * Settings reached from the home screen: the reciter, then the display and playback options that
 * both players read.
 */
public class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.reciter);
		addPreferencesFromResource(R.xml.preferences);
	}
}
