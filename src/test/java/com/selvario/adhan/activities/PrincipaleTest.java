package com.selvario.adhan.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Typeface;
import android.widget.TextView;

import com.selvario.adhan.R;
import com.selvario.adhan.utils.ArabicUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrincipaleTest {

	@Test
	public void homeScreenShowsItsContent() {
		Principale home = Robolectric.buildActivity(Principale.class).setup().get();
		TextView arabic = home.findViewById(R.id.titreArab);
		TextView transcription = home.findViewById(R.id.titreTransc);
		assertEquals(ArabicUtilities.reshape("بسم الله الرحمن الرحيم"), arabic.getText().toString());
		assertEquals("Bismillah ir-Rahman ir-Rahim", transcription.getText().toString());
		assertNotNull(arabic.getTypeface());
		assertNotEquals(Typeface.DEFAULT, arabic.getTypeface());
		assertNotEquals(arabic.getTypeface(), transcription.getTypeface());
		assertEquals("Adhan", ((TextView) home.findViewById(R.id.btnAdhan)).getText().toString());
		assertEquals("Duaa", ((TextView) home.findViewById(R.id.btnDuaa)).getText().toString());
		assertEquals("Adhan", home.getSupportActionBar().getTitle().toString());
	}
}
