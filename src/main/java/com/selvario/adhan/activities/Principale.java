/*
 * Runs the start screen, which styles a title and two buttons, and routes each button through an
 * interstitial ad gate before opening the Adhan or Duaa screen. A click stores its destination in
 * the shared intent field and calls presentInterstitial. That method either shows a loaded ad,
 * deferring navigation to the ad's close callback, or navigates at once. Ads are first requested
 * in onCreate, and again whenever a connectivity broadcast arrives while the screen is resumed.
 * The options menu opens preferences, an email chooser or a store search.
 */
package com.selvario.adhan.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvario.adhan.R;
import com.selvario.adhan.Toolbox;
import com.selvario.adhan.preferences.Preferences;
import com.selvario.adhan.utils.ArabicUtilities;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hotchemi.android.rate.AppRate;

import io.fabric.sdk.android.Fabric;

public class Principale extends AppCompatActivity {

	private Button btnAdhan;
	private Button btnDuaa;
	private TextView titreArabic;
	private TextView titreTransc;
	private Typeface fontArab, fontTransc, fontLabels;
	/**
	 * Created by configInterstitial, and requestNewInterstitial recreates it if null;
	 * presentInterstitial calls isLoaded on it without a null check, so it must exist before any
	 * button click.
	 */
	private InterstitialAd interstitial;
	/**
	 * The destination chosen by the last click; showNextScreen reads it, possibly later from
	 * onAdClosed, so each click must set it before calling presentInterstitial.
	 */
	private Intent intent;

	/**
	 * Registered only between onResume and onPause; passes the active network info, which is null
	 * when no network is active.
	 */
	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = manager.getActiveNetworkInfo();
			onConnectivityChanged(ni);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.first_screen);

		// Init views
		titreArabic = (TextView) findViewById(R.id.titreArab);
		titreTransc = (TextView) findViewById(R.id.titreTransc);
		btnAdhan = (Button) findViewById(R.id.btnAdhan);
		btnDuaa = (Button) findViewById(R.id.btnDuaa);

		// Init typefaces
		fontArab = Toolbox.getFace(this, 0);
		fontTransc = Toolbox.getFace(this, 2);
		fontLabels = Toolbox.getFace(this, 1);

		// Set typefaces
		titreArabic.setTypeface(fontArab);
		titreTransc.setTypeface(fontTransc);
		titreArabic.setText(ArabicUtilities.reshape(getString(R.string.arabic_bismillah)));
		btnAdhan.setTypeface(fontLabels);
		btnDuaa.setTypeface(fontLabels);

		// Set listeners
		btnAdhan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ad gate decides whether this screen opens now or only after the ad is
				// closed.
				intent = new Intent(Principale.this, Adhan.class);
				presentInterstitial();
			}
		});
		btnDuaa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(Principale.this, Duaa.class);
				presentInterstitial();
			}
		});

		// Set Toolbar
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.app_name);
		}

		// Init interstitial and request the first ad
		configInterstitial();

		// monitor records this launch toward the thresholds (at least 1 install day and 4
		// launches, reminding again after the 2-unit interval), and the next call shows the rating
		// dialog only once they are met.
		AppRate.with(this)
						.setInstallDays(1)
						.setLaunchTimes(4)
						.setRemindInterval(2)
						.monitor();

		// Show a dialog if meets conditions
		AppRate.showRateDialogIfMeetsConditions(this);
	}

	/**
	 * A null or disconnected network does nothing. Because the connectivity broadcast is sticky,
	 * registering in onResume delivers it at once, so each resume with a network requests a fresh
	 * ad.
	 */
	void onConnectivityChanged(NetworkInfo ni) {
		if (ni != null && ni.isConnected()) {
			requestNewInterstitial();
		}
	}

	private void configInterstitial() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		// Closing the ad is what opens the chosen screen, so navigation after a shown ad depends
		// on this callback.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				showNextScreen();
			}
		});
		requestNewInterstitial();
	}

	/**
	 * If the ad object is null, configInterstitial builds it and requests its own ad, so the
	 * request built here goes unused in that branch.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = Toolbox.getNewAdRequest();
		if (interstitial != null) {
			interstitial.loadAd(adRequest);
		} else {
			configInterstitial();
		}
	}

	/**
	 * The stored time defaults to 0 when no ad has ever been shown, and
	 * Toolbox.canPresentInterstitial judges the interval from it. The time is saved only when an
	 * ad is actually shown, so an unloaded ad or a too-early click navigates immediately without
	 * restarting the interval.
	 */
	private void presentInterstitial() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long lastInterstitial = prefs.getLong("lastInterstitial", 0);
		if (Toolbox.canPresentInterstitial(lastInterstitial)) {
			if (interstitial.isLoaded()) {
				interstitial.show();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastInterstitial", System.currentTimeMillis());
				editor.apply();
			} else {
				showNextScreen();
			}
		} else {
			showNextScreen();
		}
	}

	private void showNextScreen() {
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must stay paired with the unregister in onPause; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(networkStateReceiver);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_principal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuPref:
				Intent prefsAct = new Intent(this, Preferences.class);
				startActivityForResult(prefsAct, 0);
				return true;
			// Asks for confirmation, then sends a plain-text ACTION_SEND with a fixed recipient
			// and the app name between asterisks as subject through a chooser; any failure to
			// start it is logged instead of crashing.
			case R.id.menuMail:
				AlertDialog.Builder mailDialog = new AlertDialog.Builder(Principale.this);
				mailDialog.setTitle(getResources().getString(R.string.contact_title));
				mailDialog.setMessage(getResources().getString(R.string.contact_text));
				mailDialog.setPositiveButton(getResources().getString(R.string.send),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent emailIntent = new Intent(Intent.ACTION_SEND);
										emailIntent.setType("text/plain");
										emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
										emailIntent.putExtra(Intent.EXTRA_SUBJECT, "***" + getString(R.string.app_name) + "***");
										try {
											startActivity(Intent.createChooser(emailIntent, "Sending email\u2026"));
										} catch (Exception e) {
											Log.e("", "Error sending mail");
											e.printStackTrace();
										}
									}
								});
				mailDialog.setNegativeButton(getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									// Empty on purpose: AlertDialog buttons dismiss the dialog
									// themselves.
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
				mailDialog.show();
				return true;
			case R.id.menuOtherApps:
				// A market: URI opens only if a store app is installed; otherwise
				// ActivityNotFoundException is caught and logged.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:sample.publisher"));
				try {
					startActivity(browserIntent);
				} catch (ActivityNotFoundException e) {
					Log.e("", "No app store to open");
				}
				return true;
			default:
				// Returning false leaves unknown items to other handlers.
				return false;
		}
	}
}
