/*
 * Runs the app's start screen. It picks one of two ad networks from stored preferences, loads an
 * interstitial and a banner, fills a horizontal RecyclerView with a shuffled row of store links,
 * and opens MainActivity from the play button. When started with the FromSplash extra, it checks
 * connectivity to show a rating prompt. Once a day has passed since the last recorded check, it
 * also asks a server whether this app version is blocked, and saves the answer and the reported
 * version in SharedPreferences for showBlockDialog. A Handler reposts a Runnable that sends the
 * Firebase token to the server until it succeeds, and onDestroy removes that Runnable.
 */
package com.dallavel.Pregnancy.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dallavel.Pregnancy.OurApp.AppListAdapter;
import com.dallavel.Pregnancy.OurApp.ourAppData;
import com.dallavel.Pregnancy.R;
import com.dallavel.Pregnancy.app.AppSettings;
import com.dallavel.Pregnancy.app.BooleanCallback;
import com.dallavel.Pregnancy.app.MyApp;
import com.dallavel.Pregnancy.app.NetworkChecker;
import com.dallavel.Pregnancy.app.RatingHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends AppCompatActivity {
    /**
     * Rebuilt before each interstitial load, so it holds the request used for the latest load.
     */
    AdRequest adRequest;
    /**
     * Created only on the StartApp branch of onCreate, and showInterstitial uses it only when
     * Pregnancy_isFromAdmob is false.
     */
    private StartAppAd startAppAd;
    /**
     * Created only on the AdMob branch of onCreate, and showInterstitial uses it only when
     * Pregnancy_isFromAdmob is true.
     */
    private InterstitialAd interstitialAd;
    SharedPreferences prefs;
    /**
     * One editor is shared by every callback in this class, and each write is followed by
     * commit(), which saves to disk before returning.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Starts as the string resource and may be replaced from preferences in onCreate;
     * loadBannerAds reuses it to initialise the StartApp SDK when the AdMob banner fails.
     */
    String startAppId;
    /**
     * Order matters: prefs must be read before any ad setup, loadBannerAds or the token updates,
     * because all of them consult the same preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        prefs = getSharedPreferences(
                AppSettings.PREFERENCES_NAME, MODE_PRIVATE);
        prefsEditor = prefs.edit();
        startAppId=getString(R.string.startAppId);
        // This flag defaults to true here and in showInterstitial, so an install that has never
        // stored it uses AdMob for interstitials.
        if (prefs.getBoolean("Pregnancy_isFromAdmob", true)) {
            String FullAdsAdUnitId = (getString(R.string.FullAds));
            // A unit ID saved in preferences replaces the built-in FullAds resource only when
            // Pregnancy_ChangeAdmob has been set to true.
            if (prefs.getBoolean("Pregnancy_ChangeAdmob", false)) {

                Log.e("change Interstitial", "changed : " + prefs.getString("Pregnancy_AdmobInterstitial", "empty"));
                FullAdsAdUnitId = (prefs.getString("Pregnancy_AdmobInterstitial", "empty"));
            } else {

                Log.e("No Change", "No Change");

            }
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(FullAdsAdUnitId);
            adRequest = new AdRequest.Builder()
                    .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                    .build();
            // Loading starts at creation so that an ad can already be ready when the first
            // eligible click arrives.
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // isAdShowing is a static flag in AppSettings; showInterstitial does nothing
                    // while it is true.
                    AppSettings.isAdShowing = true;
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    // A new ad is requested as soon as one closes, so the next eligible click has
                    // one ready; the flag is cleared only after that request is made.
                    adRequest = new AdRequest.Builder()
                            .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                            .build();
                    interstitialAd.loadAd(adRequest);
                    AppSettings.isAdShowing = false;

                    super.onAdClosed();
                }
            });

        } else {
            if (prefs.getBoolean("Pregnancy_ChangeStartApp", false)) {

                Log.e("change Interstitial", "changed : " + prefs.getString("Pregnancy_StartAppId", "empty"));
                startAppId = prefs.getString("Pregnancy_StartAppId", "empty");
            } else {
                Log.e("StartApp No Change", "No Change");

            }
            // The StartApp SDK is initialised on this branch only, so on the AdMob branch
            // startAppAd stays null.
            startAppAd = new StartAppAd(this);
            StartAppSDK.init(this, startAppId, false);
        }


        TextView play = findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is static in AppSettings, so it keeps counting across recreations of
                // this activity within the same process.
                AppSettings.clickCount++;
                // MainActivity opens after 500 ms, the same delay that showInterstitial waits
                // behind its loading dialog before showing the ad.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(intent);

                    }
                }, 500);
                // Every Nth click requests an interstitial, where N is
                // Splash_Screen.actionsToDisplayAds; with N = 3, clicks 3, 6 and 9 show one and
                // the others do not.
                if ((AppSettings.clickCount % Splash_Screen.actionsToDisplayAds) == 0 && AppSettings.clickCount != 0)
                    showInterstitial();
            }
        });
        // Pool of 18 entries, each holding a logo drawable, an Arabic label and a Play Store URL,
        // from which a random four are drawn.
        ArrayList<ourAppData> ourApps = new ArrayList<ourAppData>();
        ourApps.add(new ourAppData(R.drawable.logo16, "صور وأدعية إسلامية", "https://play.google.com/store/apps/details?id=com.samplestudio.IslamicPics"));
        ourApps.add(new ourAppData(R.drawable.logo3, "4 صور كلمة واحدة", "https://play.google.com/store/apps/details?id=com.sampleteam.fourPic1wordPuzzle"));
        ourApps.add(new ourAppData(R.drawable.logo4, "زخرفة النصوص الاحترافي", "https://play.google.com/store/apps/details?id=com.samplestudio.Zakrafah"));
        ourApps.add(new ourAppData(R.drawable.logo5, "قصائد هشام الجخ", "https://play.google.com/store/apps/details?id=ps.sampleteam.HeshamPoems"));
        ourApps.add(new ourAppData(R.drawable.logo6, "انت والحمل", "https://play.google.com/store/apps/details?id=com.samplestudio.Pregnancy"));
        ourApps.add(new ourAppData(R.drawable.logo7, "حلويات 2016", "https://play.google.com/store/apps/details?id=com.samplestudio.Sweet1"));
        ourApps.add(new ourAppData(R.drawable.logo8, "لعبة : أوجد الصورة الشاذة", "https://play.google.com/store/apps/details?id=com.samplestudio.ArfourPic1OddPuzzle"));
        ourApps.add(new ourAppData(R.drawable.logo11, "لعبة : اختبار ذكريات الطفولة", "https://play.google.com/store/apps/details?id=com.sampleteam.cartonPuzzle"));
        ourApps.add(new ourAppData(R.drawable.logo17, "نصائح تهمك في الحياة", "https://play.google.com/store/apps/details?id=com.samplestudio.LifeTips"));
        ourApps.add(new ourAppData(R.drawable.logo19, "وصفات بيتزا", "https://play.google.com/store/apps/details?id=com.samplestudio.Pizza1"));
        ourApps.add(new ourAppData(R.drawable.logo20, "صور حزن وفراق", "https://play.google.com/store/apps/details?id=com.samplestudio.SadPics"));
        ourApps.add(new ourAppData(R.drawable.logo21, "أقوال وحكم بالصور", "https://play.google.com/store/apps/details?id=com.samplestudio.Sayings1"));
        ourApps.add(new ourAppData(R.drawable.logo24, "وصفات كيك", "https://play.google.com/store/apps/details?id=com.samplestudio.cakes"));
        ourApps.add(new ourAppData(R.drawable.logo28, "وصفات رجيم", "https://play.google.com/store/apps/details?id=com.samplestudio.diet"));
        ourApps.add(new ourAppData(R.drawable.logo31, "نصائح للشعر", "https://play.google.com/store/apps/details?id=com.samplestudio.LengtheningHair"));
        ourApps.add(new ourAppData(R.drawable.logo36, "كومنتات فيس بوك", "https://play.google.com/store/apps/details?id=com.samplestudio.fbComments"));
        ourApps.add(new ourAppData(R.drawable.logo29, "اكتب اسم حبيبك", "https://play.google.com/store/apps/details?id=com.samplestudio.YourLoverName"));
        ourApps.add(new ourAppData(R.drawable.logo30, "اسمك واسم حبيبتك", "https://play.google.com/store/apps/details?id=com.samplestudio.EsmkWhabibak"));
        // Shuffling before trimming means each launch keeps a different random subset of the pool.
        Collections.shuffle(ourApps);

        // Keep only the first four randomly picked apps
        for (int i = (ourApps.size() - 1); i >= 4; i--) {
            ourApps.remove(i);
        }
        // These four entries are added after the trim, so they appear on every launch.
        ourApps.add(new ourAppData(R.drawable.logo22, "نكت فرفش واضحك", "https://play.google.com/store/apps/details?id=com.samplestudio.Nokat"));
        ourApps.add(new ourAppData(R.drawable.logo15, "صور حب ورومانسية", "https://play.google.com/store/apps/details?id=com.samplestudio.ForLovers"));
        ourApps.add(new ourAppData(R.drawable.logo2, "أوجد الأختلافات الخمسة", "https://play.google.com/store/apps/details?id=com.samplestudio.finddifferences"));
        ourApps.add(new ourAppData(R.drawable.logo18, "اختبر مزاجك من بصمة اصبعك", "https://play.google.com/store/apps/details?id=com.samplestudio.moodscanner"));
        // The second shuffle mixes the four kept random entries with the four fixed ones, giving 8
        // entries in random order.
        Collections.shuffle(ourApps);
        // One entry is pinned at the front and the developer-page link at the end, so the row
        // always holds 10 items: 1 + 8 + 1.
        ourApps.add(0, new ourAppData(R.drawable.logo13, "حالات واتس اب", "https://play.google.com/store/apps/details?id=com.samplestudio.WhatsAppsPics"));
        ourApps.add(new ourAppData(R.drawable.logo38, "أخرى", "https://play.google.com/store/apps/developer?id=SampleStudio"));


        RecyclerView rv = findViewById(R.id.ourApps);
        rv.setLayoutManager(new LinearLayoutManager(StartActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // The list is shown as a single horizontal row using the item_app_row2 layout.
        rv.setAdapter(new AppListAdapter(getApplicationContext(), R.layout.item_app_row2, ourApps));


        TextView rate = findViewById(R.id.txtrate);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio"));
                startActivity(i);
            }
        });

        startTokenUpdates();
        loadBannerAds();
        // The rating prompt and the version check run only when the starting Intent carries
        // FromSplash = true.
        if (getIntent().getBooleanExtra("FromSplash", false)) {
            NetworkChecker.checkNetwork(StartActivity.this, new BooleanCallback() {
                @Override
                public void onResult(boolean status) {
                    if (status) {
                        // Prefixing "" turns a missing extra into the string "null", so equals()
                        // never throws here.
                        String startAction = "" + getIntent().getStringExtra("action");
                        if (startAction.equals("showRating")) {
                            Log.e("action2", startAction);
                            RatingHelper.show(StartActivity.this, true);
                        } else
                            RatingHelper.show(StartActivity.this, false);
                    }
                }
            });


            // Read once, before the callback runs; the default of 0 means a device that has never
            // saved a check passes the 24-hour test at once.
            final long last_check_date = prefs.getLong("last_check_date", 0);

            NetworkChecker.checkNetwork(this, new BooleanCallback() {

                @Override
                public void onResult(boolean status) {

                    if (status) {

                        Log.e("checkVersion status ", "Main : " + System.currentTimeMillis() + "  : " + last_check_date + "86400000");
                        // 86400000 ms is 24 hours: if the last saved check was at time T, a new
                        // check is scheduled only once the clock reaches T + 86400000.
                        if (System.currentTimeMillis() >= last_check_date + 86400000) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The check waits 5 seconds and runs only if a server domain
                                    // has been stored; otherwise it is skipped for this launch.
                                    if (prefs.contains("domain"))
                                        checkVersionWithServer();
                                }
                            }, 5000);
                            Log.e("checkVersion1", "checkVersion1");
                        }
                    } else {
                        // When offline it still calls showBlockDialog, which decides from the
                        // blockApp flag and the version saved by an earlier check.
                        showBlockDialog();
                    }
                }
            });
        }
    }

    /**
     * Shows an AdMob banner when either Pregnancy_isFromAdmob or Pregnancy_isCombined is true
     * (both default to true), and switches to the StartApp panel if that banner fails. Otherwise
     * it only attaches a listener to the StartApp banner from the layout. In both cases the panels
     * become visible only from listener callbacks, so nothing shows until an ad arrives.
     */
    private void loadBannerAds() {
        final LinearLayout adsPanel = findViewById(R.id.adsPanel);
        final LinearLayout AdmobAdsPanel = findViewById(R.id.AdmobAdsPanel);
        final LinearLayout startAppAdsPanel = findViewById(R.id.startAppAdsPanel);
        if (prefs.getBoolean("Pregnancy_isFromAdmob", true) || prefs.getBoolean("Pregnancy_isCombined", true)) {

            String BannerAdsAdUnitId = getString(R.string.BannerAds);
            // As in onCreate, a stored banner unit ID replaces the resource only when
            // Pregnancy_ChangeAdmob is true.
            if (prefs.getBoolean("Pregnancy_ChangeAdmob", false)) {
                Log.e("change admob id", "changed : " + prefs.getString("Pregnancy_AdmobBanner", "empty"));
                BannerAdsAdUnitId = prefs.getString("Pregnancy_AdmobBanner", "empty");
            } else {
                Log.e("No Change", "No Change");

            }
            AdView adView = new AdView(this);
            adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adView.setId(R.id.adView);
            adView.setAdUnitId(BannerAdsAdUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);
            // Any earlier AdView with the same id is removed before the new one is added, so
            // repeated calls leave a single banner in the panel.
            AdmobAdsPanel.removeView(findViewById(R.id.adView));
            AdmobAdsPanel.addView(adView);
            adView.loadAd(new AdRequest.Builder()
                    .addTestDevice("485EE8DB40B8BDE06105CF55EE656C7E")
                    .build());

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.e("AdmobAdsPanel", "visible");
                    AdmobAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.e("onAdFailedToLoad", "onAdFailedToLoad");
                    // On failure the StartApp SDK is initialised here, because the AdMob branch of
                    // onCreate never does it; its panel then takes the banner's place.
                    StartAppSDK.init(StartActivity.this.getApplicationContext(), startAppId, false);
                    AdmobAdsPanel.setVisibility(View.GONE);
                    adsPanel.setVisibility(View.VISIBLE);
                    startAppAdsPanel.setVisibility(View.VISIBLE);

                }
            });


        } else {
            Banner banner1 = findViewById(R.id.startAppBanner1);
            banner1.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    startAppAdsPanel.setVisibility(View.VISIBLE);
                    adsPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    // Only the StartApp panel is hidden, so adsPanel keeps whatever visibility it
                    // already had.
                    startAppAdsPanel.setVisibility(View.GONE);

                }


                @Override
                public void onClick(View view) {

                }
            });

        }
    }


    /**
     * Does nothing while isAdShowing is true. Otherwise it shows a transparent loading dialog that
     * cannot be cancelled, waits 500 ms, closes the dialog and shows the ad. The same preference
     * that chose which ad object onCreate created also chooses which network is shown here.
     */
    public void showInterstitial() {

        if (!AppSettings.isAdShowing) {

            final Dialog d = new Dialog(StartActivity.this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.setContentView(R.layout.dialog_loading);
            d.show();
            d.setCancelable(false);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (d != null) {
                        d.dismiss();
                    }

                    // On the AdMob path, isAdShowing is updated by the listener set in onCreate;
                    // on the StartApp path, the display listener below updates it.
                    if (prefs.getBoolean("Pregnancy_isFromAdmob", true))
                        interstitialAd.show();
                    else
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
            }, 500);

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 means holding the back key opens only one dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("هل تريد إغلاق التطبيق ؟");
            builder.setCancelable(true);

            builder.setPositiveButton("نعم",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Confirming sends the user to the home screen and then finishes this
                            // activity.
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(homeIntent);
                            finish();
                        }
                    });
            builder.setNeutralButton("تقييم التطبيق",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            rateApp();
                        }
                    });
            builder.setNegativeButton("لا",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.setTitle(getResources().getString(R.string.app_name));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                alert.setIcon(R.drawable.logo);
            alert.show();

        }
        // Returns true for every back press, so the default back handling, which would finish the
        // activity, does not run; other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    public void rateApp() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Sends a POST to the stored domain and acts only on a JSON response whose state is true. It
     * saves blockApp and the check time, clears two dontshowagain flags and calls showBlockDialog.
     * Network errors, and any exception while building the request, end without effect, so the
     * check runs again on the next launch from the splash screen.
     */
    private void checkVersionWithServer() {
        try {
            // The default "error" cannot be reached from onCreate, which calls this method only
            // after prefs.contains("domain").
            String URL = prefs.getString("domain", "error") + "/endloop/api/checkUserVersion.php";
            StringRequest jsonReq = new StringRequest(Request.Method.POST,
                    URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Result handling
                    Log.e("checkVersion", response);

                    try {

                        JSONObject json = new JSONObject(response);
                        // A version_status of 1 clears the block; any other value sets it, for
                        // example 0 or 2 both give blockApp = true.
                        if (json.getBoolean("state")) {
                            if (json.getInt("version_status") == 1)
                                prefsEditor.putBoolean("blockApp", false).commit();
                            else
                                prefsEditor.putBoolean("blockApp", true).commit();
                            // The dialog is checked right after the flag is saved, so a block
                            // takes effect during the current session.
                            showBlockDialog();
                            // The time is saved only on this path, so a failed request or a state
                            // of false leaves the 24-hour window open for the next launch.
                            prefsEditor.putLong("last_check_date", System.currentTimeMillis()).commit();
                            prefsEditor.putBoolean("dontshowagain1", false).commit();
                            prefsEditor.putBoolean("dontshowagain", false).commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                // Volley calls this when it builds the request body. Besides the POST fields, it
                // saves the installed versionName and versionCode, which showBlockDialog later
                // compares, so a block applies only to the version that was reported. If the
                // package lookup fails, "" and 0 are both sent and stored.
                @Override
                protected Map<String, String> getParams() {
                    String versionName = "";
                    int versionCode = 0;
                    try {
                        PackageInfo packageInfo = getApplicationContext()
                                .getPackageManager()
                                .getPackageInfo(getPackageName(), 0);
                        versionName = packageInfo.versionName;
                        versionCode = packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    prefsEditor.putString("versionName", versionName).commit();
                    prefsEditor.putInt("versionCode", versionCode).commit();
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("user_token", prefs.getString("user_token", "123"));
                    param.put("user_id", prefs.getString("user_id", "123"));
                    param.put("versionCode", "" + versionCode);
                    param.put("cat_id", "" + 22);
                    param.put("versionName", "" + versionName);
                    param.put("security_code", prefs.getString("security_code", "123"));
                    return param;
                }


            };

            jsonReq.setShouldCache(true);
            // Uses a fixed 15-second timeout; retry() rethrows the error, so the first failure
            // ends the request and the empty error listener receives it.
            jsonReq.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 15000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 3;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });
            // The request goes into the application-wide queue from MyApp under the tag
            // json_array_req.
            MyApp.getInstance().addToRequestQueue(jsonReq, "json_array_req");

        } catch (Exception e) {

        }
    }

    /**
     * Reads the installed version and shows the block dialog only if blockApp is set and the
     * stored versionName and versionCode both match. Example: a check made while on version code 5
     * stores 5 and blocks. After an update to 6 the codes differ, so no dialog appears until a new
     * check rewrites both values. The dialog cannot be cancelled, and its button opens the store
     * page for this package.
     */
    public void showBlockDialog() {
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (prefs.getBoolean("blockApp", false) && prefs.getString("versionName", "123").equalsIgnoreCase(versionName) && prefs.getInt("versionCode", -1) == versionCode) {
            final Dialog d = new Dialog(StartActivity.this);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.setContentView(R.layout.dialog_block_app);
            d.show();
            d.setCancelable(false);


            final Button btn_ok = d.findViewById(R.id.btn_update);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openStorePage(StartActivity.this, getPackageName());
                }
            });
        }
    }

    /**
     * Checks connectivity, then POSTs the token with the stored user credentials. On success it
     * saves fcm_token, which stops later calls to startTokenUpdatesIfMissing from starting the
     * loop. On error it removes the key from the editor. Both paths call stopTokenUpdates, so a
     * failed send is not retried until the loop is started again.
     */
    private void updateFcmToken(final String token) {
        NetworkChecker.checkNetwork(this, new BooleanCallback() {

            @Override
            public void onResult(boolean status) {

                if (status) {

                    String URL = prefs.getString("domain", "error") + "/endloop/api/update_fcm.php";
                    StringRequest jsonReq = new StringRequest(Request.Method.POST,
                            URL, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Result handling
                            Log.e("refreshToken", response);
                            prefsEditor.putString("fcm_token", token).commit();


                            stopTokenUpdates();

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            prefsEditor.remove("fcm_token");
                            stopTokenUpdates();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("user_token", prefs.getString("user_token", "123"));
                            params.put("user_id", prefs.getString("user_id", "123"));
                            params.put("fcm_token", token);
                            params.put("security_code", prefs.getString("security_code", "123"));
                            return params;
                        }
                    };


                    jsonReq.setShouldCache(true);

                    MyApp.getInstance().addToRequestQueue(jsonReq, "json_array_req");

                } else {

                    Log.e("error in refresh", "error in refresh");
                }
            }
        });
    }

    /**
     * Created with the activity on the UI thread, so tokenRefreshTask runs there.
     */
    Handler handler = new Handler();
    // Re-runs every 20 seconds until the FCM token has been sent or updates are stopped
    Runnable tokenRefreshTask = new Runnable() {
        @Override
        public void run() {
            // The task reschedules itself first, so it keeps running every 20 s until
            // stopTokenUpdates removes the pending post. That happens when the device is offline
            // and after any send; with no user_token, or no token yet, it simply tries again in 20
            // s.
            handler.postDelayed(tokenRefreshTask, 20000);

            NetworkChecker.checkNetwork(getApplicationContext(), new BooleanCallback() {
                @Override
                public void onResult(boolean status) {
                    if (status) {
                        // getToken() can return null, and prefixing "" turns that into the string
                        // "null", which the check below filters out.
                        String token = "" + FirebaseInstanceId.getInstance().getToken();
                        if (prefs.contains("user_token")) {
                            Log.e("MyToken1", "token received");
                            if (!token.equals("null")) {
                                Log.e("MyToken2", "token valid");

                                updateFcmToken(token);
                            }
                        }
                    } else {
                        stopTokenUpdates();

                    }


                }
            });


        }
    };

    void startTokenUpdatesIfMissing() {


        // The first run is called directly, not posted, so the first check happens immediately and
        // the next one 20 s later.
        if (!prefs.contains("fcm_token")) {
            Log.e("start Update FCM", "start");
            tokenRefreshTask.run();
        }
    }

    void stopTokenUpdates() {
        Log.e("Stop Update FCM", "Stop");
        try {
            // removeCallbacks drops any pending post of the task from the handler queue.
            handler.removeCallbacks(tokenRefreshTask);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {

        // Removes the pending task so it does not keep reposting itself after this activity is
        // destroyed.
        stopTokenUpdates();
        super.onDestroy();

    }

    /**
     * Public entry point that onCreate calls; it starts the loop only when no fcm_token is stored.
     */
    public void startTokenUpdates() {
        startTokenUpdatesIfMissing();
    }

    // Open Google Play Store Page
    public static void openStorePage(Context ctx, String packageName) {
        try {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));

        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));

            if (intent.resolveActivity(ctx.getPackageManager()) != null) {
                ctx.startActivity(intent);
            }
        }
    }

    // Show App Update Dialog
    public static void showUpdateDialog(final Context ctx, String packageName) {
        // Builds its text from Base64-encoded UTF-8 fragments joined with the app name and
        // packageName, and shows it in the block-app layout, which here can be cancelled. The
        // button opens the store page for a package name decoded from a fixed string, not the
        // packageName parameter.
        try {
            String message = new String(Base64.decode("2KrZhSDYp9mD2KrYtNin2YEg2KjYp9mG2YMg2KrYrdin2YjZhCDYs9ix2YLYqSDYp9mE2LPZiNix2LMg2YPZiNivINmE2YfYsNinINin2YTYqti32KjZitmCICwg2KrYrdiqINin2LPZhSA=", Base64.DEFAULT), "UTF-8");
            String packageMessage = new String(Base64.decode("2YjYp9iz2YUg2YXYudix2YEgIA==", Base64.DEFAULT), "UTF-8");
            String endMessage = new String(Base64.decode("LCDYs9mK2KrZhSDYp9mE2KrZiNin2LXZhCDZhdi5INi02LHZg9ipINmC2YjZgtmEINmE2KfYutmE2KfZgiDYrdiz2KfYqCDYp9mE2YXYt9mI2LEg2KfZhNiu2KfYtSDYqNmDINmE2KfZhtiq2YfYp9mD2YMg2K3ZgtmI2YIg2KfZhNmF2YTZg9mK2Kk=", Base64.DEFAULT), "UTF-8");

            final Dialog d = new Dialog(ctx);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            d.setContentView(R.layout.dialog_block_app);
            d.show();
            d.setCancelable(true);


            final TextView txt = d.findViewById(R.id.update_txt);
            final Button btn_update = d.findViewById(R.id.btn_update);
            String tempStr = new String(Base64.decode("2YTYqtit2YXZitmEINin2YTZhtiz2K7YqSDYp9mE2KPYtdmE2YrYqSDZhdmGINin2YTYqti32KjZitmC", Base64.DEFAULT), "UTF-8");
            btn_update.setText(tempStr);
            txt.setText(message + " " + ctx.getResources().getString(R.string.app_name) + " " + packageMessage + " " + packageName + " " + endMessage);

            btn_update.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        String packageName = new String(Base64.decode("Y29tLmVuZGxvb3AuUHJlZ25hbmN5", Base64.DEFAULT), "UTF-8");
                        openStorePage(ctx, packageName);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
