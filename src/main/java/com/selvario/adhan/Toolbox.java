/*
 * Holds app-wide settings and static helpers that reach resources through composed names: fonts
 * from assets, ad requests, an interstitial time check, the text parts of the adhan and of each
 * duaa, and raw audio IDs. Text is found by building a name such as "part3_translation" or
 * "duaa1_part0_arabic", turning it into an ID with getIdentifier and reading it with getString.
 * Audio IDs are found the same way in the raw type. getDuaaParts takes its loop bound from
 * getDuaaLenght. Nothing is kept between calls, so callers only need a Context.
 */
package com.selvario.adhan;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import com.selvario.adhan.utils.AdhanPart;
import com.selvario.adhan.utils.DuaaPart;

import java.util.ArrayList;

/**
 * Static settings plus resource lookups by name patterns such as "duaa1_part0_arabic".
 */
public class Toolbox {
	public static String FLURRY = "YOUR_FLURRY_API_KEY";
	public static long DUREE_ECOULE = 0;
	/**
	 * Highest adhan part index, not a count; getAdhanParts loops up to it inclusive.
	 */
	public static int PART = 6;
	/**
	 * Reciter used while none is stored in the settings; it is the suffix of the adhan audio
	 * names, as in part0_zahrani.
	 */
	public static String DEFAULT_RECITER = "zahrani";
	public static String DEFAULT_RECITER_DUAA = "alafasy";
	/** Minimum time between two interstitials, in milliseconds. */
	public static final long INTERSTITIAL_INTERVAL = 3 * 60 * 1000;
	private static final String[] FONTS = { "arabic.ttf", "gabrielle.ttf", "transcription.ttf" };

	/**
	 * Typeface of the font asset at the given index: 0 Arabic text, 1 titles and labels, 2 Latin
	 * transcription.
	 */
	public static Typeface getFace(Context context, int index) {
		// Every call creates a new Typeface from the asset; an index outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException.
		return Typeface.createFromAsset(context.getAssets(), FONTS[index]);
	}

	public static AdRequest getNewAdRequest() {
		// Each call builds a fresh request; the emulator and the listed hashed device IDs receive
		// test ads instead of live ones.
		return new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("EBD1AC99E1278FBC9345D81EE8DAE4F2").addTestDevice("C90CAC1D3F73E350DF054F073BAA3457")
				.addTestDevice("9BE767C03A11E1AE6E04E031E0E50A2E").build();
	}

	/**
	 * True when at least INTERSTITIAL_INTERVAL has passed since lastInterstitial (0 means never).
	 */
	public static boolean canPresentInterstitial(long lastInterstitial) {
		// The interval is 180,000 ms. If the last ad was at 1,000,000 ms, a check at 1,179,999
		// gives false and a check at 1,180,000 gives true; with 0 the difference is the whole
		// clock value, so it is true.
		return System.currentTimeMillis() - lastInterstitial >= INTERSTITIAL_INTERVAL;
	}
	
	public static ArrayList<AdhanPart> getAdhanParts(Context context) {
		ArrayList<AdhanPart> ayatParts = new ArrayList<AdhanPart>();
		String trans = "";
		String trad = "";
		String arab = "";
		String repeat = "";
		
		// The loop bound is inclusive, so PART = 6 reads seven parts, 0 to 6.
		for (int i = 0; i <= PART; i++) {
			try {
				// getIdentifier gives 0 for an unknown name, and getString(0) throws
				// Resources.NotFoundException, which the catch below takes.
				arab = context.getResources().getString(
						context.getResources()
								.getIdentifier("part" + i + "_arabic", "string", context.getPackageName()));

				trad =context.getResources().getString(
						context.getResources()
								.getIdentifier("part" + i + "_translation", "string",context.getPackageName()));

				trans =context.getResources().getString(
						context.getResources()
								.getIdentifier("part" + i + "_transcription", "string",context.getPackageName()));
				
				// Repeat text such as "×4", shown as the part's counter.
				repeat = context.getResources().getString(
						context.getResources()
								.getIdentifier("part" + i + "_repeat", "string",
										context.getPackageName()));
			} catch (Exception e) {
				// A failed lookup is logged, and the part is still added. It carries the strings
				// left over from the previous part, or empty strings for part 0.
				Log.e("", e.toString());
			}
			ayatParts
					.add(new AdhanPart(arab, trad,trans, repeat));
		}
		return ayatParts;
	}
	
