/*
 * Plays the adhan as a list of recorded parts, shows each part's text in a scrolling list, and
 * controls playback with play, stop, previous, next and repeat buttons. Every start goes through
 * playAllParts or playPart, which create a new MediaPlayer for the chosen part. The stop button's
 * click handler is the shared teardown that releases that player, so many paths call
 * stopBtn.performClick() before starting again. The isPlaying and isPaused flags and currentPlayed
 * hold the playback state, which buttons, list taps, lifecycle callbacks and completion listeners
 * all read and change. Preferences choose the reciter, language, visible text, text size, screen
 * wake and whether audio continues in the background behind a notification.
 */
package com.selvario.adhan;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvario.adhan.preferences.AdhanPreferences;
import com.selvario.adhan.utils.AdhanPart;
import com.selvario.adhan.utils.ArabicUtilities;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

public class Adhan extends Activity implements View.OnClickListener {

	private ListView listView;
	private MediaPlayer mediaPlayer;
	private ImageView playBtn, stopBtn, prevBtn, nextBtn, repeatBtn;
	/**
	 * isPlaying and isPaused are never both true: both false means stopped, and every path that
	 * sets one of them clears the other.
	 */
	private boolean isPlaying = false;
	private boolean isPaused = false;
	/**
	 * Index of the part most recently started; previous and next step from it, and setSelection
	 * scrolls back to it on pause, resume or return.
	 */
	private int currentPlayed;
	private SharedPreferences prefs;
	private boolean isAudioBackground = false;
	/**
	 * The same id is used to post and to cancel the background-playback notification, so a newer
	 * post replaces the older one.
	 */
	public static final int ID_NOTIFICATION = 15091982;
	/**
	 * Read only when the last part of playAllParts finishes, to choose between restarting at part
	 * 0 and stopping.
	 */
	private boolean repeatOn = false;
	private TextView surahTitle;
	private Typeface face;
	private String defaultReciter;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adhan);

		// prefs must be set before setLanguageOnStart, which reads the saved "lang" value from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// This reciter selects the audio resource for every part until it is reloaded after the
		// preferences screen returns.
		defaultReciter = prefs.getString("reciters", Toolbox.DEFAULT_RECITER);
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

		ArrayList<AdhanPart> ayatParts = Toolbox.getAdhanParts(this);

		MyAdapter adapter = new MyAdapter(Adhan.this, ayatParts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				playPart(position);
				// Set after playPart, which installs no completion listener of its own, so a
				// tapped row plays only that part and then stops instead of continuing through the
				// list.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						stopBtn.performClick();
					}
				});

			}

		});

		// The title gets this font while list rows keep arabic.ttf from the field.
		surahTitle.setTypeface(Toolbox.getFace(this, 1));

		AdRequest adRequest = Toolbox.getNewAdRequest();
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad view is made visible only after an ad has loaded.
				adView.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playButton:
				if (!isPlaying) {
	
					// A paused player resumes at its position; otherwise nothing is loaded, so
					// playback starts over at part 0 and runs through all parts.
					if (isPaused) {
						isPaused = false;
						isPlaying = true;
						mediaPlayer.start();
						if (keepScreenOn()) {
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						playBtn.setImageResource(R.drawable.pause);
						setSelection(currentPlayed);
					} else {
						playAllParts(0);
					}
	
				} else {
					// Pausing keeps the player alive for a later resume and lets the screen turn
					// off again.
					isPaused = true;
					isPlaying = false;
					mediaPlayer.pause();
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					playBtn.setImageResource(R.drawable.play);
					setSelection(currentPlayed);
				}
	
				break;
		case R.id.stopButton:
			// The icon resets even when nothing is playing, but the player is stopped and released
			// only when one was started, so a second stop does not touch it.
			playBtn.setImageResource(R.drawable.play);
			if (isPlaying || isPaused) {
				mediaPlayer.stop();
				mediaPlayer.release();
				isPlaying = false;
				isPaused = false;
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			break;
		case R.id.previousButton:
			stopBtn.performClick();
			// Clamping to 1 makes the call below play part 0, so previous from the first part
			// replays it; from part 2 it plays part 1.
			if (currentPlayed <= 0) {
				currentPlayed = 1;
			}
			playAllParts(currentPlayed - 1);
			break;
		case R.id.nextButton:
			stopBtn.performClick();
			// This clamps the index so the call below never goes past Toolbox.PART. From the
			// last part, next replays it.
			if (currentPlayed >= Toolbox.PART) {
				currentPlayed = Toolbox.PART - 1;
			}
			playAllParts(currentPlayed + 1);
			break;
		case R.id.repeatButton:
			if (repeatOn) {
				repeatOn = false;
				repeatBtn.setImageResource(R.drawable.repeat_off);
				Toast.makeText(this, getString(R.string.repeat_off), Toast.LENGTH_SHORT).show();
			} else {
				repeatOn = true;
				repeatBtn.setImageResource(R.drawable.repeat_on);
				Toast.makeText(this, getString(R.string.repeat_on), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			// Any other view id drops the player reference and resets both flags to the stopped
			// state.
			mediaPlayer = null;
			isPaused = false;
			isPlaying = false;
			break;
		}
	
	}

	private void playAllParts(final int part) {

		// Only isPlaying is checked here. When a finished part's listener calls this method,
		// isPlaying is still true, so the finished player is stopped and released before the next
		// one is created.
		if (isPlaying) {
			stopBtn.performClick();
		}

		currentPlayed = part;
		playBtn.setImageResource(R.drawable.pause);
		isPlaying = true;
		isPaused = false;

		setSelection(part);
		// Each part gets a fresh player built from the reciter's audio resource for that index.
		mediaPlayer = MediaPlayer.create(Adhan.this, Toolbox.getSelectAudioNameID(Adhan.this, part, defaultReciter));
		mediaPlayer.start();
		if (keepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// The listener captures part, so each player keeps its own index even after currentPlayed
		// changes.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {

				// A finished part moves to the next one while part is below Toolbox.PART, so
				// parts 0 through PART inclusive are played. With PART 3, the order is 0, 1, 2, 3,
				// then a stop or a restart at 0.
				if (part < Toolbox.PART) {
					playAllParts(part + 1);
				} else {
					if (repeatOn) {
						playAllParts(0);
					} else {
						stopBtn.performClick();
					}

				}
			}
		});

	}

	private void playPart(final int part) {

		// Unlike playAllParts, this method also tears down a paused player before the tapped part
		// starts.
		if (isPlaying || isPaused) {
			stopBtn.performClick();
		}

		currentPlayed = part;
		playBtn.setImageResource(R.drawable.pause);
		isPlaying = true;
		isPaused = false;

		setSelection(part);
		mediaPlayer = MediaPlayer.create(Adhan.this, Toolbox.getSelectAudioNameID(Adhan.this, part, defaultReciter));
		mediaPlayer.start();
		if (keepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	// gestion language ----------------------------------------------------
	private void setLanguageOnStart() {

		Configuration config;

		// Any language outside the eleven listed codes falls back to English.
		String lang = getResources().getConfiguration().locale.getLanguage();

		if (!(lang.equals("en") || lang.equals("fr") || lang.equals("es") || lang.equals("de") || lang.equals("it")
				|| lang.equals("tr") || lang.equals("in") || lang.equals("ms") || lang.equals("ru") || lang.equals("sq") || lang.equals("nl"))) {
			lang = "en";
		}

		// A saved choice overrides the device language unless it is "nolang", the default returned
		// when nothing has been stored.
		String savedLang = prefs.getString("lang", "nolang");
		if (!savedLang.equals("nolang")) {
			lang = savedLang;
		}

		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		config = new Configuration();
		config.locale = locale;
		// Updating the base context's resources makes later getString calls, including the title
		// set in onCreate, use the chosen locale.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

	}

	private void changeLanguage() {

		// Reads back the locale now in the resource configuration and applies the same fallback,
		// then stores it as "lang" so the next setLanguageOnStart uses it.
		String lang = getResources().getConfiguration().locale.getLanguage();

		if (!(lang.equals("en") || lang.equals("fr") || lang.equals("es") || lang.equals("de") || lang.equals("it")
				|| lang.equals("tr") || lang.equals("in") || lang.equals("ms") || lang.equals("ru") || lang.equals("sq") || lang.equals("nl"))) {
			lang = "en";
		}

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("lang", lang);
		edit.commit();

		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		
		// The title is read again so it follows the locale just applied; list rows are not rebuilt
		// here.
		surahTitle.setText(getString(R.string.adhan));

	}

	// menu ----------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_adhan, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onOptionsItemSelected = false;
		switch (item.getItemId()) {

		case R.id.menuPref:
			Intent prefsAct = new Intent(this, AdhanPreferences.class);
			// Request code 0 is never checked, so any return from the preferences screen triggers
			// onActivityResult below.
			startActivityForResult(prefsAct, 0);

			onOptionsItemSelected = true;
			break;
		}
		return onOptionsItemSelected;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The adapter is rebuilt so rows pick up changed translation, transcription and text-size
		// settings, and the reciter is reloaded so the next part created uses the new choice.
		ArrayList<AdhanPart> ayatParts = Toolbox.getAdhanParts(this);

		MyAdapter adapter = new MyAdapter(Adhan.this, ayatParts);
		listView.setAdapter(adapter);
		
		defaultReciter = prefs.getString("reciters", Toolbox.DEFAULT_RECITER);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The background setting is read fresh on every pause, so a change made in preferences
		// applies at once.
		isAudioBackground = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("audiobackground", false);
		if (isPlaying) {
			if (!isAudioBackground) {
				// While audio plays, a click on play takes the pause branch, so leaving the screen
				// pauses playback unless background audio is enabled, in which case a notification
				// is posted instead.
				playBtn.performClick();
			} else {
				createNotify();
			}
		}
		adView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPlaying) {
			// Scrolls back to the part in progress; the notification is then removed whether or
			// not one was posted.
			setSelection(currentPlayed);
		}
		cancelNotify();
		// Runs on every resume, saving the current locale and refreshing the title.
		changeLanguage();
		adView.resume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each Flurry session started here is ended in onStop.
		FlurryAgent.onStartSession(this,
				Toolbox.FLURRY);
		FlurryAgent.onEvent("Adhan");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Playback, including background audio, ends with the screen.
		stopBtn.performClick();
		// Clears any notification left from background playback.
		cancelNotify();
		adView.destroy();
		super.onDestroy();
	}

	// NOTIFICATION --------------------------------------------------------
	private void createNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, "Playback in background...", System.currentTimeMillis());
		// The pending intent reuses the intent that opened this activity, so tapping the
		// notification targets this screen; FLAG_UPDATE_CURRENT refreshes an existing pending
		// intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

		String titreNotification = getString(R.string.app_name);
		String texteNotification = "";

		notification.setLatestEventInfo(this, titreNotification, texteNotification, pendingIntent);

		notificationManager.notify(ID_NOTIFICATION, notification);

	}

	private void cancelNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(ID_NOTIFICATION);
	}

	// scrolls the list so the given part is shown near the top
	private void setSelection(int part) {
		listView.requestFocusFromTouch();
		// The offset is a fifth of the list height, so with a 1000-pixel list the row lands 200
		// pixels below the top.
		listView.setSelectionFromTop(part, listView.getHeight() / 5);
	}

	// adapter --------------------------------------------------------------
	private class MyAdapter extends ArrayAdapter<AdhanPart> {

		private ArrayList<AdhanPart> ayatParts;
		private Context context;

		public MyAdapter(Context context, ArrayList<AdhanPart> ayatParts) {
			// Resource id 0 is passed because getView inflates list_item itself and never uses
			// ArrayAdapter's default row.
			super(context, 0, ayatParts);
			this.context = context;
			this.ayatParts = ayatParts;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				// Only a fresh row is inflated; a recycled row keeps its earlier settings,
				// including any text view hidden by a preference.
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_item, null);
			}

			TextView arabic = (TextView) view.findViewById(R.id.arabic);
			TextView translation = (TextView) view.findViewById(R.id.translation);
			TextView transcription = (TextView) view.findViewById(R.id.transcription);
			TextView repeatCount = (TextView) view.findViewById(R.id.counter);

			arabic.setTypeface(face);

			arabic.setText(ArabicUtilities.reshape(ayatParts.get(position).getArabicPart()));
			repeatCount.setText(ayatParts.get(position).getRepeatPart());

			if (prefs.getBoolean("translation", true)) {
				translation.setText(ayatParts.get(position).getTranslationPart());
			} else {
				translation.setVisibility(View.GONE);
			}

			if (prefs.getBoolean("transcription", true)) {
				transcription.setText(ayatParts.get(position).getTranscriptionPart());
			} else {
				transcription.setVisibility(View.GONE);
			}

			// Sizes are offsets from a base value. With the default textSize of 3, the Arabic line
			// is 37 and the other two are 15, in the scaled-pixel units that setTextSize(float)
			// uses.
			arabic.setTextSize(34 + prefs.getInt("textSize", 3));
			translation.setTextSize(12 + prefs.getInt("textSize", 3));
			transcription.setTextSize(12 + prefs.getInt("textSize", 3));

			return view;
		}

	}

	private boolean keepScreenOn() {
		// Defaults to false, so the screen may sleep during playback unless the preference is set.
		return prefs.getBoolean("screenactive", false);
	}

}
