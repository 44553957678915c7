/*
 * Tests the home screen under Robolectric: its shaped title, fonts, buttons and action bar, and
 * the first Fabric log line. It also covers the interstitial check on the two player buttons, the
 * settings, contact and store menu items, and when the android-rate dialog appears. open clears
 * the rating library's singleton before each activity is built, so every test counts launches from
 * its own context.
 */
package com.selvario.adhan.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.selvario.adhan.R;
import com.selvario.adhan.preferences.Preferences;
import com.selvario.adhan.utils.ArabicUtilities;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrincipaleTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private Principale home;

	@Before
	public void open() {
		// android-rate keeps a singleton holding the first context it was given
		ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
		home = Robolectric.buildActivity(Principale.class).setup().get();
	}

	/**
	 * Returns the activity the click started, or null when it started none, as when an
	 * interstitial shows first.
	 */
	private Intent click(int id) {
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeScreenShowsItsContent() {
		TextView arabic = home.findViewById(R.id.titreArab);
		TextView transcription = home.findViewById(R.id.titreTransc);
		assertEquals(ArabicUtilities.reshape("بسم الله الرحمن الرحيم"), arabic.getText().toString());
		assertEquals("Bismillah ir-Rahman ir-Rahim", transcription.getText().toString());
		assertNotNull(arabic.getTypeface());
		// The Arabic title has its own asset font, different from the default and from the
		// transcription's font.
		assertNotEquals(Typeface.DEFAULT, arabic.getTypeface());
		assertNotEquals(arabic.getTypeface(), transcription.getTypeface());
		assertEquals("Adhan", ((TextView) home.findViewById(R.id.btnAdhan)).getText().toString());
		assertEquals("Duaa", ((TextView) home.findViewById(R.id.btnDuaa)).getText().toString());
		assertEquals("Adhan", home.getSupportActionBar().getTitle().toString());
		assertEquals("started Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
	}

	@Test
	public void buttonsOpenThePlayersAfterAnInterstitialWhenOneIsDue() {
		// The first click finds an ad due, so no activity starts yet and the show time is stored;
		// idling then opens the Adhan screen.
		assertNull(click(R.id.btnAdhan));
		long shown = prefs.getLong("lastInterstitial", 0);
		assertNotEquals(0, shown);
		idle();
		assertEquals(Adhan.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The ad was just shown, so Duaa opens at once and the stored time stays.
		assertEquals(Duaa.class.getName(), click(R.id.btnDuaa).getComponent().getClassName());
		assertEquals(shown, prefs.getLong("lastInterstitial", 0));

		// due again, but the interstitial was used up
		prefs.edit().putLong("lastInterstitial", 0).commit();
		// With the ad used up and no new one loaded, the screen opens directly and
		// lastInterstitial stays 0.
		assertEquals(Adhan.class.getName(), click(R.id.btnAdhan).getComponent().getClassName());
		assertEquals(0, prefs.getLong("lastInterstitial", 0));
	}

	@Test
	public void aNewInterstitialIsRequestedWhenTheNetworkComesBack() {
		click(R.id.btnAdhan);
		idle();
		shadowOf(home).getNextStartedActivity();
		prefs.edit().putLong("lastInterstitial", 0).commit();
		// A connectivity broadcast makes the home screen load a new interstitial, so the next due
		// click shows it.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertNull(click(R.id.btnDuaa));
		assertNotEquals(0, prefs.getLong("lastInterstitial", 0));
	}

	@Test
	public void menuOpensTheSettingsThatThePlayersRead() {
		shadowOf(home).clickMenuItem(R.id.menuPref);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		// The settings screen is built from the started intent; setting the ListPreference writes
		// reciters to the default SharedPreferences, where the players read it.
		Preferences settings = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		((ListPreference) settings.findPreference("reciters")).setValue("alafasy");
		assertEquals("alafasy", prefs.getString("reciters", null));
	}

	@Test
	public void contactSendsAMailThroughAChooserOrCancels() {
		shadowOf(home).clickMenuItem(R.id.menuMail);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Contact us", shadowOf(dialog).getTitle().toString());
		assertEquals("A question or an idea? Write to us by mail.", shadowOf(dialog).getMessage().toString());
		// The positive button wraps a plain-text send intent, with fixed address and subject
		// extras, in a chooser.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Sending email\u2026", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "contact@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("***Adhan***", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		shadowOf(home).clickMenuItem(R.id.menuMail);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog and starts nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void otherAppsOpensTheStoreSearch() {
		shadowOf(home).clickMenuItem(R.id.menuOtherApps);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://search?q=pub:sample.publisher", intent.getDataString());

		// no store app on the device
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(home).clickMenuItem(R.id.menuOtherApps);
		// When nothing can handle the intent, no activity starts and no exception reaches the
		// test.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void rateDialogWaitsForFourLaunches() {
		// installed two days ago
		home.getSharedPreferences("android_rate_pref_file", 0).edit()
				.putLong("android_rate_install_date", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
		for (int launch = 2; launch <= 4; launch++) {
			assertNull(ShadowDialog.getLatestDialog());
			Robolectric.buildActivity(Principale.class).setup();
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rateDialogWaitsForADayInstalled() {
		// With no install date set back, the install counts as recent, so five launches still show
		// no dialog.
		for (int launch = 2; launch <= 5; launch++) Robolectric.buildActivity(Principale.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
