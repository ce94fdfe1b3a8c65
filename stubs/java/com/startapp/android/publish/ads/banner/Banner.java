package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the StartApp SDK, which no registry here serves: it behaves as the SDK does when no
 * ad network can be reached.
 * The banner reports, on the main thread, that it received no ad.
 */
public class Banner extends View {
    private BannerListener listener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reports failure once, right after construction, and never tries to load an ad, unlike
        // the SDK.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFailedToReceiveAd(Banner.this);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad is ever received, so the banner takes no room.
        setMeasuredDimension(0, 0);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }
}
