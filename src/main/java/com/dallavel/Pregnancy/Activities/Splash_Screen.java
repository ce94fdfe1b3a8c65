/*
 * Shows a spinning image for two seconds while it prepares shared preferences, then opens
 * StartActivity and finishes. On first run it seeds a default domain and security code, then loads
 * the ad frequency. It fetches Firebase Remote Config and writes the ad provider flags and ids
 * that MainActivity reads, but only when the fetch completes, so screens that read the preferences
 * earlier see the older values. It also starts a repeating registration task that posts device
 * details to the stored domain until a user_id is saved. The static actionsToDisplayAds is the ad
 * frequency that other activities combine with AppSettings.clickCount.
 */
package com.dallavel.Pregnancy.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.dallavel.Pregnancy.R;
import com.dallavel.Pregnancy.app.AppSettings;
import com.dallavel.Pregnancy.app.BooleanCallback;
import com.dallavel.Pregnancy.app.MyApp;
import com.dallavel.Pregnancy.app.NetworkChecker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash_Screen extends AppCompatActivity {
    /**
     * Static and shared with MainActivity; it is replaced from preferences in onCreate and again
     * from remote config.
     */
    public static int actionsToDisplayAds = 3;
    /**
     * Always set to twice actionsToDisplayAds, for example 3 gives 6.
     */
    public static int readedActionsToDisplayAds = 6;


    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;


    long cacheExpiration;
    private FirebaseRemoteConfig remoteConfig;
    Handler handler = new Handler();
    /**
     * Reschedules itself for 10 s later before checking the network, so stopLoginTask's
     * removeCallbacks cancels the pending repeat. When online it registers only if no user_id is
     * stored yet and a domain exists. When offline it stops the loop.
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(loginRunnable, 10000);
            NetworkChecker.checkNetwork(Splash_Screen.this, new BooleanCallback() {
                @Override
                public void onResult(boolean isConnected) {
                    if (isConnected) {

                        if (!preferences.contains("user_id") & preferences.contains("domain")) {
                            loginUser();
                        }
                    } else {
                        stopLoginTask();
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash__screen);
        ImageView loadingImage = findViewById(R.id.loading_Image);
        loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.forwardrotate));

        preferences = getSharedPreferences(AppSettings.PREFERENCES_NAME, MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Seeds defaults only when no domain has been stored, either from an earlier seed or from
        // a remote fetch.
        if (!preferences.contains("domain")) {
            Log.e("Check domain  : ", "DD : " + preferences.getString("domain", ""));
            storeDefaultConfig(Splash_Screen.this);
            Log.e("Check domain2  : ", "" + preferences.getString("domain", ""));
        }
        // Uses the count stored by an earlier fetch (for example 4 gives 8 for the read count)
        // until this launch's fetch replaces it.
        actionsToDisplayAds = preferences.getInt("NumberOfActionsToDisplayAds", 3);
        readedActionsToDisplayAds = actionsToDisplayAds + actionsToDisplayAds;
        fetchRemoteConfig();


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // onPause finishes this activity, so if the user leaves within the two seconds,
                // StartActivity is not opened.
                if (isFinishing())
                    return;
                Intent intent = new Intent(getApplicationContext(), StartActivity.class);
                intent.putExtra("FromSplash", true);
                // The launching intent's action is sent as a string; a null action becomes "null".
                intent.putExtra("action", "" + getIntent().getAction());
                startActivity(intent);
                finish();
            }
        }, 2000);


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash screen out of the back stack.
        finish();
    }


    private void fetchRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();

        remoteConfig.setConfigSettings(configSettings);

        // Developer mode is turned off just above, so the check below leaves this at 86400 seconds
        // and fetches within a day return cached values.
        cacheExpiration = 24 * 60 * 60; // 24 hours in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that
        // each fetch goes to the server.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On success the fetched values are activated and domain and security_code
                        // are stored before the ad settings are read.
                        if (task.isSuccessful()) {
                            Log.e("Remote", "Firebase Remote config Fetch Succeeded : cacheExpiration" + cacheExpiration);
                            remoteConfig.activateFetched();
                            String domain = remoteConfig.getString("domain");
                            String security_code = remoteConfig.getString("security_code");
                            preferencesEditor.putString("domain", domain).commit();
                            preferencesEditor.putString("security_code", security_code).commit();
                            remoteConfig.activateFetched();
                            String startApp_id = getString(R.string.startAppId);
                            Boolean isFromAdmob = false;
                            Boolean isCombined = false;
                            Boolean changeAdmob = false;
                            Boolean changeStartApp = false;

                            String adUnitId = "";
                            String interAdUnitId = "";
                            String isFromAdmobValue = remoteConfig.getString("Pregnancy_isFromAdmob");
                            // Parsed as an integer; the read count is again kept at double this
                            // value.
                            actionsToDisplayAds = Integer.parseInt(remoteConfig.getString("Pregnancy_ActionsDisplayAds"));
                            readedActionsToDisplayAds = actionsToDisplayAds + actionsToDisplayAds;

                            // Stores at most one of the two flags as true, using a substring test
                            // for "true". When both are false, MainActivity uses StartApp for the
                            // interstitial and the banner.
                            if (isFromAdmobValue.contains("true")) {
                                isFromAdmob = true;
                                isCombined = false;
                            } else {
                                if (remoteConfig.getString("Pregnancy_isCombined").contains("true")) {
                                    isCombined = true;
                                    isFromAdmob = false;
                                } else {
                                    isCombined = false;
                                    isFromAdmob = false;
                                }
                            }
                            String changeAdmobValue = remoteConfig.getString("Pregnancy_ChangeAdmob");
                            String changeStartAppValue = remoteConfig.getString("Pregnancy_ChangeStartApp");
                            // Custom ids are stored only when the change flag is "true". When it
                            // is false, any older stored ids stay, but the false flag makes
                            // MainActivity use its resource ids.
                            if (changeAdmobValue.contains("true")) {
                                adUnitId = remoteConfig.getString("Pregnancy_AdmobBanner");
                                interAdUnitId = remoteConfig.getString("Pregnancy_AdmobInterstitial");
                                preferencesEditor.putString("Pregnancy_AdmobBanner", adUnitId).commit();
                                preferencesEditor.putString("Pregnancy_AdmobInterstitial", interAdUnitId).commit();
                                changeAdmob = true;
                            } else
                                changeAdmob = false;

                            if (changeStartAppValue.contains("true")) {
                                String startAppId = remoteConfig.getString("Pregnancy_StartAppId");
                                preferencesEditor.putString("Pregnancy_StartAppId", startAppId).commit();
                                startApp_id = startAppId;
                                changeStartApp = true;
                            } else
                                changeStartApp = false;

                            preferencesEditor.putBoolean("Pregnancy_isCombined", isCombined).commit();
                            preferencesEditor.putBoolean("Pregnancy_isFromAdmob", isFromAdmob).commit();
                            Log.e("ActionsToDisplayAds", actionsToDisplayAds + "");
                            Log.e("ReadedToDisplayAds", readedActionsToDisplayAds + "");
                            Log.e("isFromAdmob", isFromAdmob + "");
                            Log.e("isCombined", isCombined + "");
                            Log.e("ChangeAdmob", changeAdmob + "");
                            Log.e("ChangeStartApp", changeStartApp + "");
                            Log.e("AdmobBanner", adUnitId + "");
                            Log.e("AdmobInterstitial", interAdUnitId + "");
                            Log.e("StartAppId", startApp_id + "");

                            // Persisted so the next launch's onCreate starts from these counts.
                            preferencesEditor.putInt("NumberOfActionsToDisplayAds", actionsToDisplayAds).commit();
                            preferencesEditor.putInt("NumberOfReadedActionsToDisplayAds", readedActionsToDisplayAds).commit();

                            preferencesEditor.putBoolean("Pregnancy_ChangeAdmob", changeAdmob).commit();
                            preferencesEditor.putBoolean("Pregnancy_ChangeStartApp", changeStartApp).commit();

                        } else {
                            Log.e("Remote", "Firebase Remote config Fetch failed");
                        }

                    }
                });

        // Starts without waiting for the fetch, so registration may use the seeded domain and
        // security code.
        startLoginTask();

    }
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Sends a form POST. A response whose state is true carries a user_profile array, and the
     * first entry's user_id and user_token are stored, which stops the loop. When state is false
     * nothing is stored and the loop tries again after 10 s. A parse exception or a network error
     * stops the loop.
     */
    public void loginUser() {

        // The "error" fallback is not reached from loginRunnable, which checks that a domain
        // exists first.
        String url = preferences.getString("domain", "error") + "/example/api/addUser.php";
        Log.e("domain login : ", "" + url);


        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("login", url);
                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean state = jObj.getBoolean("state");
                    if (state) {
                        JSONArray jsonArray = jObj.getJSONArray("user_profile");

                        String userID_new = jsonArray.getJSONObject(0).getString("user_id");
                        String userToken_new = jsonArray.getJSONObject(0).getString("user_token");

                        preferencesEditor.putString("user_id", userID_new).commit();
                        preferencesEditor.putString("user_token", userToken_new).commit();
                        stopLoginTask();

                    }


                } catch (Exception e) {
                    stopLoginTask();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("login", "Error: " + error.getMessage());
                error.printStackTrace();
                stopLoginTask();

            }
        }

        ) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                final String token = FirebaseInstanceId.getInstance().getToken() + "";
                int VersionCode = 0;
                String Package_Name = "";
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), /*flags=*/0);
                    VersionCode = info.versionCode;
                    Package_Name = info.packageName;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                params.put("device_id", Splash_Screen.getAndroidId(Splash_Screen.this));
                params.put("App_id", "YOUR_APP_ID");
                params.put("fcm_token", token);
                params.put("security_code", preferences.getString("security_code", "123"));
                params.put("PackageName", "" + Package_Name);
                params.put("versionCode", "" + VersionCode);
                return params;
            }
        };

        jsonObjReq.setShouldCache(true);

        // The timeout is 10 s, and retry rethrows at once, so a failed attempt goes straight to
        // the error listener even though the retry count reports 3.
        jsonObjReq.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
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


        // Sent through the app-wide request queue under this tag.
        MyApp.getInstance().addToRequestQueue(jsonObjReq,
                "json_array_req");
    }

    /**
     * Runs the first check at once on the calling thread, and only when no user_id is stored.
     */
    void startLoginTask() {
        if (!preferences.contains("user_id"))
            loginRunnable.run();
    }

    void stopLoginTask() {
        Log.e("Stop Login", "Stop");

        // Only cancels the pending repeat; a check or request already running still completes.
        handler.removeCallbacks(loginRunnable);
    }

    /**
     * Takes the second dot-separated part of the package name (for "a.b.c" it takes "b") and
     * Base64-encodes it twice. Only if the result contains the built-in marker does it decode the
     * built-in values and store domain and security_code. With fewer than two dots, such as "a.b",
     * substring gets -1 as its end, and the resulting exception is caught, so nothing is stored.
     */
    public void storeDefaultConfig(Context mContext) {
        String name = mContext.getPackageName();
        try {
            name = name.substring(name.indexOf(".") + 1, name.indexOf(".", name.indexOf(".") + 1));
            String base64 = Base64.encodeToString(name.getBytes("UTF-8"), 0);
            base64 = Base64.encodeToString(base64.getBytes("UTF-8"), 0);
            if (base64.contains("Wlc1a2JHOXZjQT09")) {
                String firstDomain = "YUhSMGNEb3ZMM052YUdGRGIyUmxMbmRsWW5OcGRHVT0=";
                // The domain value is Base64-decoded twice before it is stored.
                firstDomain = new String(Base64.decode(firstDomain, 0), "UTF-8");
                String text = new String(Base64.decode(firstDomain, 0), "UTF-8");
                Log.e(" text1 : ", text);
                preferencesEditor.putString("domain", text).commit();

                String firstSecurityCode = "MllmWXNOaW5JTmluMllUWXF0aTMyS2paaXRtQ0lObUUyTFhZcDltRTJLMGcyWUhZc2RtSzJZSWdlR3h2YjIxQmNIQno=";
                firstSecurityCode = new String(Base64.decode(firstSecurityCode, 0), "UTF-8");
                String text2 = new String(Base64.decode(firstSecurityCode, 0), "UTF-8");
                preferencesEditor.putString("security_code", firstSecurityCode).commit();
                Log.e("Done ", text);

            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }
}
