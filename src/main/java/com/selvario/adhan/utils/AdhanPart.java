/*
 * Holds four strings for one displayed part (Arabic, translation, transcription and a repeat
 * string), set by the constructor and returned unchanged by the getters.
 */
package com.selvario.adhan.utils;

public class AdhanPart {

	String arabicPart;
	String translationPart;
	String transcriptionPart;
	String repeatPart;

	public AdhanPart(String arabic, String translation, String transcription, String repeat) {
		this.arabicPart = arabic;
		this.translationPart = translation;
		this.transcriptionPart = transcription;
		this.repeatPart = repeat;
	}

	public String getArabicPart() { return arabicPart; }
	public String getTranslationPart() { return translationPart; }
	public String getTranscriptionPart() { return transcriptionPart; }
	public String getRepeatPart() { return repeatPart; }
}
