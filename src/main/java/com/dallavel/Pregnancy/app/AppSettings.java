/*
 * Process-wide state kept in static fields, so every screen reads and writes the same values until
 * the process ends.
 */
package com.dallavel.Pregnancy.app;

/**
 * Settings shared by every screen: the preferences file, whether an ad is on screen, and the
 * count of actions that decides when an interstitial is shown.
 */
public class AppSettings {
    public static final String PREFERENCES_NAME = "Pregnancy_Preferences";
    public static boolean isAdShowing = false;
    public static int clickCount = 0;
}
