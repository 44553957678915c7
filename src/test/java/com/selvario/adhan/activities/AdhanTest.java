/*
 * Drives the Adhan activity under Robolectric. Every media source reports one second, and every
 * created MediaPlayer's shadow is collected in creation order, so tests can read which raw file
 * each player loaded and its state. lastInterstitial is set to now before the activity opens, so
 * no ad is due and play starts at once.
 */
package com.selvario.adhan.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.selvario.adhan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.ArrayList;
import java.util.List;

/** The Adhan player's own jobs; the shared ones are in PlayersTest. */
@RunWith(RobolectricTestRunner.class)
public class AdhanTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private Adhan adhan;

	@Before
	public void open() {
		// 1000 ms of duration and no preparation delay for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(shadow));
		prefs.edit().putLong("lastInterstitial", System.currentTimeMillis()).commit();
		adhan = Robolectric.buildActivity(Adhan.class).setup().get();
	}

	private void play() {
		adhan.findViewById(R.id.playButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theReciterChosenInSettingsPicksTheAudio() {
		play();
		// With no reciter stored, the default zahrani audio is played.
		assertEquals(R.raw.part0_zahrani, players.get(0).getSourceResId());
		shadowOf(adhan).clickMenuItem(R.id.menuPref);
		Intent settings = shadowOf(adhan).getNextStartedActivityForResult().intent;
		prefs.edit().putString("reciters", "alafasy").commit();
		// The result of the settings screen makes the activity read the reciter again. Stopping
		// first makes the next play create a new player, which loads part0_alafasy.
		shadowOf(adhan).receiveResult(settings, AppCompatActivity.RESULT_OK, null);
		adhan.findViewById(R.id.stopButton).performClick();
		play();
		assertEquals(R.raw.part0_alafasy, players.get(1).getSourceResId());
	}

	@Test
	public void anIncomingCallPauses() {
		play();
		// long enough after the last interstitial for another one
		prefs.edit().putLong("lastInterstitial", 0).commit();
		TelephonyManager telephony = (TelephonyManager) adhan.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		assertEquals(State.PAUSED, players.get(0).getState());
	}
}
