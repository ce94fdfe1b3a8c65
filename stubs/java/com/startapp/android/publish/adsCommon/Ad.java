package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp SDK, which no registry here serves: it behaves as the SDK does when no
 * ad network can be reached.
 */
public abstract class Ad {
}
