/*
 * Lets the user pick a date that is not in the future, works out the whole weeks from that date to
 * today and an expected birth date nine months and seven days later, then opens ContentActivity
 * with the week count. onCreate reads the ad settings that Splash_Screen stores in shared
 * preferences, sets up either the AdMob or the StartApp interstitial, loads a banner, and restores
 * the saved date or uses today. The date fields and calendar are shared state: updateDueDate
 * changes them and saveDate persists them. Every user action raises AppSettings.clickCount, and
 * each multiple of Splash_Screen.actionsToDisplayAds triggers showInterstitialAd.
 */
package com.dallavel.Pregnancy.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavel.Pregnancy.R;
import com.dallavel.Pregnancy.app.AppSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.Calendar;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.Weeks;

public class MainActivity extends AppCompatActivity {
    DatePicker datePicker;
    /**
     * Holds the last accepted date, with a zero-based month as Calendar and DatePicker use it; the
     * continue button saves these exact values.
     */
    int year;
    int monthOfYear;
    int dayOfMonth;
    /**
     * Reused by updateDueDate, so after each call it holds the expected birth date rather than the
     * picked date.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Whole weeks from the picked date to today, passed to ContentActivity as the "Week" extra.
     */
    int week = 0;
    int counter = 1;
    AdRequest adRequest;
    String startAppId;
    /**
     * Only one of startAppAd and interstitialAd is created, chosen by Pregnancy_isFromAdmob;
     * showInterstitialAd reads the same preference to decide which one to use.
     */
    private StartAppAd startAppAd;
    private InterstitialAd interstitialAd;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    TextView birthDateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");

        // get a reference of the action bar of your activity.
        final ActionBar ab = getSupportActionBar();
        // hide the back button in your action bar.
        ab.setDisplayHomeAsUpEnabled(false);
        // Change action bar title.
        ab.setTitle("");

