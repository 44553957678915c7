/*
 * Checks Toolbox against the app's own resources under Robolectric. It covers the part counts and
 * sample strings of the adhan and of duaa 1, the raw audio IDs for known and unknown names, and
 * the interstitial interval at its edges.
 */
package com.selvario.adhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvario.adhan.utils.AdhanPart;
import com.selvario.adhan.utils.DuaaPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolboxTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void readsTheAdhanParts() {
		List<AdhanPart> parts = Toolbox.getAdhanParts(context);
		assertEquals(7, parts.size());
		assertEquals("الله أكبر", parts.get(0).getArabicPart());
		assertEquals("×4", parts.get(0).getRepeatPart());
		assertEquals("There is no god but God", parts.get(6).getTranslationPart());
		assertEquals("La ilaha illa Allah", parts.get(6).getTranscriptionPart());
	}

	@Test
	public void readsTheDuaaPartsAndItsLastIndex() {
		// The stored length of duaa 1 is 4, so the last index is 3 and four parts are read.
		assertEquals(3, Toolbox.getDuaaLenght(context, 1));
		List<DuaaPart> parts = Toolbox.getDuaaParts(context, 1);
		assertEquals(4, parts.size());
		assertEquals("والصلاة القائمة", parts.get(1).getArabicPart());
		assertEquals("wab'ath-hu maqaman mahmudan alladhi wa'adtah", parts.get(3).getTranscriptionPart());
	}

	@Test
	public void findsTheAudioOfAReciter() {
		assertEquals(R.raw.part2_alafasy, Toolbox.getSelectAudioNameID(context, 2, "alafasy"));
		assertEquals(-1, Toolbox.getSelectAudioNameID(context, 2, "nobody"));
		assertEquals(R.raw.duaa1_part3, Toolbox.getSelectDuaa(context, 1, 3, Toolbox.DEFAULT_RECITER_DUAA));
		// Duaa 1 has parts 0 to 3, so part 4 has no raw file and gives -1.
		assertEquals(-1, Toolbox.getSelectDuaa(context, 1, 4, Toolbox.DEFAULT_RECITER_DUAA));
	}

	@Test
	public void throttlesInterstitials() {
		long now = System.currentTimeMillis();
		assertTrue(Toolbox.canPresentInterstitial(0));
		assertFalse(Toolbox.canPresentInterstitial(now));
		// Ten seconds short of the interval is still too early; exactly the interval passes,
		// because the check uses >=.
		assertFalse(Toolbox.canPresentInterstitial(now - Toolbox.INTERSTITIAL_INTERVAL + 10000));
		assertTrue(Toolbox.canPresentInterstitial(now - Toolbox.INTERSTITIAL_INTERVAL));
	}
}
