package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK, which no registry here serves: it behaves as the SDK does when no
 * ad network can be reached.
 */
public class StartAppSDK {
    /**
     * Empty here; the SDK's init registers the app ID.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