	/**
	 * Reads "duaa<n>_part<i>_arabic", "_translation" and "_transcription"; for duaa 1, whose
	 * stored length is 4, parts 0 to 3 are read.
	 */
	public static ArrayList<DuaaPart> getDuaaParts(Context context, int numDuaa) {
		ArrayList<DuaaPart> duaaParts = new ArrayList<DuaaPart>();
		// getDuaaLenght returns the last index, so this inclusive bound reads exactly the stored
		// number of parts. A missing string for any part throws Resources.NotFoundException.
		for (int i = 0; i <= getDuaaLenght(context, numDuaa); i++) {
			String arab;
			String trad;
			String trans;
			arab = context.getResources().getString(
					context.getResources()
							.getIdentifier("duaa" + numDuaa + "_part" + i
							+ "_arabic", "string", context.getPackageName()));

			trad = context.getResources().getString(
					context.getResources()
							.getIdentifier("duaa" + numDuaa + "_part" + i
							+ "_translation", "string", context.getPackageName()));

			trans = context.getResources().getString(
					context.getResources()
							.getIdentifier("duaa" + numDuaa + "_part" + i
							+ "_transcription", "string", 
							context.getPackageName()));
			// Unlike AdhanPart, a duaa part has no repeat text.
			duaaParts.add(new DuaaPart(arab, trad, trans));
		}
		return duaaParts;
	}
	
	/**
	 * Returns the stored length minus one, which is the highest part index; for example, "5" gives
	 * 4. A non-numeric value throws NumberFormatException.
	 */
	public static int getDuaaLenght(Context context, int numDuaa) {
		String tmp;
		tmp = context.getResources().getString(
				context.getResources()
						.getIdentifier("duaa" + numDuaa + "_length", "string",
								context.getPackageName()));
		return (Integer.parseInt(tmp) - 1);
	}
	
	/**
	 * Finds a nested class of R by its binary name, such as "com.selvario.adhan.R$raw". Returns null
	 * when no nested class matches.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static Class getRSubClass(String subclass) {
		Class classes[] = null;
		try {
			classes = Class.forName("com.selvario.adhan.R").getClasses();
		} catch (ClassNotFoundException e) {
			Log.e("", e.toString());
		}
		// Linear scan of R's public nested classes; the first one whose binary name matches is
		// returned.
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].getName().equals(subclass)) {
				return classes[i];
			}
		}
		return null;
	}
	
	/**
	 * Builds "part<num>_<reciter>": part 2 with "alafasy" gives part2_alafasy, and a reciter with
	 * no such file gives -1.
	 */
	public static int getSelectAudioNameID(Context context, int num, String reciter) {
		int soundId = context
				.getResources()
				.getIdentifier("part" + num+"_" + reciter, "raw",
						context.getPackageName());
		// getIdentifier returns 0 when no resource has that name; this is turned into -1.
		if (soundId == 0) {
			soundId = -1;
		}
		return soundId;
	}
	
	/**
	 * Builds "duaa<numDuaa>_part<numPart>": duaa 1, part 3 gives duaa1_part3, and part 4 of duaa 1
	 * has no file, so it gives -1.
	 */
	public static int getSelectDuaa(Context context, int numDuaa, int numPart, String reciter) {
		int soundId = context
				.getResources()
				.getIdentifier("duaa" + numDuaa + "_part" + numPart, "raw",
						context.getPackageName());
		// Same convention as above: a name not found in raw gives -1.
		if (soundId == 0) {
			soundId = -1;
		}
		return soundId;
	}

}
