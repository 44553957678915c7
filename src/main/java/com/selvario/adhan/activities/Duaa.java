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
import com.selvario.adhan.preferences.DuaaPreferences;
import com.selvario.adhan.utils.ArabicUtilities;
import com.selvario.adhan.utils.DuaaPart;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Locale;

public class Duaa extends AppCompatActivity implements View.OnClickListener {
	//define initial variables
	private TextView surahTitle;
	private ListView listView;
	private ImageView playBtn;//play btn
	private ImageView stopBtn;//stop btn
	private ImageView prevBtn;//previous btn
	private ImageView nextBtn;//next btn
	private ImageView repeatBtn;//repeat btn=play infinite
	private Typeface face;
	private SharedPreferences prefs;
	private String defaultReciter;
	private AdView adView;
	private InterstitialAd interstitial;

	private MediaPlayer mediaPlayer;
	private boolean isPlaying = false;
	private boolean isPaused = false;
	// boolean for notification
	private boolean isAudioBackground = false;
	// the notification id;
	public static final int ID_NOTIFICATION = 15091982;

	// boolean for repeat mode to play infinitely the sourates
	private boolean repeatOn = false;
	// the current surate in play
	private int currentPlayed;
	// the current duaa for this program
	private int currentDuaa = 1;

	private BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when there is no active network; onConnectivityChanged treats that as
			// disconnected.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			onConnectivityChanged(ni);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.duaa);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultReciter = Toolbox.DEFAULT_RECITER_DUAA;
		setLanguageOnStart();

		face = Toolbox.getFace(this, 0);

		listView = (ListView) findViewById(R.id.listView);
		playBtn = (ImageView) findViewById(R.id.playButton);
		stopBtn = (ImageView) findViewById(R.id.stopButton);
		prevBtn = (ImageView) findViewById(R.id.previousButton);
		nextBtn = (ImageView) findViewById(R.id.nextButton);
		repeatBtn = (ImageView) findViewById(R.id.repeatButton);
		surahTitle = (TextView) findViewById(R.id.surahTitle);
		// set the font for the surah title
		surahTitle.setTypeface(face);
		surahTitle.setText(getString(R.string.duaa));

		// set the listener for the different buttons
		playBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		prevBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		repeatBtn.setOnClickListener(this);

		// disable click sounds on the list and buttons
		listView.setSoundEffectsEnabled(false);
		playBtn.setSoundEffectsEnabled(false);
		stopBtn.setSoundEffectsEnabled(false);
		prevBtn.setSoundEffectsEnabled(false);
		nextBtn.setSoundEffectsEnabled(false);
		repeatBtn.setSoundEffectsEnabled(false);

		// we create a new ArrayList to be able to call the constructor
		// of the adapter
		ArrayList<DuaaPart> duaaParts = Toolbox.getDuaaParts(this, currentDuaa);

		MyAdapter adapter = new MyAdapter(this, duaaParts);
		listView.setAdapter(adapter);

