/*
 * Shows one fixed supplication as a scrollable list of parts and plays each part's audio with
 * play, pause, stop, previous, next and repeat controls. Control buttons and list taps all lead
 * into playAllParts or playPart, which create a new MediaPlayer for the chosen part and update the
 * shared isPlaying, isPaused and currentPlayed state that onClick reads. Stop is triggered by
 * simulating a click on the stop button, so stopping always goes through the same onClick branch.
 * Lifecycle methods apply the saved language, pause or keep playback running depending on the
 * background-audio preference, and drive the banner ad and the notification.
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

import com.selvario.adhan.preferences.DuaaPreferences;
import com.selvario.adhan.utils.ArabicUtilities;
import com.selvario.adhan.utils.DuaaPart;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

public class Duaa extends Activity implements View.OnClickListener {

	private ImageView playBtn, stopBtn, prevBtn, nextBtn, repeatBtn;
	private MediaPlayer mediaPlayer;
	/**
	 * currentPlayed is the list index of the part last started; currentDuaa stays at 1, so every
	 * lookup goes to the same supplication.
	 */
	private int currentPlayed, currentDuaa;
	/**
	 * isPlaying and isPaused are never both true: every branch that sets one to true sets the
	 * other to false.
	 */
	private boolean isPlaying, isPaused, isAudioBackground, repeatOn;
	private SharedPreferences prefs;
	private Typeface face;
	private ListView listView;
	private String defaultReciter;
	private AdView adView;
	
	//----------------- pour les notifications -------------------------
	public final static int ID_NOTIFICATION = 15091982;
	//-----------------------------------------------------------------------

	private TextView surahTitle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fields are reset here so a recreated activity always starts from an idle player with
		// repeat off.
		currentDuaa = 1;
		isPlaying = isPaused = isAudioBackground = repeatOn = false;
		setContentView(R.layout.duaa);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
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
		surahTitle.setTypeface(face);
		surahTitle.setText(getString(R.string.duaa));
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
		// The adapter and playback both use currentDuaa, so list positions line up with the part
		// indexes passed to getSelectDuaa.
		MyAdapter adapter = new MyAdapter(this, Toolbox.getDuaaParts(this,
				currentDuaa));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				playPart(position);
				// playPart has no completion listener of its own, so this one is added after it
				// returns; a tapped part plays once and then stops instead of moving on to the
				// next part.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								stopBtn.performClick();
							}
						});
			}
		});

		// This font replaces the arabic.ttf set above on the title.
		surahTitle.setTypeface(Toolbox.getFace(this, 1));
		
		//Publicités 
		AdRequest adRequest = Toolbox.getNewAdRequest();
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(adRequest);
		// The ad view only becomes visible after an ad has actually loaded.
		adView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.previousButton:
			stopBtn.performClick();
			// Clamping to 1 means Previous on the first part replays part 0 instead of asking for
			// index -1; for example, currentPlayed 0 becomes 1 and part 0 is played.
			if (currentPlayed <= 0) {
				currentPlayed = 1;
			}
			playAllParts(currentPlayed - 1);
			break;
		case R.id.playButton:
			if (!isPlaying) {
				// Resume reuses the paused player and keeps its position, while a fresh Play
				// starts the whole sequence from part 0.
				if (isPaused) {
					isPaused = false;
					isPlaying = true;
					mediaPlayer.start();
					if (keepScreenOn()) {
						getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
					playBtn.setImageResource(R.drawable.pause);
					setSelection(currentPlayed);
				} else {
					playAllParts(0);
				}
			} else {
				// Pausing keeps the player alive so a later Play can resume it, and it drops the
				// keep-screen-on flag whatever that preference says.
				isPaused = true;
				isPlaying = false;
				mediaPlayer.pause();
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				playBtn.setImageResource(R.drawable.play);
				setSelection(currentPlayed);
			}
			break;
		case R.id.stopButton:
			playBtn.setImageResource(R.drawable.play);
			// A playing or paused player is stopped and released. The play icon is reset in every case.
			if (isPlaying || isPaused) {
				mediaPlayer.stop();
				mediaPlayer.release();
				isPlaying = false;
				isPaused = false;
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			break;
		case R.id.nextButton:
			stopBtn.performClick();
			// The stop click above has already released the old player before currentPlayed is
			// clamped to the last index and the next part is requested.
			int duaaLen = Toolbox.getDuaaLenght(this, currentDuaa);
			if (currentPlayed >= duaaLen) {
				currentPlayed = duaaLen - 1;
			}
			playAllParts(currentPlayed + 1);
			break;
		// Only the flag and icon change here; repeatOn is read when the last part finishes, in the
		// completion listener of playAllParts.
		case R.id.repeatButton:
			if (repeatOn) {
				repeatOn = false;
				repeatBtn.setImageResource(R.drawable.repeat_off);
				Toast.makeText(this, getString(R.string.repeat_off),
						Toast.LENGTH_SHORT).show();
			} else {
				repeatOn = true;
				repeatBtn.setImageResource(R.drawable.repeat_on);
				Toast.makeText(this, getString(R.string.repeat_on),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			mediaPlayer = null;
			isPaused = false;
			isPlaying = false;
			break;
		}
	}

	/**
	 * Plays the given part and chains the rest: each completion starts part + 1 until the length
	 * reported by Toolbox is reached, then restarts at 0 if repeat is on or stops.
	 */
	private void playAllParts(final int part) {
		if (isPlaying) {
			stopBtn.performClick();
		}
		// currentPlayed is updated before playback so Previous, Next and resume-after-pause work
		// from this part.
		currentPlayed = part;
		playBtn.setImageResource(R.drawable.pause);
		isPlaying = true;
		isPaused = false;
		setSelection(part);
		mediaPlayer = MediaPlayer.create(this, Toolbox.getSelectDuaa(this,
				currentDuaa, part, defaultReciter));
		mediaPlayer.start();
		if (keepScreenOn()) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// part is captured as a final value, so each listener knows which part it ended,
				// even after currentPlayed has changed.
				if (part < Toolbox.getDuaaLenght(Duaa.this, currentDuaa)) {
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
		// Unlike playAllParts, this also stops a paused player, so a tap on any list item always
		// gets a fresh player.
		if (isPlaying || isPaused) {
			stopBtn.performClick();
		}
		currentPlayed = part;
		playBtn.setImageResource(R.drawable.pause);
		isPlaying = true;
		isPaused = false;
		setSelection(part);
		mediaPlayer = MediaPlayer.create(this, Toolbox.getSelectDuaa(this,
				currentDuaa, part, defaultReciter));
		mediaPlayer.start();
		if (keepScreenOn()) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * The system language is kept only if it is in the supported list, otherwise English is used;
	 * a saved "lang" value, with "nolang" meaning none, then overrides both. This runs before any
	 * strings are loaded in onCreate.
	 */
	private void setLanguageOnStart() {
		String currentLang = getResources().getConfiguration().locale
				.getLanguage();
		if (!currentLang.equals("en") && !currentLang.equals("fr")
				&& !currentLang.equals("es") && !currentLang.equals("de")
				&& !currentLang.equals("it") && !currentLang.equals("tr")
				&& !currentLang.equals("in") && !currentLang.equals("ms")
				&& !currentLang.equals("ru") && !currentLang.equals("sq")
				&& !currentLang.equals("nl")) {
			currentLang = "en";
		}
		// prefs must already be set, which is why onCreate assigns it before this call.
		String lang = prefs.getString("lang", "nolang");
		if (!lang.equals("nolang")) {
			currentLang = lang;
		}
		Locale locale = new Locale(currentLang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Takes the locale now in effect, falls back to English for unsupported languages, stores it
	 * as "lang" and reapplies it, then refreshes the title, which was loaded under the old
	 * configuration.
	 */
	private void changeLanguage() {
		String currentLang = getResources().getConfiguration().locale
				.getLanguage();
		if (!currentLang.equals("en") && !currentLang.equals("fr")
				&& !currentLang.equals("es") && !currentLang.equals("de")
				&& !currentLang.equals("it") && !currentLang.equals("tr")
				&& !currentLang.equals("in") && !currentLang.equals("ms")
				&& !currentLang.equals("ru") && !currentLang.equals("sq")
				&& !currentLang.equals("nl")) {
			currentLang = "en";
		}
		// commit writes synchronously, so the stored language is in place before the configuration
		// is updated below.
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("lang", currentLang);
		edit.commit();

		Locale locale = new Locale(currentLang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		surahTitle.setText(getString(R.string.duaa));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu_duaa, menu);
		return (true);
	}

	/**
	 * Only the preferences item is handled; returning false for other items lets the framework
	 * process them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case R.id.menuPref:
			Intent prefsAct;
			prefsAct = new Intent(this, DuaaPreferences.class);
			startActivityForResult(prefsAct, 0);
			res = true;
			break;
		}
		return (res);
	}

	/**
	 * The list is rebuilt after returning from preferences so changes to translation,
	 * transcription and text size show up at once; the request and result codes are not checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyAdapter adapter = new MyAdapter(this, Toolbox.getDuaaParts(this,
				currentDuaa));
		listView.setAdapter(adapter);
		defaultReciter = Toolbox.DEFAULT_RECITER_DUAA;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The preference is read fresh on each pause, so a change made in the preferences screen
		// takes effect on the next pause.
		isAudioBackground = prefs.getBoolean("audiobackground", false);
		if (isPlaying) {
			// With background audio off, the simulated Play click takes its pause branch, because
			// isPlaying is true here.
			if (!isAudioBackground) {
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
		// Brings the list back to the playing part, since the view may have scrolled or been
		// redrawn while the activity was in the background.
		if (isPlaying) {
			setSelection(currentPlayed);
		}
		
		//Pour les notifications
		cancelNotify();
		// Runs on every resume, so the language chosen in preferences is reapplied and saved when
		// returning from that screen.
		changeLanguage();
		
		//Pubs
		adView.resume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session is tied to onStart and onStop so it spans exactly the time the
		// activity is visible.
		FlurryAgent.onStartSession(this, Toolbox.FLURRY);
		FlurryAgent.onEvent("Duaa");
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
		// Removes the background-playback notification if one was posted in onPause.
		cancelNotify();
		adView.destroy();
		super.onDestroy();
	}

	/**
	 * Crée une notification pendant la lecture en arrière plan.
	 */
	private void createNotify() {
		// Creation de la notification
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.ic_launcher,
				"Playback in background...", System.currentTimeMillis());

		// Lancement de l'activite au clic sur la notification
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				this.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);

		String titreNotification = getString(R.string.app_name);
		String texteNotification = "";
		notification.setLatestEventInfo(this, titreNotification,
				texteNotification, pendingIntent);

		// Reusing the fixed ID makes each new notification replace the previous one, and lets
		// cancelNotify remove it.
		notificationManager.notify(ID_NOTIFICATION, notification);
	}

	/**
	 * Supprime une notification.
	 */
	private void cancelNotify() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling an ID that has no active notification does nothing, so onResume and onDestroy
		// can call this unconditionally.
		notificationManager.cancel(ID_NOTIFICATION);

	}
	
	/*
	 * Methode pour permettre le scroll
	 */
	private void setSelection(int part) {
	listView.requestFocusFromTouch();
	// Places the part a fifth of the list height below the top; with a 1000 px list, the row sits
	// 200 px down.
	listView.setSelectionFromTop(part, listView.getHeight() / 5);
	}
	
	/**
	 * Read on every start or resume, so the screen-on choice follows the current preference value.
	 */
	private boolean keepScreenOn() {
		return prefs.getBoolean("screenactive", false);
	}

	// ======================================================================================
	// CLASSE MYADAPTER
	private class MyAdapter extends ArrayAdapter<DuaaPart> {
		/**
		 * The same list is passed to the superclass, so getCount and these lookups share one set
		 * of parts.
		 */
		private ArrayList<DuaaPart> duaaParts;

		public MyAdapter(Context context, ArrayList<DuaaPart> duaaParts) {
			super(context, 0, duaaParts);
			this.duaaParts = duaaParts;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Recycled rows skip inflation; only a missing view is inflated from list_item.
			if (view == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				view = vi.inflate(R.layout.list_item, null);
			}
			TextView arabic = (TextView) view.findViewById(R.id.arabic);
			TextView translation = (TextView) view
					.findViewById(R.id.translation);
			TextView transcription = (TextView) view
					.findViewById(R.id.transcription);

			TextView repeatCount = (TextView) view.findViewById(R.id.counter);
			// The counter view in the shared list_item layout is always hidden on this screen.
			repeatCount.setVisibility(View.GONE);

			arabic.setTypeface(face);
			arabic.setText(ArabicUtilities.reshape(duaaParts.get(position)
					.getArabicPart()));

			// Translation and transcription are both shown unless their preferences are set to
			// false.
			if (prefs.getBoolean("translation", true)) {
				translation.setText(duaaParts.get(position)
						.getTranslationPart());
			} else {
				translation.setVisibility(View.GONE);
			}

			if (prefs.getBoolean("transcription", true)) {
				transcription.setText(duaaParts.get(position)
						.getTranscriptionPart());
			} else {
				transcription.setVisibility(View.GONE);
			}

			// All three text sizes come from one "textSize" value; with the default 3, the Arabic
			// text is 37 and the other two are 15.
			arabic.setTextSize(prefs.getInt("textSize", 3) + 34);
			translation.setTextSize(prefs.getInt("textSize", 3) + 12);
			transcription.setTextSize(prefs.getInt("textSize", 3) + 12);

			return (view);
		}
	}
	
	// ======================================================================================
	// FIN CLASSE MYADAPTER
}
