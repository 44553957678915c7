/*
 * Shows the adhan as a list of parts and plays each part's audio through one MediaPlayer, with
 * banner and interstitial ads around it. The play button may first show an interstitial, then
 * starts playAllParts(0), whose completion listener chains to the next part; tapping a row plays
 * only that part through playPart. The flags isPlaying and isPaused, currentPlayed and mediaPlayer
 * are shared by every control, and the stop button's click handler is the common reset that next,
 * previous, completion and onDestroy go through. onResume registers the phone-state listener and
 * the network receiver, and onPause unregisters both, then either pauses playback or posts a
 * notification depending on the "audiobackground" preference.
 */
package com.selvario.adhan.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvario.adhan.R;
import com.selvario.adhan.Toolbox;
import com.selvario.adhan.preferences.AdhanPreferences;
import com.selvario.adhan.utils.AdhanPart;
import com.selvario.adhan.utils.ArabicUtilities;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

public class Adhan extends AppCompatActivity implements View.OnClickListener
{
	private SharedPreferences prefs;
	private Typeface face;
	private ListView listView;
	private ImageView playBtn, stopBtn, nextBtn, prevBtn, repeatBtn;
	private TextView surahTitle;
	private MediaPlayer mediaPlayer;
	/**
	 * isPlaying and isPaused are never both true: each path that sets one to true sets the other
	 * to false, and stop clears both.
	 */
	private boolean isPlaying = false;
	private boolean isPaused = false;
	private boolean isAudioBackground = false;
	private boolean repeatOn = false;
	private String defaultReciter;
	private PhoneStateListener phoneStateListener;
	private InterstitialAd interstitial;
	/**
	 * Index of the part being played; it is both the list row scrolled to and the part passed to
	 * Toolbox for the audio resource.
	 */
	private int currentPlayed;
	/**
	 * The same id is used to post and to cancel, so cancelNotify removes the notification that
	 * createNotify posted.
	 */
	public static final int ID_NOTIFICATION = 15091982;
	private AdView adView;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adhan);

		prefs = PreferenceManager.getDefaultSharedPreferences(Adhan.this);

		// Read again in onActivityResult, so a reciter changed in the preferences applies to the
		// next player that is created.
		defaultReciter = prefs.getString("reciters", Toolbox.DEFAULT_RECITER);

		// Runs before any getString call, so the title set below already uses the chosen locale.
		setLanguageOnStart();

		face = Toolbox.getFace(this, 0);

		listView = (ListView) findViewById(R.id.listView);
		playBtn = (ImageView) findViewById(R.id.playButton);
		stopBtn = (ImageView) findViewById(R.id.stopButton);
		prevBtn = (ImageView) findViewById(R.id.previousButton);
		nextBtn = (ImageView) findViewById(R.id.nextButton);
		repeatBtn = (ImageView) findViewById(R.id.repeatButton);
		surahTitle = (TextView) findViewById(R.id.surahTitle);
		surahTitle.setTypeface(face);
		surahTitle.setText(getString(R.string.adhan));

		playBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		prevBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		repeatBtn.setOnClickListener(this);

		listView.setSoundEffectsEnabled(false);
		playBtn.setSoundEffectsEnabled(false);
		stopBtn.setSoundEffectsEnabled(false);
		prevBtn.setSoundEffectsEnabled(false);
		nextBtn.setSoundEffectsEnabled(false);
		repeatBtn.setSoundEffectsEnabled(false);


		ArrayList<AdhanPart> ayatParts = Toolbox.getAdhanParts(Adhan.this);
		MyAdapter adapter = new MyAdapter(Adhan.this, ayatParts);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// playPart sets no completion listener of its own, so this one makes a single
				// tapped part stop when it ends instead of moving on to the next.
				playPart(position);

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						stopBtn.performClick();
					}
				});
			}
		});


		// The title gets face 1, while the field face stays 0 for the Arabic rows in the adapter.
		surahTitle.setTypeface(Toolbox.getFace(this, 1));

		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				// A ringing call clicks play while isPlaying is true, which takes the pause branch
				// and skips the interstitial check; the user resumes by hand.
				if (state == TelephonyManager.CALL_STATE_RINGING && isPlaying)
				{
					playBtn.performClick();
				}

				super.onCallStateChanged(state, incomingNumber);
			}
		};


		if (getSupportActionBar() != null)
		{
			// The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles by
			// finishing.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}


		configBanner();
		configInterstitial();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Recreate the adview with the new configuration
		super.onConfigurationChanged(newConfig);

		// The old view stays hidden and the new one is added with the same layout params at the
		// end of the same parent, and it only becomes visible once its ad has loaded.
		adView.setVisibility(View.GONE);

		LinearLayout parent = (LinearLayout) adView.getParent();
		ViewGroup.LayoutParams adViewParams = adView.getLayoutParams();
		parent.removeView(adView);

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adView.setId(R.id.adView);

		parent.addView(adView, adViewParams);

		AdRequest adRequest = Toolbox.getNewAdRequest();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				adView.setVisibility(View.VISIBLE);
			}
		});
	}


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.previousButton:
				stopBtn.performClick();

				// Clamping keeps the target at 0 or more: from currentPlayed 0 it becomes 1 and
				// part 0 is played again.
				if (currentPlayed <= 0) currentPlayed = 1;

				playAllParts(currentPlayed - 1);
				break;


			case R.id.playButton:

				// A click that pauses shows no interstitial. When one is shown, this click does
				// nothing else. Its close listener clicks play again, and by then lastInterstitial
				// has been saved, so the repeated call reads the new timestamp.
				if (isPlaying || !presentInterstitialBeforeAudio())
				{
					// Resuming continues the paused player at its position; otherwise playback
					// starts over from part 0, not from currentPlayed.
					if (!isPlaying)
					{
						if (isPaused)
						{
							isPaused = false;
							isPlaying = true;
							mediaPlayer.start();

							// Keep Screen on?
							if (keepScreenOn())
								getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


							playBtn.setImageResource(R.drawable.pause);
							setSelection(currentPlayed);
							break;
						}

						playAllParts(0);
						break;
					}

					// Pausing keeps the player and currentPlayed, so the next play click resumes
					// the same part.
					isPaused = true;
					isPlaying = false;
					mediaPlayer.pause();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					playBtn.setImageResource(R.drawable.play);
					setSelection(currentPlayed);
				}
				break;


			case R.id.stopButton:

				// Reset and release the Media Player
				playBtn.setImageResource(R.drawable.play);

				// With neither flag set no player is touched, so next, previous or onDestroy can
				// click stop before anything has been played.
				if (isPlaying || isPaused)
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					isPlaying = false;
					isPaused = false;

					// Reset the Keep Screen on State
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				break;


			case R.id.nextButton:

				stopBtn.performClick();

				// Clamps so the part played below is at most Toolbox.PART; at currentPlayed ==
				// PART, next replays part PART.
				if (currentPlayed >= Toolbox.PART) currentPlayed = Toolbox.PART - 1;

				playAllParts(currentPlayed + 1);
				break;


			case R.id.repeatButton:

				if (repeatOn)
				{
					repeatOn = false;
					repeatBtn.setImageResource(R.drawable.repeat_off);
					Toast.makeText(this, getString(R.string.repeat_off), Toast.LENGTH_SHORT).show();
				}
				else
				{
					repeatOn = true;
					repeatBtn.setImageResource(R.drawable.repeat_on);
					Toast.makeText(this, getString(R.string.repeat_on), Toast.LENGTH_SHORT).show();
				}
				break;


			default:

				mediaPlayer = null;
				isPaused = false;
				isPlaying = false;
		}
	}


	/**
	 * Plays from the given part to the end of the adhan, moving on one part each time a part
	 * completes.
	 */
	private void playAllParts(final int part)
	{
		if (isPlaying) stopBtn.performClick();

		currentPlayed = part;

		playBtn.setImageResource(R.drawable.pause);
		isPlaying = true;
		isPaused = false;

		setSelection(part);

		// A new player is created for each part from the resource id that Toolbox picks for this
		// part and the current reciter.
		mediaPlayer = MediaPlayer.create(Adhan.this, Toolbox.getSelectAudioNameID(Adhan.this, part, defaultReciter));
		mediaPlayer.start();

		// Keep Screen on?
		if (keepScreenOn())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Chains through the parts: after part 2 ends, part 3 starts. Once a part with
				// index PART or higher ends, playback restarts at 0 when repeat is on, and stops
				// otherwise.
				if (part < Toolbox.PART)
				{
					playAllParts(part + 1);
				}
				else
				{
					if (repeatOn)
						playAllParts(0);
					else
						stopBtn.performClick();
				}
			}
		});
	}

	/**
	 * Unlike playAllParts, this also stops a paused player first; the caller attaches the
	 * completion listener.
	 */
	private void playPart(final int part)
	{
		if (isPlaying || isPaused) stopBtn.performClick();

		currentPlayed = part;

		playBtn.setImageResource(R.drawable.pause);
		isPlaying = true;
		isPaused = false;

		setSelection(part);

		mediaPlayer = MediaPlayer.create(Adhan.this, Toolbox.getSelectAudioNameID(Adhan.this, part, defaultReciter));
		mediaPlayer.start();

		// Keep Screen on?
		if (keepScreenOn())
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	/**
	 * Uses the device language if it is one of the listed ones and "en" if not, then lets a saved
	 * "lang" preference override it: a device in "ja" gives "en", but a saved "fr" gives "fr".
	 */
	private void setLanguageOnStart()
	{
		String lang = getResources().getConfiguration().locale.getLanguage();

		if (!lang.equals("en") && !lang.equals("fr") && !lang.equals("es") && !lang.equals("de") && !lang.equals("it") && !lang.equals("tr") && !lang.equals("in") && !lang.equals("ms") && !lang.equals("ru") && !lang.equals("sq") && !lang.equals("nl"))
			lang = "en";

		String savedLang = prefs.getString("lang", "nolang");

		if (!savedLang.equals("nolang")) lang = savedLang;

		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	private void changeLanguage()
	{
		// Reads the locale now in the configuration, which setLanguageOnStart or the preferences
		// screen may have changed, and saves it as "lang" so the next onCreate starts with it.
		String lang = getResources().getConfiguration().locale.getLanguage();

		if (!lang.equals("en") && !lang.equals("fr") && !lang.equals("es") && !lang.equals("de") && !lang.equals("it") && !lang.equals("tr") && !lang.equals("in") && !lang.equals("ms") && !lang.equals("ru") && !lang.equals("sq") && !lang.equals("nl"))
			lang = "en";

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("lang", lang);
		edit.commit();

		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		// The title is set again so it shows the string for the newly applied locale.
		surahTitle.setText(getString(R.string.adhan));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_adhan, menu);

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home case finishes the activity but still returns false; only the preferences item
		// reports it as handled.
		boolean itemReturn = false;

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;

			case R.id.menuPref:
				Intent prefsAct = new Intent(this, AdhanPreferences.class);
				startActivityForResult(prefsAct, 0);

				itemReturn = true;
				break;
		}

		return itemReturn;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A new adapter is built because the preferences screen can change the row text, whether
		// translation and transcription show, and the text size.
		ArrayList<AdhanPart> ayatParts = Toolbox.getAdhanParts(Adhan.this);
		MyAdapter adapter = new MyAdapter(Adhan.this, ayatParts);

		listView.setAdapter(adapter);


		defaultReciter = prefs.getString("reciters", Toolbox.DEFAULT_RECITER);
	}


	@Override
	protected void onPause()
	{
		// Pairs with registerReceiver in onResume; each pause undoes the registration made by the
		// resume before it.
		unregisterReceiver(networkStateReceiver);

		super.onPause();

		isAudioBackground = PreferenceManager.getDefaultSharedPreferences(Adhan.this).getBoolean("audiobackground", false);

		if (isPlaying)
		{
			// With background audio off, the play click pauses, since isPlaying is true; with it
			// on, playback goes on and a notification leads back to this screen.
			if (!isAudioBackground)
				playBtn.performClick();

			else
				createNotify();
		}

		adView.pause();

		// Call-state events are only received between onResume and onPause, so ringing while the
		// screen is away does not pause background audio.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}


	@Override
	protected void onResume()
	{
		super.onResume();

		// Scrolls back to the part being played, since the list may have moved while the screen
		// was away.
		if (isPlaying)
			setSelection(currentPlayed);

		// Returning to the screen removes the notification posted by onPause.
		cancelNotify();

		changeLanguage();
		adView.resume();


		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null)
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Playback, including background audio, ends with the screen.
		stopBtn.performClick();
		cancelNotify();
		adView.destroy();

		super.onDestroy();
	}


	private void createNotify()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping the notification opens this activity's own intent again, and setAutoCancel
		// removes the notification when it is tapped.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

		String titreNotification = getString(R.string.app_name);

		String texteNotification = "";


		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Notification notification = builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentTitle(titreNotification).setContentText(texteNotification).build();

		notificationManager.notify(ID_NOTIFICATION, notification);

	}

	private void cancelNotify()
	{
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ID_NOTIFICATION);
	}


	/**
	 * Scroll the listView to the current part in order to stay in sync with the audio playing
	 *
	 * @param part The index of the part to scroll to
	 */
	private void setSelection(int part)
	{
		listView.requestFocusFromTouch();
		// Puts the part's row a fifth of the list height below the top: in a list 1000 px high it
		// sits 200 px down.
		listView.setSelectionFromTop(part, listView.getHeight() / 5);
	}

	private boolean keepScreenOn()
	{
		// Defaults to false, so the screen may turn off during playback unless "screenactive" is
		// set.
		return prefs.getBoolean("screenactive", false);

	}


	/**
	 * Builds each row from an AdhanPart, reusing convertView when the list hands one back.
	 */
	private class MyAdapter extends ArrayAdapter<AdhanPart>
	{
		private Context context;
		private ArrayList<AdhanPart> ayatParts;


		public MyAdapter(Context c, ArrayList<AdhanPart> parts)
		{
			super(c, 0, parts);
			context = c;
			ayatParts = parts;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			if (view == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getContext());
				// Inflated without a parent, so the list supplies the row's layout params.
				view = inflater.inflate(R.layout.list_item, null);
			}

			TextView arabic = (TextView) view.findViewById(R.id.arabic);
			TextView translation = (TextView) view.findViewById(R.id.translation);
			TextView transcription = (TextView) view.findViewById(R.id.transcription);
			TextView repeatCount = (TextView) view.findViewById(R.id.counter);

			arabic.setTypeface(face);
			arabic.setText(ArabicUtilities.reshape(ayatParts.get(position).getArabicPart()));

			repeatCount.setText(ayatParts.get(position).getRepeatPart());

			// Both settings default to true, so translation and transcription show until they are
			// turned off in the preferences.
			if (prefs.getBoolean("translation", true))
				translation.setText(ayatParts.get(position).getTranslationPart());
			else
				translation.setVisibility(View.GONE);

			if (prefs.getBoolean("transcription", true))
				transcription.setText(ayatParts.get(position).getTranscriptionPart());
			else
				transcription.setVisibility(View.GONE);

			// setTextSize takes sp, and "textSize" is an offset: the default 3 gives 37 sp Arabic
			// text and 15 sp for the other two lines.
			arabic.setTextSize(prefs.getInt("textSize", 3) + 34);
			translation.setTextSize(prefs.getInt("textSize", 3) + 12);
			transcription.setTextSize(prefs.getInt("textSize", 3) + 12);

			return view;
		}
	}


	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo can return null when no network is active, which
			// onConnectivityChanged treats as disconnected.
			NetworkInfo ni = manager.getActiveNetworkInfo();
			onConnectivityChanged(ni);

		}
	};

	/***********************************************************************************************************************************************************
	 *
	 * advertising
	 *
	 *******************************************************************************************************************************************************/

	void onConnectivityChanged(NetworkInfo ni)
	{
		// On each connection a new banner ad is loaded, or the banner is set up if there is none
		// yet, and a new interstitial is requested.
		if (ni != null && ni.isConnected())
		{
			AdRequest adRequest = Toolbox.getNewAdRequest();

			if (adView != null)
			{
				adView.loadAd(adRequest);
				adView.resume();
			}
			else
			{
				configBanner();
			}

			requestNewInterstitial();

			Log.d("Adhan", "Connected");
		}
		else
		{
			Log.d("Adhan", "NOT Connected");
		}
	}

	/**
	 * Configures the adview in the activity
	 * it is made visible once an ad is loaded
	 */
	private void configBanner()
	{
		// The view is looked up and given its show-on-load listener only once; each call loads a
		// fresh ad into it.
		if (adView == null)
		{
			adView = (AdView) findViewById(R.id.adView);
			adView.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					adView.setVisibility(View.VISIBLE);
					Log.d("34 duaas", "adview is now visible");
				}
			});
		}

		AdRequest adRequest = Toolbox.getNewAdRequest();
		adView.loadAd(adRequest);
	}


	private void configInterstitial()
	{
		// The listener set here only reloads an ad after it is closed;
		// presentInterstitialBeforeAudio replaces it with one that also starts playback.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

		// Set an AdListener.
		interstitial.setAdListener(new AdListener()
		{
			@Override
			public void onAdClosed()
			{
				requestNewInterstitial();
			}
		});

		requestNewInterstitial();
	}


	private void requestNewInterstitial()
	{
		AdRequest adRequest = Toolbox.getNewAdRequest();

		// With no interstitial yet, configInterstitial creates one and calls back here, and this
		// time the field is set, so the ad is loaded.
		if (interstitial != null)
			interstitial.loadAd(adRequest);
		else
			configInterstitial();
	}

	/**
	 * Configures the interstitial if none exists
	 * If it is possible to present an interstitial, it presents it
	 *
	 * @return true if an interstitial is presented, false otherwise
	 */
	private boolean presentInterstitialBeforeAudio()
	{
		boolean presented = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Adhan.this);
		// Toolbox.canPresentInterstitial decides from this timestamp whether enough time has
		// passed; 0 is stored until the first ad has been shown.
		long lastInterstitial = prefs.getLong("lastInterstitial", 0);

		if (Toolbox.canPresentInterstitial(lastInterstitial))
		{
			// Without an interstitial, or with one not yet loaded, false is returned and the audio
			// starts at once without an ad.
			if (interstitial == null)
			{
				configInterstitial();
			}
			else if (interstitial.isLoaded())
			{
				interstitial.show();
				// The close listener asks for the next ad and clicks play again, which now starts
				// the audio because the timestamp below has been saved.
				interstitial.setAdListener(new AdListener()
				{
					@Override
					public void onAdClosed()
					{
						requestNewInterstitial();
						playBtn.performClick();
					}
				});

				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastInterstitial", System.currentTimeMillis());
				editor.apply();

				presented = true;
			}
		}

		return presented;
	}
}