		// set the action when we click on an item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,// adapter
					View view,// view
					final int part, long id)// position
			{
				// when we choose a new part
				playPart(part);

				// Set here rather than inside playPart because the player only exists once
				// playPart has created it. A tapped part plays alone and then stops instead of
				// moving on.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopBtn.performClick();
					}
				});
			}
		});

		// set the title font, then configure the actionBar; the title gets face 1 while list rows
		// keep the field's face 0.
		surahTitle.setTypeface(Toolbox.getFace(this, 1));

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setTitle(R.string.duaa);
		}

		configBanner();
		configInterstitial();
	}

	void onConnectivityChanged(NetworkInfo ni) {
		if (ni == null || !ni.isConnected())
			Log.d("Adhan", "NOT Connected");
		else {
			// create a new ad request
			AdRequest request = Toolbox.getNewAdRequest();
			// Reuses the existing banner when there is one; configBanner finds and sets it up only
			// once.
			if (adView != null) {
				adView.loadAd(request);
				adView.resume();
			} else {
				configBanner();
			}
			requestNewInterstitial();
			Log.d("Adhan", "Connected");
		}
	}

	private void configBanner() {
		// get the reference of the adview in the xml
		if (adView == null) {
			adView = (AdView) findViewById(R.id.adView);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					Log.d("34 duaas", "adview is now visible");
				}
			});
		}
		// create a new Request
		AdRequest adRequest = Toolbox.getNewAdRequest();
		adView.loadAd(adRequest);
	}

	private void configInterstitial() {
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = Toolbox.getNewAdRequest();
		// Begin loading your interstitial.
		if (interstitial != null) {
			interstitial.loadAd(adRequest);
		} else {
			// No loop: configInterstitial assigns interstitial before it calls back into this
			// method.
			configInterstitial();
		}
	}

	//present the interstitial only if enough time has passed since the previous one
	private boolean presentInterstitialBeforeAudio() {
		// True only when an ad was actually shown; the caller then skips playback and lets
		// onAdClosed start it.
		boolean ret = false;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		long lastInterstitial = sharedPreferences.getLong("lastInterstitial", 0);
		if (Toolbox.canPresentInterstitial(lastInterstitial)) {
			//try to present interstitial.
			if (interstitial == null) { //if there is a problem, interstitial probably null. Create another.
				configInterstitial();
			} else if (interstitial.isLoaded()) {
				interstitial.show();
				// Replaces the listener set in configInterstitial, so closing this ad both asks
				// for a new one and clicks play again. That second click passes through this check
				// with lastInterstitial just updated.
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						requestNewInterstitial();
						playBtn.performClick();
					}
				});
				//if interstitial was displayed, update the preference lastInterstitial
				editor.putLong("lastInterstitial", System.currentTimeMillis());
				editor.apply();

				ret = true;//interstitial displayed. we will not play the track immediately, but only
						// after closing it.
			}
		}
		return ret;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The old banner is detached and a new SMART_BANNER view is added in its place, with the
		// same id and layout params, so later findViewById(R.id.adView) calls and the layout
		// position stay the same. It stays hidden until its own onAdLoaded fires.
		adView.setVisibility(View.GONE);
		// current layout
		LinearLayout parentLayout = (LinearLayout) adView.getParent();
		ViewGroup.LayoutParams adParams = adView.getLayoutParams();
		parentLayout.removeView(adView);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
		adView.setId(R.id.adView);
		parentLayout.addView(adView, adParams);
		adView.loadAd(Toolbox.getNewAdRequest());
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// we have clicked on the playBtn
			case R.id.playButton:
				//call interstitial for play only, if enough time has passed since the last
				// one.
				if (isPlaying || !presentInterstitialBeforeAudio()) {
				// if the user click on the button and the media player is
				// playing we want to pause the surate and update the UI
					if (isPlaying) {
						// isPaused lets the next play tap resume the same player with start()
						// instead of reloading from part 0.
						isPaused = true;
						isPlaying = false;
						mediaPlayer.pause();
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						playBtn.setImageResource(R.drawable.play);
						setSelection(currentPlayed);
					} else if (isPaused) {
						isPaused = false;
						isPlaying = true;
						mediaPlayer.start();
						if (keepScreenOn()) {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						playBtn.setImageResource(R.drawable.pause);
						setSelection(currentPlayed);
					} else {
						// if the media player is not playing we want to play
						// the
						// selected surate and update the UI
						playAllParts(0);
					}
				}
				break;
			// in case we have clicked on the previousBtn
			case R.id.previousButton:
				//... stop the current sourate
				stopBtn.performClick();
				//... and the current sourate is decremented
				if (currentPlayed <= 0) {
					currentPlayed = 1;
				}//... and we play it
				playAllParts(currentPlayed - 1);
				break;
			// in case we have clicked on the nextBtn
			case R.id.nextButton:
				//... stop the current surate
				stopBtn.performClick();
				int duaaLength = Toolbox.getDuaaLenght(Duaa.this, currentDuaa);
				//... and the current sourate is incremented
				if (currentPlayed >= duaaLength){
					currentPlayed = duaaLength - 1;
				}//... and we play it
				playAllParts(currentPlayed + 1);
				break;
			// in case we have clicked on the stopBtn
			case R.id.stopButton:
				playBtn.setImageResource(R.drawable.play);
				if (isPlaying || isPaused) {
					// A released player cannot be restarted; the next play builds a new one in
					// playAllParts or playPart.
					mediaPlayer.stop();
					mediaPlayer.release();
					isPlaying = false;
					isPaused = false;
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				break;
			// in case we have clicked on the repeatBtn
			case R.id.repeatButton:
				if (repeatOn) {// we don't want to repat the sourate anymore
					repeatOn = false;
					repeatBtn.setImageResource(R.drawable.repeat_off);
					Toast.makeText(this, getString(R.string.repeat_off), Toast.LENGTH_SHORT).show();
				} else {// we want to repeat the sourate
					repeatOn = true;
					repeatBtn.setImageResource(R.drawable.repeat_on);
					Toast.makeText(this, getString(R.string.repeat_on), Toast.LENGTH_SHORT).show();
				}
				break;
			// if other buttons where clicked
			default:
				mediaPlayer = null;
				isPaused = false;
				isPlaying = false;
				break;
		}
	}

	private void playAllParts(int part) {
		// The stop branch releases the current player, so it must run before a new one is created;
		// otherwise the old one keeps playing.
		if (isPlaying) {
			stopBtn.performClick();
		}
		currentPlayed = part;
		playBtn.setImageResource(R.drawable.pause);
		isPlaying = true;
		isPaused = false;
		setSelection(part);
		mediaPlayer = MediaPlayer.create(this, Toolbox.getSelectDuaa(this, currentDuaa , part, defaultReciter));
		mediaPlayer.start();
		if (keepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Chains to the next part while part is below the length. After that, repeat mode
				// restarts at part 0; otherwise playback stops.
				if (part < Toolbox.getDuaaLenght(Duaa.this, currentDuaa)) {
					// call again playAllParts but incrementing part
					playAllParts(part + 1);
				} else if (repeatOn) {
					playAllParts(0);
				} else {
					stopBtn.performClick();
				}
			}
		});
	}

	private void playPart(int part) {
		if (isPlaying || isPaused) {
			stopBtn.performClick();
		}
		currentPlayed = part;
		playBtn.setImageResource(R.drawable.pause);
		isPlaying = true;
		isPaused = false;
		setSelection(part);
		mediaPlayer = MediaPlayer.create(this, Toolbox.getSelectDuaa(this, currentDuaa, part, defaultReciter));
		mediaPlayer.start();
		if (keepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Method used in order to choose language at start of the application
	 */
	private void setLanguageOnStart() {
		Locale locale = null;
		String chosenLanguage = getResources().getConfiguration().locale
				.getLanguage();

		// Languages other than these fall back to English.
		if (!chosenLanguage.equals("en"))
			if (!chosenLanguage.equals("fr"))
				if (!chosenLanguage.equals("es"))
					if (!chosenLanguage.equals("de"))
						if (!chosenLanguage.equals("it"))
							if (!chosenLanguage.equals("tr"))
								if (!chosenLanguage.equals("in"))
									if (!chosenLanguage.equals("ms"))
										if (!chosenLanguage.equals("ru"))
											if (!chosenLanguage.equals("sq"))
												if (!chosenLanguage.equals("nl")) {
													chosenLanguage = "en";// default language
												}

		String lang = prefs.getString("lang", "nolang");

		// "nolang" is the marker for no stored choice; any stored language overrides the device
		// one.
		if (!lang.equals("nolang")) {// if we previously already choose a language
			chosenLanguage = lang;
		}

		locale = new Locale(chosenLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Method that allow the changement of language. Initially opening the
	 * application is in the smartphone language and then we can switch to
	 * another one if we want
	 */
	private void changeLanguage() {
		String chosenLanguage = getResources().getConfiguration().locale.getLanguage();
		Locale locale = null;

		if (!chosenLanguage.equals("en"))
			if (!chosenLanguage.equals("fr"))
				if (!chosenLanguage.equals("es"))
					if (!chosenLanguage.equals("de"))
						if (!chosenLanguage.equals("it"))
							if (!chosenLanguage.equals("tr"))
								if (!chosenLanguage.equals("in"))
									if (!chosenLanguage.equals("ms"))
										if (!chosenLanguage.equals("ru"))
											if (!chosenLanguage.equals("sq"))
												if (!chosenLanguage.equals("nl")) {
													chosenLanguage = "en";// default language
												}

		// we save the choosen language for opening next time
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("lang", chosenLanguage);
		editor.commit();

		locale = new Locale(chosenLanguage);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		// set the title again in the chosen language
		surahTitle.setText(getString(R.string.duaa));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.menu_duaa, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		Intent prefsActivity;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menuPref:
				prefsActivity = new Intent(this, DuaaPreferences.class);
				startActivityForResult(prefsActivity, 0);
				ret = true;
				break;
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The adapter reads translation, transcription and text size from prefs in getView, so
		// rebuilding it applies the options changed in the preferences screen.
		ArrayList<DuaaPart> duaaParts = Toolbox.getDuaaParts(this, currentDuaa);
		MyAdapter adapter = new MyAdapter(this, duaaParts);
		listView.setAdapter(adapter);

		defaultReciter = Toolbox.DEFAULT_RECITER_DUAA;
	}

	@Override
	protected void onPause()
	{
		// Unregistered before super.onPause to pair with the registration at the end of onResume.
		unregisterReceiver(networkStateReceiver);
		super.onPause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		isAudioBackground = prefs.getBoolean("audiobackground", false);

		if(isPlaying)
		{
			if (!isAudioBackground)
			{
				// Goes through the play button so the pause branch also resets the flags, the icon
				// and the keep-screen-on flag.
				playBtn.performClick();
			}
			else
			{
				// Audio continues in the background; the notification is removed again by
				// cancelNotify in onResume.
				createNotify();
			}
		}

		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPlaying) {
			setSelection(currentPlayed);
		}
		cancelNotify();
		// Runs on every resume and stores the current language under "lang", so the next
		// setLanguageOnStart starts with it.
		changeLanguage();
		adView.resume();
		// The receiver also fires once on registration, which reloads the ads through
		// onConnectivityChanged.
		registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// Playback, including background audio, ends with the screen.
		stopBtn.performClick();
		cancelNotify();
		adView.destroy();
		super.onDestroy();
	}

	private void createNotify() {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification reopens this activity with the intent it was started with;
		// setAutoCancel removes the notification on that tap.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, this.getIntent(),
				PendingIntent.FLAG_UPDATE_CURRENT);

		final String titreNotification = getString(R.string.app_name);
		final String texteNotification = "";

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		Notification notification = builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setContentTitle(titreNotification).setContentText(texteNotification)
				.build();

		// Same id as cancelNotify, so a newer notification replaces the older one.
		notificationManager.notify(ID_NOTIFICATION, notification);
	}

	private void cancelNotify() {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(ID_NOTIFICATION);
	}

	private void setSelection(int position) {
		listView.requestFocusFromTouch();
		// Keeps the current part a fifth of the way down the list; with a 1000 px list it sits 200
		// px from the top.
		listView.setSelectionFromTop(position, (listView.getHeight()) / 5);
	}

	private class MyAdapter extends ArrayAdapter<DuaaPart> {

		//define list of the duaa parts for UI
		private ArrayList<DuaaPart> duaaParts;

		/**
		 * Constructor for the adapter
		 *
		 * @param context : the Context
		 * @param duaaParts : the list of items, here duaa parts
		 */
		public MyAdapter(Context context, ArrayList<DuaaPart> duaaParts) {

			// Resource 0 is never inflated because getView builds every row itself.
			super(context, 0, duaaParts);
			this.duaaParts = duaaParts;

		}

		@Override
		public View getView(int position, View viewToUse, ViewGroup parent) {
			//we create the item view
			View myView = viewToUse;
			// Recycled rows are reused as given, so only the text, font and size set below are
			// refreshed.
			if (myView == null) {
				myView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_item, null);
			}

			//we define the 3 part according to list_item.xml
			TextView arabic = (TextView) myView.findViewById(R.id.arabic);
			TextView translation = (TextView) myView.findViewById(R.id.translation);
			TextView transcription = (TextView) myView
					.findViewById(R.id.transcription);
			TextView repeatCount = (TextView) myView.findViewById(R.id.counter);
			// The counter field in list_item is not used for duaas.
			repeatCount.setVisibility(View.GONE);

			//we set the font of the arabic part
			arabic.setTypeface(face);
			arabic.setText(ArabicUtilities.reshape(duaaParts.get(position).getArabicPart()));

			//according to preferences we initialize translation & transcription ...
			if (prefs.getBoolean("translation", true)) {
				translation.setText(duaaParts.get(position).getTranslationPart());
			} else {
				translation.setVisibility(View.GONE);
			}
			if (prefs.getBoolean("transcription", true)) {
				transcription.setText(duaaParts.get(position).getTranscriptionPart());
			} else {
				transcription.setVisibility(View.GONE);
			}
			//... and the text sizes
			arabic.setTextSize(prefs.getInt("textSize", 3) + 34);
			translation.setTextSize(prefs.getInt("textSize", 3) + 12);
			transcription.setTextSize(prefs.getInt("textSize", 3) + 12);

			return myView;
		}
	}

	/**
	 * Read on every play start, so a changed preference applies from the next part onward.
	 */
	private boolean keepScreenOn() {
		return prefs.getBoolean("screenactive", false);
	}
}