        preferences = getSharedPreferences(AppSettings.PREFERENCES_NAME, MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        startAppId = getString(R.string.startAppId);
        // The default of true means AdMob is used until the remote config fetch stores false for
        // this key.
        if (preferences.getBoolean("Pregnancy_isFromAdmob", true)) {
            String interstitial_id = getString(R.string.FullAds);
            // With Pregnancy_ChangeAdmob set, the ad unit id from remote config replaces the one
            // in the string resource.
            if (preferences.getBoolean("Pregnancy_ChangeAdmob", false)) {
                Log.e("change Interstitial", "changed : " + preferences.getString("Pregnancy_AdmobInterstitial", "empty"));
                interstitial_id = preferences.getString("Pregnancy_AdmobInterstitial", "empty");

            } else {
                Log.e("No Change", "No Change");
            }
            interstitialAd = new InterstitialAd(MainActivity.this);
            interstitialAd.setAdUnitId(interstitial_id);
            adRequest = new AdRequest.Builder()
                    .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                    .build();
            // Load ads into Interstitial Ads
            interstitialAd.loadAd(adRequest);
            // onAdOpened sets the global isAdShowing flag so showInterstitialAd does not queue
            // another ad over this one; onAdClosed loads a fresh ad because an interstitial is
            // shown only once.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    AppSettings.isAdShowing = true;
                    super.onAdOpened();
                }

                public void onAdClosed() {
                    adRequest = new AdRequest.Builder()
                            .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                            .build();
                    interstitialAd.loadAd(adRequest);
                    AppSettings.isAdShowing = false;
                    super.onAdClosed();
                }
            });
        } else {
            if (preferences.getBoolean("Pregnancy_ChangeStartApp", false)) {
                Log.e("change Interstitial", "changed : " + preferences.getString("Pregnancy_StartAppId", "empty"));
                startAppId = preferences.getString("Pregnancy_StartAppId", "empty");
            } else {
                Log.e("StartApp No Change", "No Change");
            }
            startAppAd = new StartAppAd(MainActivity.this);
            // The SDK is initialised with the chosen id here, before any StartApp banner or
            // interstitial is used.
            StartAppSDK.init(MainActivity.this, startAppId, false);
        }
        // Must run after preferences is assigned, because it reads the same ad keys.
        loadBannerAds();
        datePicker = findViewById(R.id.datepicker);
        // Captured once, so "today" in the picker check stays fixed at the moment the screen was
        // created.
        final Calendar currentDate = Calendar.getInstance();
        birthDateText = findViewById(R.id.BirthDate);


        final TextView continueButton = findViewById(R.id.bnContinue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.clickCount++;
                // The save and navigation are posted before showInterstitialAd posts its own 500
                // ms runnable, so they normally run first and the ad then appears over the next
                // screen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Saves the last accepted date, because a rejected pick never reaches
                        // updateDueDate and so never changes these fields.
                        saveDate(year, monthOfYear, dayOfMonth);
                        Intent intent = new Intent(MainActivity.this, ContentActivity.class);
                        intent.putExtra("Week", week);
                        startActivity(intent);
                    }
                }, 500);
                // For example, with actionsToDisplayAds at 3 an ad is shown on the 3rd, 6th and
                // 9th action, counted across all screens that share clickCount.
                if (AppSettings.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppSettings.clickCount != 0) {
                    showInterstitialAd();
                }
            }
        });


        // The saved date is used only when the key exists and is true; otherwise the picker starts
        // at today.
        if (preferences.contains("DateSaved") & preferences.getBoolean("DateSaved", true)) {
            year = preferences.getInt("year", 0);
            monthOfYear = preferences.getInt("monthOfYear", 0);
            dayOfMonth = preferences.getInt("dayOfMonth", 0);
            Log.e("year = " + year, " month = " + monthOfYear + "  Day = " + dayOfMonth);

        } else {
            year = currentDate.get(Calendar.YEAR);
            monthOfYear = currentDate.get(Calendar.MONTH);
            dayOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);
        }
        // Sets the fields, week and due-date text from the starting date before the picker is set
        // up.
        updateDueDate(year, monthOfYear, dayOfMonth);
        birthDateText.setText("تاريخ الولادة المتوقع : " + calendar.getTime().getDate() + "/" + (calendar.getTime().getMonth() + 1) + "/" + (calendar.getTime().getYear() + 1900));
        // Sets the picker to the starting date; the listener then gets every change with a
        // zero-based month.
        datePicker.init(year, monthOfYear, dayOfMonth, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // only accept dates that are not in the future
                if ((currentDate.get(Calendar.YEAR) > year)
                        || (currentDate.get(Calendar.YEAR) == year &&
                        currentDate.get(Calendar.MONTH) > monthOfYear) || (currentDate.get(Calendar.YEAR) == year &&
                        currentDate.get(Calendar.MONTH) == monthOfYear && currentDate.get(Calendar.DATE) >= dayOfMonth)) {
                    // Accepts any date up to and including today. For example, if today is day 10
                    // of month 4, day 10 of month 4 is accepted and day 11 is rejected.
                    updateDueDate(year, monthOfYear, dayOfMonth);
                    continueButton.setEnabled(true);
                } else {
                    // On rejection the fields keep the previous accepted date, and the disabled
                    // button keeps that date from being saved.
                    birthDateText.setText("التاريخ المختار خاطئ , يرجى تعديل التاريخ");
                    continueButton.setEnabled(false);
                }
            }

        });


    }

    /**
     * commit() writes synchronously, so the values are stored before ContentActivity is started;
     * onCreate reads them back under the same keys.
     */
    public void saveDate(int year, int month, int date) {

        preferencesEditor.putBoolean("DateSaved", true);
        preferencesEditor.putInt("year", year);
        preferencesEditor.putInt("monthOfYear", month);
        preferencesEditor.putInt("dayOfMonth", date);
        preferencesEditor.commit();

    }


    /**
     * Sets calendar to the picked date and counts whole weeks to today with Joda LocalDate, so the
     * time of day plays no part and partial weeks are dropped (20 days gives 2). It then advances
     * calendar by 9 months and 7 days. For example, day 1 of January becomes day 1 of October,
     * then day 8 of October. The deprecated Date getters return a zero-based month and years since
     * 1900, which the text corrects with +1 and +1900.
     */
    public void updateDueDate(int year, int month, int date) {
        this.year = year;
        this.monthOfYear = month;
        this.dayOfMonth = date;
        calendar.set(year, month, date);
        LocalDate d1 = LocalDate.fromCalendarFields(calendar);
        LocalDate d2 = LocalDate.fromDateFields(new Date());

        Weeks weeks = Weeks.weeksBetween(d1, d2);


        week = weeks.getWeeks();
        calendar.add(Calendar.MONTH, 9);
        calendar.add(Calendar.DATE, 7);
        birthDateText.setText("تاريخ الولادة المتوقع : " + calendar.getTime().getDate() + "/" + (calendar.getTime().getMonth() + 1) + "/" + (calendar.getTime().getYear() + 1900));


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read here so the delayed share runnable can build the store link with it.
        String name = MainActivity.this.getPackageName();
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Each menu action follows the same pattern as the continue button: count the click,
            // run the action after 500 ms, and maybe show an interstitial.
            case R.id.action_rate:
                AppSettings.clickCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rateApp();
                    }
                }, 500);

                if (AppSettings.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppSettings.clickCount != 0) {

                    showInterstitialAd();
                }
                break;

            case R.id.action_more:
                AppSettings.clickCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String InfoUrl = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
                        Uri webpage = Uri.parse(InfoUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        MainActivity.this.startActivity(intent);
                    }
                }, 500);

                if (AppSettings.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppSettings.clickCount != 0) {

                    showInterstitialAd();
                }
                break;

            case R.id.action_share:
                AppSettings.clickCount++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String shareBody = "   " + "دليل المرأة الحامل :" + " https://play.google.com/store/apps/details?id=" + name;
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(share, "المشاركة مع "));
                    }
                }, 500);

                if (AppSettings.clickCount % Splash_Screen.actionsToDisplayAds == 0 && AppSettings.clickCount != 0) {

                    showInterstitialAd();
                }

                break;
            // Handled for completeness, since onCreate turns the up button off.
            case android.R.id.home:
                onBackPressed();
                break;
        }


        // The superclass result is returned even for the cases handled above.
        return super.onOptionsItemSelected(item);
    }

    public void rateApp() {

        String appPackageName = MainActivity.this.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Shows an AdMob banner when either Pregnancy_isFromAdmob or Pregnancy_isCombined is true
     * (both default to true, so AdMob is used when the keys are missing). Otherwise it uses the
     * StartApp banner already in the layout. If the AdMob banner fails to load, the StartApp panel
     * is shown instead.
     */
    private void loadBannerAds() {
        LinearLayout adsPanel = findViewById(R.id.adsPanel);
        final LinearLayout admobAdsPanel = findViewById(R.id.AdmobAdsPanel);
        final LinearLayout startAppAdsPanel = findViewById(R.id.startAppAdsPanel);
        if (preferences.getBoolean("Pregnancy_isFromAdmob", true) || preferences.getBoolean("Pregnancy_isCombined", true)) {
            String banner_id = getString(R.string.BannerAds);
            if (preferences.getBoolean("Pregnancy_ChangeAdmob", false)) {
                Log.e("change admob id", "changed : " + preferences.getString("Pregnancy_AdmobBanner", "empty"));
                banner_id = preferences.getString("Pregnancy_AdmobBanner", "empty");

            } else {
                Log.e("No Change", "No Change");
            }
            final AdView AdmobView = new AdView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            AdmobView.setLayoutParams(lp);
            AdmobView.setId(R.id.adView);
            AdmobView.setAdUnitId(banner_id);
            AdmobView.setAdSize(AdSize.SMART_BANNER);
            // Removes any earlier view with this id first, so calling this again does not stack
            // banners.
            admobAdsPanel.removeView(findViewById(R.id.adView));
            admobAdsPanel.addView(AdmobView);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                    .build();

            AdmobView.loadAd(adRequest);
            AdmobView.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    Log.e("AdmobAdsPanel", "visible");

                    admobAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("onAdFailedToLoad", "onAdFailedToLoad");
                    // On AdMob failure StartApp is initialised here, because in AdMob mode
                    // onCreate did not do it, and its panel is revealed as a fallback.
                    StartAppSDK.init(getApplicationContext(), startAppId, false);
                    admobAdsPanel.setVisibility(View.GONE);
                    adsPanel.setVisibility(View.VISIBLE);
                    startAppAdsPanel.setVisibility(View.VISIBLE);

                }

            });


        } else {
            Banner startAppBanner = findViewById(R.id.startAppBanner1);
            startAppBanner.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {

                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Hides only the StartApp panel; adsPanel keeps whatever visibility it had.
                    startAppAdsPanel.setVisibility(View.GONE);
                }

                @Override
                public void onClick(View view) {

                }
            });
        }


    }


    /**
     * Does nothing while a global ad is already showing. Otherwise it shows a loading dialog that
     * cannot be cancelled, waits 500 ms, dismisses it, and shows the interstitial from the
     * provider chosen by the same preference onCreate used. StartApp's display callbacks keep
     * isAdShowing in step.
     */
    public void showInterstitialAd() {
        if (!AppSettings.isAdShowing) {
            final Dialog loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.show();
            loadingDialog.setCancelable(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    if (preferences.getBoolean("Pregnancy_isFromAdmob", true)) {
                        interstitialAd.show();
                    } else {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                AppSettings.isAdShowing = false;
                            }

                            @Override
                            public void adDisplayed(Ad ad) {
                                AppSettings.isAdShowing = true;
                            }

                            @Override
                            public void adClicked(Ad ad) {
                            }

                            @Override
                            public void adNotDisplayed(Ad ad) {

                            }
                        });
                    }
                }
            }, 500);


        }

    }


}
