/*
 * Maps Arabic letters to presentation forms in one pass. reshape reads each letter's form count
 * from FORMS and finds its nearest neighbours, skipping marks, with neighbour. It then writes the
 * isolated, final, initial or medial form, or a lam-alef ligature. The static block fills ISOLATED
 * once from the same counts.
 */
package com.selvario.adhan.utils;

/**
 * Arabic shaping: each letter becomes its contextual presentation form (isolated, final, initial,
 * medial) from whether its neighbours join. Android lays the text out right to left itself, so the
 * order is kept.
 */
public class ArabicUtilities {

	private static final char FIRST = '\u0621';
	/**
	 * Number of presentation forms of each letter from U+0621 to U+064A, in the order of the
	 * Presentation Forms-B block: 1 does not join, 2 joins to the right only, 4 joins both ways, 0
	 * is no shaped letter.
	 */
	private static final String FORMS = "12222424244444222244444444" + "000000" + "4444444224";
	private static final char LAM = '\u0644';
	/** Alef forms that make a lam-alef ligature, in the order of their ligatures from U+FEF5. */
	private static final String ALEFS = "\u0622\u0623\u0625\u0627";
	private static final char[] ISOLATED = new char[FORMS.length()];

	static {
		char form = '\uFE80';
		for (int i = 0; i < FORMS.length(); i++) {
			ISOLATED[i] = form;
			// Running sum: each letter's isolated form follows all the forms of the letters before
			// it, so a four-form letter takes four code points.
			form += FORMS.charAt(i) - '0';
		}
	}

	private static int forms(char c) {
		int i = c - FIRST;
		// Latin letters, digits and spaces fall outside the table, count as 0 and are copied
		// unchanged.
		return i >= 0 && i < FORMS.length() ? FORMS.charAt(i) - '0' : 0;
	}

	/** Harakat and the superscript alef take no part in joining. */
	private static boolean isTransparent(char c) {
		return (c >= '\u064B' && c <= '\u0652') || c == '\u0670';
	}

	/** Index of the nearest non-transparent character in the given direction, or -1. */
	private static int neighbour(String text, int i, int step) {
		for (i += step; i >= 0 && i < text.length(); i += step) {
			if (!isTransparent(text.charAt(i))) return i;
		}
		return -1;
	}

	public static String reshape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int forms = forms(c);
			if (forms < 2) {
				out.append(c);
				continue;
			}
			int prev = neighbour(text, i, -1);
			int next = neighbour(text, i, 1);
			boolean joinsPrev = prev >= 0 && forms(text.charAt(prev)) == 4;
			int alef = next >= 0 && c == LAM ? ALEFS.indexOf(text.charAt(next)) : -1;
			if (alef >= 0) {
				// Ligatures come in isolated-then-final pairs. For example, a lam with no joining
				// letter before it, followed by plain alef (index 3), gives U+FEF5 + 6 = U+FEFB.
				// Marks between the lam and the alef are copied after the ligature.
				out.append((char) ('\uFEF5' + 2 * alef + (joinsPrev ? 1 : 0)));
				out.append(text, i + 1, next);
				i = next;
				continue;
			}
			boolean joinsNext = forms == 4 && next >= 0 && forms(text.charAt(next)) >= 2;
			// Offsets follow the block order: +1 final, +2 initial, +3 medial. A two-form letter
			// never gets +2, because joinsNext needs four forms.
			out.append((char) (ISOLATED[c - FIRST] + (joinsPrev ? 1 : 0) + (joinsNext ? 2 : 0)));
		}
		return out.toString();
	}
}
