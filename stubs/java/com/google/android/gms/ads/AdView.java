package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the AdMob SDK (play-services-ads), which no registry here serves: it behaves as the
 * SDK does when no ad network can be reached.
 */
public class AdView extends View {
    private final AdListener[] listener = new AdListener[1];

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever received, so the banner takes no room.
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        listener[0] = adListener;
    }

    /**
     * Always fails here; the SDK throws unless the ad size and unit ID are set first.
     */
    public void loadAd(AdRequest request) {
        AdRequest.reportFailure(listener);
    }
}
