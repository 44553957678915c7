package com.selvario.adhan.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvario.adhan.R;
import com.selvario.adhan.utils.ArabicUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** The jobs that both players share, run on each. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayersTest {
	private final Class<? extends Activity> screen;
	private final String title;
	private final String[] arabic;
	private final String[] translation;
	private final String[] counter;

	@Parameters(name = "{1}")
	public static List<Object[]> players() {
		return Arrays.asList(new Object[][] {
				{ Adhan.class, "Adhan",
						new String[] { "الله أكبر", "أشهد أن لا إله إلا الله", "أشهد أن محمدا رسول الله", "حي على الصلاة",
								"حي على الفلاح", "الله أكبر", "لا إله إلا الله" },
						new String[] { "God is the Greatest", "I bear witness that there is no god but God",
								"I bear witness that Muhammad is the Messenger of God", "Come to prayer", "Come to success",
								"God is the Greatest", "There is no god but God" },
						new String[] { "×4", "×2", "×2", "×2", "×2", "×2", "×1" } },
				{ Duaa.class, "Duaa",
						new String[] { "اللهم رب هذه الدعوة التامة", "والصلاة القائمة", "آت محمدا الوسيلة والفضيلة",
								"وابعثه مقاما محمودا الذي وعدته" },
						new String[] { "O God, Lord of this perfect call", "and of the prayer about to be established,",
								"grant Muhammad the means of intercession and the distinction,",
								"and raise him to the praised station that You have promised him." },
						null } });
	}

	public PlayersTest(Class<? extends Activity> screen, String title, String[] arabic, String[] translation,
			String[] counter) {
		this.screen = screen;
		this.title = title;
		this.arabic = arabic;
		this.translation = translation;
		this.counter = counter;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEveryPart() {
		Activity player = Robolectric.buildActivity(screen).setup().get();
		assertEquals(title, text(player.getWindow().getDecorView(), R.id.surahTitle));
		ListView list = player.findViewById(R.id.listView);
		assertEquals(arabic.length, list.getAdapter().getCount());
		for (int i = 0; i < arabic.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(ArabicUtilities.reshape(arabic[i]), text(row, R.id.arabic));
			assertEquals(translation[i], text(row, R.id.translation));
			assertEquals(View.VISIBLE, row.findViewById(R.id.transcription).getVisibility());
			if (counter == null) assertEquals(View.GONE, row.findViewById(R.id.counter).getVisibility());
			else assertEquals(counter[i], text(row, R.id.counter));
		}
	}
}
