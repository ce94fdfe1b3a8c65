/*
 * Reports connectivity through a callback that runs before checkNetwork returns. The result is
 * true only when an active network exists and is connected.
 */
package com.dallavel.Pregnancy.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the callback whether the device has a connected network.
 */
public class NetworkChecker {

    public static void checkNetwork(Context context, BooleanCallback callback) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        callback.onResult(info != null && info.isConnected());
    }
}
