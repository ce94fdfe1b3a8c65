package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (play-services-ads), which no registry here serves: it behaves as the
 * SDK does when no ad network can be reached.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
