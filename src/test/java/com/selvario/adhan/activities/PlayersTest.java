/*
 * Runs the same checks on Adhan and Duaa with a parameterized Robolectric runner. Each row gives
 * the activity class, English title, Arabic and translation texts, counters or null, a raw audio
 * name format, settings class and French title. Sources are faked at one second and shadows are
 * kept in creation order, so current() is the newest player and each new part adds an entry. open
 * writes lastInterstitial before building the activity, because that value decides whether the
 * first play waits for an ad.
 */
package com.selvario.adhan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.adhan.R;
import com.selvario.adhan.preferences.AdhanPreferences;
import com.selvario.adhan.preferences.DuaaPreferences;
import com.selvario.adhan.utils.ArabicUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The jobs that both players share, run on each. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayersTest {
	private final Class<? extends AppCompatActivity> screen;
	private final String title;
	private final String[] arabic;
	private final String[] translation;
	private final String[] counter;
	private final String audio;
	private final Class<?> settings;
	private final String frenchTitle;

	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private ActivityController<? extends AppCompatActivity> controller;
	private AppCompatActivity player;

	/**
	 * {1} names each run after its title, Adhan or Duaa.
	 */
	@Parameters(name = "{1}")
	public static List<Object[]> players() {
		// The Duaa row has null counters because its rows hide the counter. The audio formats take
		// a part index: part%d_zahrani with 2 gives part2_zahrani.
		return Arrays.asList(new Object[][] {
				{ Adhan.class, "Adhan",
						new String[] { "الله أكبر", "أشهد أن لا إله إلا الله", "أشهد أن محمدا رسول الله", "حي على الصلاة",
								"حي على الفلاح", "الله أكبر", "لا إله إلا الله" },
						new String[] { "God is the Greatest", "I bear witness that there is no god but God",
								"I bear witness that Muhammad is the Messenger of God", "Come to prayer", "Come to success",
								"God is the Greatest", "There is no god but God" },
						new String[] { "×4", "×2", "×2", "×2", "×2", "×2", "×1" }, "part%d_zahrani", AdhanPreferences.class,
						"Adhan (appel à la prière)" },
				{ Duaa.class, "Duaa",
						new String[] { "اللهم رب هذه الدعوة التامة", "والصلاة القائمة", "آت محمدا الوسيلة والفضيلة",
								"وابعثه مقاما محمودا الذي وعدته" },
						new String[] { "O God, Lord of this perfect call", "and of the prayer about to be established,",
								"grant Muhammad the means of intercession and the distinction,",
								"and raise him to the praised station that You have promised him." },
						null, "duaa1_part%d", DuaaPreferences.class, "Invocation" } });
	}

	public PlayersTest(Class<? extends AppCompatActivity> screen, String title, String[] arabic, String[] translation,
			String[] counter, String audio, Class<?> settings, String frenchTitle) {
		this.screen = screen;
		this.title = title;
		this.arabic = arabic;
		this.translation = translation;
		this.counter = counter;
		this.audio = audio;
		this.settings = settings;
		this.frenchTitle = frenchTitle;
	}

	@Before
	public void knowTheMedia() {
		// Each source lasts 1000 ms and prepares at once, so elapse(1000) ends exactly one part.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
	}

	/** Opens the player as the app does; an interstitial was shown just before unless asked for. */
	private void open(boolean adDue) {
		// 0 makes an interstitial due, while the current time marks one as just shown, so play
		// starts without an ad.
		prefs.edit().putLong("lastInterstitial", adDue ? 0 : System.currentTimeMillis()).commit();
		controller = Robolectric.buildActivity(screen).setup();
		player = controller.get();
	}

	private void click(int id) {
		player.findViewById(id).performClick();
		// Idling runs what the click posted to the main looper before the test checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void elapse(int millis) {
		// Advances the main looper's clock, which fires the completion of a 1000 ms source.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private ShadowMediaPlayer current() {
		return players.get(players.size() - 1);
	}

	private int audio(int part) {
		// Raw ID for a part from the row's format, or 0 when no such resource exists.
		return player.getResources().getIdentifier(String.format(audio, part), "raw", player.getPackageName());
	}

	private void assertPlaying(int part) {
		assertEquals(audio(part), current().getSourceResId());
		assertEquals(State.STARTED, current().getState());
	}

	private void assertIcon(int id, int drawable) {
		ImageView view = player.findViewById(id);
		// Compares the resource the drawable was made from, which tells the play and pause icons
		// apart.
		assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private ListView list() {
		return player.findViewById(R.id.listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private boolean screenKeptOn() {
		return (player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void listShowsEveryPart() {
		open(false);
		assertEquals(title, text(player.getWindow().getDecorView(), R.id.surahTitle));
		assertEquals(arabic.length, list().getAdapter().getCount());
		for (int i = 0; i < arabic.length; i++) {
			View row = list().getAdapter().getView(i, null, list());
			// Rows show the reshaped Arabic, so the expectation goes through the same reshape.
			assertEquals(ArabicUtilities.reshape(arabic[i]), text(row, R.id.arabic));
			assertEquals(translation[i], text(row, R.id.translation));
			assertEquals(View.VISIBLE, row.findViewById(R.id.transcription).getVisibility());
			// Duaa rows hide the counter; Adhan rows show strings like "×4".
			if (counter == null) assertEquals(View.GONE, row.findViewById(R.id.counter).getVisibility());
			else assertEquals(counter[i], text(row, R.id.counter));
		}
	}

	@Test
	public void playPlaysEveryPartInOrderThenStops() {
		open(false);
		click(R.id.playButton);
		// Each part ends after one second of clock, and the next part is played on a new
		// MediaPlayer, with the list selection moved to it.
		for (int i = 0; i < arabic.length; i++) {
			assertPlaying(i);
			assertEquals(i, list().getSelectedItemPosition());
			assertIcon(R.id.playButton, R.drawable.pause);
			elapse(1000);
		}
		// One player per part and no repeat; the last player is released, which the shadow reports
		// as END.
		assertEquals(arabic.length, players.size());
		assertEquals(State.END, current().getState());
		assertIcon(R.id.playButton, R.drawable.play);
	}

	@Test
	public void playWhilePlayingPausesAndPlayAgainResumes() {
		open(false);
		click(R.id.playButton);
		// 1.5 s falls halfway through part 1, since part 0 ended at 1 s.
		elapse(1500);
		click(R.id.playButton);
		assertEquals(State.PAUSED, current().getState());
		assertIcon(R.id.playButton, R.drawable.play);
		click(R.id.playButton);
		// Resuming keeps the paused player: still two players, with part 1 playing.
		assertEquals(2, players.size());
		assertPlaying(1);
		assertIcon(R.id.playButton, R.drawable.pause);
	}

	@Test
	public void stopStopsAndReleases() {
		open(false);
		click(R.id.playButton);
		click(R.id.stopButton);
		assertEquals(State.END, current().getState());
		assertIcon(R.id.playButton, R.drawable.play);

		// from a pause too: the next play starts over at part 0
		click(R.id.playButton);
		elapse(1500);
		click(R.id.playButton);
		click(R.id.stopButton);
		assertEquals(State.END, current().getState());
		click(R.id.playButton);
		// Four players: part 0, part 0 again after the first stop, part 1 at 1 s, and part 0 after
		// the second stop.
		assertEquals(4, players.size());
		assertPlaying(0);
	}

	@Test
	public void previousAndNextMoveWithinTheParts() {
		open(false);
		click(R.id.playButton);
		// Previous on part 0 stays on part 0 but releases the old player and starts a new one.
		click(R.id.previousButton);
		assertEquals(State.END, players.get(0).getState());
		assertPlaying(0);
		click(R.id.nextButton);
		assertPlaying(1);
		// There are more clicks than parts, so the index stops at the last part. The player before
		// the current one also held the last part, so next at the end restarts that part.
		for (int i = 0; i < arabic.length; i++) click(R.id.nextButton);
		assertPlaying(arabic.length - 1);
		assertEquals(audio(arabic.length - 1), players.get(players.size() - 2).getSourceResId());
	}

	@Test
	public void repeatTogglesAndStartsAgainAfterTheLastPart() {
		open(false);
		click(R.id.repeatButton);
		assertEquals("Repeat on", ShadowToast.getTextOfLatestToast());
		assertIcon(R.id.repeatButton, R.drawable.repeat_on);
		click(R.id.playButton);
		// With repeat on, part 0 follows the last part on a new player, so there is one more
		// player than parts.
		for (String part : arabic) elapse(1000);
		assertEquals(arabic.length + 1, players.size());
		assertPlaying(0);
		click(R.id.repeatButton);
		assertEquals("Repeat off", ShadowToast.getTextOfLatestToast());
		assertIcon(R.id.repeatButton, R.drawable.repeat_off);
	}

	@Test
	public void tappingARowPlaysThatPartAlone() {
		open(false);
		click(R.id.playButton);
		click(R.id.playButton);
		// After a pause, a row tap drops the paused player and plays only that row. When it ends a
		// second later, nothing follows and the play icon returns.
		list().performItemClick(list().getAdapter().getView(2, null, list()), 2, 2);
		assertEquals(State.END, players.get(0).getState());
		assertPlaying(2);
		elapse(1000);
		assertEquals(2, players.size());
		assertEquals(State.END, current().getState());
		assertIcon(R.id.playButton, R.drawable.play);
	}

	@Test
	public void returnFromSettingsRebuildsTheList() {
		open(false);
		shadowOf(player).clickMenuItem(R.id.menuPref);
		Intent settingsScreen = shadowOf(player).getNextStartedActivityForResult().intent;
		assertEquals(settings.getName(), settingsScreen.getComponent().getClassName());
		// Translation off and text size 5 are stored while the settings are open. The list is
		// rebuilt on return even with RESULT_CANCELED.
		prefs.edit().putBoolean("translation", false).putInt("textSize", 5).commit();
		shadowOf(player).receiveResult(settingsScreen, AppCompatActivity.RESULT_CANCELED, null);
		View row = list().getAdapter().getView(0, null, list());
		assertEquals(View.GONE, row.findViewById(R.id.translation).getVisibility());
		// getTextSize gives pixels; 39 and 17 are what the stored size 5 produces for the Arabic
		// and transcription views here.
		assertEquals(39f, ((TextView) row.findViewById(R.id.arabic)).getTextSize(), 0.01);
		assertEquals(17f, ((TextView) row.findViewById(R.id.transcription)).getTextSize(), 0.01);
	}

	@Test
	public void screenIsKeptOnOnlyWhilePlaying() {
		// FLAG_KEEP_SCREEN_ON follows playback with screenactive set: it is set on play and on
		// resume, and cleared on pause and on stop.
		prefs.edit().putBoolean("screenactive", true).commit();
		open(false);
		click(R.id.playButton);
		assertTrue(screenKeptOn());
		click(R.id.playButton);
		assertEquals(false, screenKeptOn());
		click(R.id.playButton);
		assertTrue(screenKeptOn());
		click(R.id.stopButton);
		assertEquals(false, screenKeptOn());
	}

	@Test
	public void leavingPausesUnlessAudioGoesOnInTheBackground() {
		open(false);
		NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
		click(R.id.playButton);
		// long enough after the last interstitial for another one
		prefs.edit().putLong("lastInterstitial", 0).commit();
		// Without audiobackground, leaving the activity pauses the player and posts no
		// notification.
		controller.pause();
		assertEquals(State.PAUSED, current().getState());
		assertEquals(0, shadowOf(notifications).size());

		prefs.edit().putBoolean("audiobackground", true).commit();
		controller.resume();
		// Resuming the activity left the player paused, so play is pressed again.
		click(R.id.playButton);
		// With audiobackground, playback goes on and a notification is posted whose content intent
		// reopens this same activity; resuming removes it.
		controller.pause();
		assertEquals(State.STARTED, current().getState());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(screen.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.resume();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void firstPlayShowsTheInterstitialThenPlays() {
		open(true);
		// No idle yet: the click shows the interstitial and stores its time instead of creating a
		// player, and idling then lets playback begin.
		player.findViewById(R.id.playButton).performClick();
		assertEquals(0, players.size());
		long shown = prefs.getLong("lastInterstitial", 0);
		assertNotEquals(0, shown);
		shadowOf(Looper.getMainLooper()).idle();
		assertPlaying(0);
		click(R.id.stopButton);
		// Right after the ad none is due, so the player is created on the click itself and
		// lastInterstitial is left unchanged.
		player.findViewById(R.id.playButton).performClick();
		assertEquals(2, players.size());
		assertEquals(shown, prefs.getLong("lastInterstitial", 0));
	}

	@Test
	public void bannerShowsAndIsRebuiltOnRotationAndReloadedWithTheNetwork() {
		open(false);
		View banner = player.findViewById(R.id.adView);
		ViewGroup parent = (ViewGroup) banner.getParent();
		int place = parent.indexOfChild(banner);
		assertEquals(View.VISIBLE, banner.getVisibility());

		Configuration landscape = new Configuration(Resources.getSystem().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotation replaces the banner with a new view at the same index of the same parent;
		// idling lets the new one show.
		controller.configurationChange(landscape);
		View rotated = player.findViewById(R.id.adView);
		assertNotSame(banner, rotated);
		assertSame(parent, rotated.getParent());
		assertEquals(place, parent.indexOfChild(rotated));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rotated.getVisibility());

		// After the banner is hidden by hand, a connectivity broadcast makes it show again.
		rotated.setVisibility(View.GONE);
		player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rotated.getVisibility());
	}

	@Test
	@Config(qualifiers = "fr")
	public void aSupportedDeviceLanguageIsUsedAndStored() {
		open(false);
		// French is a supported device language, so the French title shows and "fr" is stored
		// under lang.
		assertEquals(frenchTitle, text(player.getWindow().getDecorView(), R.id.surahTitle));
		assertEquals("fr", prefs.getString("lang", null));
	}

	@Test
	@Config(qualifiers = "ar")
	public void anotherDeviceLanguageFallsBackToEnglish() {
		open(false);
		// Arabic is not among the screen languages, so English is used and stored.
		assertEquals(title, text(player.getWindow().getDecorView(), R.id.surahTitle));
		assertEquals("en", prefs.getString("lang", null));
	}

	@Test
	public void aStoredLanguageWins() {
		// A stored lang overrides the device language.
		prefs.edit().putString("lang", "fr").commit();
		open(false);
		assertEquals(frenchTitle, text(player.getWindow().getDecorView(), R.id.surahTitle));
	}

	@Test
	public void upArrowClosesTheScreenAndItsPlayback() {
		prefs.edit().putBoolean("audiobackground", true).commit();
		open(false);
		click(R.id.playButton);
		// Up finishes the activity even with audiobackground on; running the rest of the lifecycle
		// then releases the player and removes the notification.
		shadowOf(player).clickMenuItem(android.R.id.home);
		assertTrue(player.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(State.END, current().getState());
		assertEquals(0, shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
