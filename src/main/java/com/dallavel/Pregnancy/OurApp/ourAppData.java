/*
 * Holder for one entry of the other-apps strip: a drawable resource id, a display name and the
 * address handed over when the entry is used. Nothing changes these fields after construction.
 */
package com.dallavel.Pregnancy.OurApp;

/**
 * One app in the our-apps lists: its image, its name and its store URL.
 */
public class ourAppData {
    private int imageResId;
    private String appName;
    private String appUrl;

    public ourAppData(int imageResId, String appName, String appUrl) {
        this.imageResId = imageResId;
        this.appName = appName;
        this.appUrl = appUrl;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppUrl() {
        return appUrl;
    }
}
