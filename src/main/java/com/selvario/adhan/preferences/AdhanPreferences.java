package com.selvario.adhan.preferences;

/**
 * Settings of the Adhan player: the same as the home screen's, reciter included.
 */
public class AdhanPreferences extends Preferences {
}
