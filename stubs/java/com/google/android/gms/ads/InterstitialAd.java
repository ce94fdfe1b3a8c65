package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK (play-services-ads), which no registry here serves: it behaves as the
 * SDK does when no ad network can be reached.
 * No ad is ever loaded, so show() shows nothing.
 */
public class InterstitialAd {
    private final AdListener[] listener = new AdListener[1];

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener[0] = adListener;
    }

    /**
     * Fails here without checking the unit ID, which the SDK requires first.
     */
    public void loadAd(AdRequest request) {
        AdRequest.reportFailure(listener);
    }

    public void show() {
    }
}
