/*
 * Shows the list of other apps in a fragment under a toolbar with a back arrow, and sets up ads
 * around it. Stored preferences pick the ad network: when Pregnancy_isFromAdmob is true an AdMob
 * interstitial is created and loaded, otherwise the StartApp SDK is initialised with an id that
 * preferences may replace. setupBannerAds runs after the fragment is added and places an AdMob
 * banner when isFromAdmob or isCombined is set, showing the StartApp panel instead if that banner
 * fails; otherwise it listens on the StartApp banner from the layout.
 */
package com.dallavel.Pregnancy.OurApp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavel.Pregnancy.R;
import com.dallavel.Pregnancy.app.AppSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class OurAppActivity extends AppCompatActivity {

    /**
     * Read in onCreate and again in setupBannerAds, so it must be assigned before setupBannerAds
     * is called.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    private InterstitialAd interstitialAd;
    private StartAppAd startAppAd;
    AdRequest adRequest;
    /**
     * Starts as the string resource value and is replaced by Pregnancy_StartAppId only in the
     * StartApp branch; in the AdMob branch the banner failure listener still uses the resource
     * value.
     */
    String startAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_app);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is cleared on both the toolbar and the action bar so neither shows the
        // activity label.
        toolbar.setTitle("");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // Every ad flag read below has a default, so with nothing stored the screen uses AdMob with
        // the IDs from string resources.
        prefs = getSharedPreferences(AppSettings.PREFERENCES_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        startAppId = getString(R.string.startAppId);
        if (prefs.getBoolean("Pregnancy_isFromAdmob", true)) {
            String interstitialId = getString(R.string.FullAds);

            // When Pregnancy_ChangeAdmob is true the stored Pregnancy_AdmobInterstitial replaces
            // the resource id; otherwise the resource id is used.
            if (prefs.getBoolean("Pregnancy_ChangeAdmob", false)) {
                Log.e("change Interstitial", "changed : " + prefs.getString("Pregnancy_AdmobInterstitial", "empty"));
                interstitialId = prefs.getString("Pregnancy_AdmobInterstitial", "empty");
            } else Log.e("No Change", "No Change");

            this.interstitialAd = new InterstitialAd(OurAppActivity.this);
            this.interstitialAd.setAdUnitId(interstitialId);
            adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
            this.interstitialAd.loadAd(adRequest);
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // AppSettings.isAdShowing is true only between this interstitial
                    // opening and closing, so other code can check whether it is on screen.
                    AppSettings.isAdShowing = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {

                    // A fresh request is loaded on close because an AdMob interstitial can be
                    // shown only once per load, so the next one is ready.
                    adRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
                    interstitialAd.loadAd(adRequest);
                    AppSettings.isAdShowing = false;
                    super.onAdClosed();
                }
            });
        } else {
            if (prefs.getBoolean("Pregnancy_ChangeStartApp", false)) {
                Log.e("change Interstitial", "changed : " + prefs.getString("Pregnancy_StartAppId", "empty"));
                startAppId = prefs.getString("Pregnancy_StartAppId", "empty");
            } else Log.e("StartApp No Change", "No Change");

            startAppAd = new StartAppAd(OurAppActivity.this);
            StartAppSDK.init(this, startAppId, false);
        }

        // The list fragment is placed in the fragment_AppContent container; the adapter it builds
        // opens the store pages.
        fragment_app_list fragment_app_list = new fragment_app_list();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_AppContent, fragment_app_list);
        transaction.commit();

        // Called last so prefs and startAppId are already set when the banner code reads them.
        setupBannerAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar back arrow acts like the system back button; the call still falls
                // through to the superclass.
                onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setupBannerAds() {

        final LinearLayout adsPanel = findViewById(R.id.adsPanel);
        final LinearLayout admobAdsPanel = findViewById(R.id.AdmobAdsPanel);
        final LinearLayout startAppAdsPanel = findViewById(R.id.startAppAdsPanel);

        // Both flags default to true, so with nothing stored the AdMob banner is used; the
        // StartApp banner listener is set only when both are false. Example: isFromAdmob false and
        // isCombined true gives StartApp in onCreate but an AdMob banner here.
        if (prefs.getBoolean("Pregnancy_isFromAdmob", true) || prefs.getBoolean("Pregnancy_isCombined", true)) {
            String bannerId = getString(R.string.BannerAds);
            if (prefs.getBoolean("Pregnancy_ChangeAdmob", false)) {
                Log.e("change admob id", "changed : " + prefs.getString("Pregnancy_AdmobBanner", "empty"));
                bannerId = prefs.getString("Pregnancy_AdmobBanner", "empty");

            } else Log.e("No Change", "No Change");

            AdView bannerView = new AdView(this);
            bannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            bannerView.setId(R.id.adView);
            bannerView.setAdUnitId(bannerId);
            bannerView.setAdSize(AdSize.SMART_BANNER);
            // Any view with id adView is removed first and the new banner takes that id, so
            // calling this again replaces the banner instead of stacking a second one.
            admobAdsPanel.removeView(findViewById(R.id.adView));
            admobAdsPanel.addView(bannerView);

            AdRequest bannerRequest = new AdRequest.Builder().addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E").build();
            bannerView.loadAd(bannerRequest);
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("AdmobAdsPanel", "visible");
                    // The AdMob panel and the outer panel are made visible only here, after a
                    // banner has loaded.
                    admobAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("onAdFailedToLoad", "onAdFailedToLoad");
                    // On failure the StartApp SDK is initialised with startAppId and its panel is
                    // shown in place of the hidden AdMob panel, keeping the outer panel visible.
                    StartAppSDK.init(getApplicationContext(), startAppId, false);
                    admobAdsPanel.setVisibility(View.GONE);
                    adsPanel.setVisibility(View.VISIBLE);
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                }
            });
        } else {
            ((Banner) findViewById(R.id.startAppBanner1)).setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Only the StartApp panel is hidden on failure; the outer adsPanel keeps
                    // whatever visibility it had.
                    startAppAdsPanel.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View view) {

                }
            });
        }
    }
}
