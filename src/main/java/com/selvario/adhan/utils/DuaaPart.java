/*
 * Holds the Arabic, translation and transcription strings of one part, set by the constructor and
 * returned by getters; unlike AdhanPart it has no repeat string.
 */
package com.selvario.adhan.utils;

public class DuaaPart {

	String arabicPart;
	String translationPart;
	String transcriptionPart;

	public DuaaPart(String arabic, String translation, String transcription) {
		this.arabicPart = arabic;
		this.translationPart = translation;
		this.transcriptionPart = transcription;
	}

	public String getArabicPart() { return arabicPart; }
	public String getTranslationPart() { return translationPart; }
	public String getTranscriptionPart() { return transcriptionPart; }
}
