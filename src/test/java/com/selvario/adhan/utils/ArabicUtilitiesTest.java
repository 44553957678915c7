/*
 * Pins down how ArabicUtilities.reshape maps Arabic letters to their joined forms. A letter's form
 * follows whether its neighbours join it, and right-joining or non-joining letters end the run.
 * Harakat are skipped when judging joins but kept in place, lam followed by alef becomes one
 * ligature, and all other characters come back as they were.
 */
package com.selvario.adhan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArabicUtilitiesTest {

	@Test
	public void lettersTakeTheirFormFromTheirNeighbours() {
		// beh initial, yeh medial, teh final; a lone beh stays isolated
		assertEquals("\uFE91\uFEF4\uFE96", ArabicUtilities.reshape("\u0628\u064A\u062A"));
		assertEquals("\uFE8F", ArabicUtilities.reshape("\u0628"));
	}

	@Test
	public void aRightJoiningLetterEndsTheRun() {
		// beh, dal, beh: the dal joins the beh before it, not the one after
		assertEquals("\uFE91\uFEAA\uFE8F", ArabicUtilities.reshape("\u0628\u062F\u0628"));
		// hamza joins nothing
		assertEquals("\uFE8F\u0621\uFE8F", ArabicUtilities.reshape("\u0628\u0621\u0628"));
	}

	@Test
	public void harakatAreTransparent() {
		assertEquals("\uFE91\u064E\uFE90", ArabicUtilities.reshape("\u0628\u064E\u0628"));
	}

	@Test
	public void lamBeforeAnAlefBecomesTheLigature() {
		assertEquals("\uFEFB", ArabicUtilities.reshape("\u0644\u0627"));
		// After a joining letter, the ligature takes its final form and the letter before it takes
		// its initial form.
		assertEquals("\uFE91\uFEFC", ArabicUtilities.reshape("\u0628\u0644\u0627"));
		// A haraka between lam and hamza-alef does not stop the ligature, and it is moved after
		// the ligature.
		assertEquals("\uFEF7\u064E", ArabicUtilities.reshape("\u0644\u064E\u0623"));
	}

	@Test
	public void otherTextPassesUnchanged() {
		assertEquals("Adhan 7, \u00E9", ArabicUtilities.reshape("Adhan 7, \u00E9"));
		// Spaces and punctuation count as non-joining neighbours, so the lone Arabic letter stays
		// isolated.
		assertEquals("a \uFE8F!", ArabicUtilities.reshape("a \u0628!"));
	}
}
