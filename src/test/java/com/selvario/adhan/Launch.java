/*
 * Starts the launcher activity under Robolectric with native graphics. It prints the action bar
 * title and the text of every shown TextView under the content view, depth first, then draws the
 * whole decor view into target/home.png. The bitmap takes the decor view's laid-out size, so setup
 * must have finished layout before it is created.
 */
package com.selvario.adhan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvario.adhan.activities.Principale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric is the host: creates the launcher activity as a launcher
 * would, prints the texts of the home screen and writes a PNG of it. Not part of the test suite;
 * run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Principale home = Robolectric.buildActivity(Principale.class).setup().get();
		System.out.println("Title: " + home.getSupportActionBar().getTitle());
		View root = home.getWindow().getDecorView();
		print(root.findViewById(android.R.id.content));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
	}

	private static void print(View view) {
		// isShown also checks ancestors, so text inside a hidden group is skipped even though its
		// children are still visited.
		if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
