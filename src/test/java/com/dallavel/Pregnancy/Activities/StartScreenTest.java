/*
 * Robolectric tests of the start screen (StartActivity). They cover play taps, the other-apps
 * strip, links, the exit and rating dialogs, the server version check, push-token upload and the
 * banner fallback. setUp resets the static click counter, ad flag and ads threshold so that the
 * every-third-tap rule counts from zero in each test. Started intents are read from the
 * application shadow and dialogs from the latest-dialog shadows. Network outcomes are awaited with
 * waitUntil because replies arrive off the main thread. tearDown stops any backend so the next
 * test can bind the same port.
 */
package com.dallavel.Pregnancy.Activities;

import static com.dallavel.Pregnancy.TestSupport.prefs;
import static com.dallavel.Pregnancy.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dallavel.Pregnancy.R;
import com.dallavel.Pregnancy.TestSupport;
import com.dallavel.Pregnancy.app.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    HttpServer server;

    @Before
    public void setUp() {
        AppSettings.clickCount = 0;
        AppSettings.isAdShowing = false;
        Splash_Screen.actionsToDisplayAds = 3;
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    StartActivity open(Intent intent) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // Idling after setup lets posted work such as dialogs and list layout run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    StartActivity openFromSplash(String action) {
        return open(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra("FromSplash", true).putExtra("action", action));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Recognises a showing dialog by its btn_update view. The block and update dialogs both carry
     * it, so this only separates them from other dialogs.
     */
    static boolean isBlockDialog(Dialog dialog) {
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_update) != null;
    }

    @Test
    public void playOpensDateScreenAndEveryThirdTapShowsLoadingDialog() {
        StartActivity activity = open(new Intent());
        View play = activity.findViewById(R.id.play);
        // First tap: clickCount is 1 of a threshold of 3, so the date screen starts after the
        // short delay.
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The second tap shows no dialog. The third reaches the threshold of 3 and shows a loading
        // dialog that closes within half a second.
        play.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        play.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ourAppsStripHoldsTenAppsAndOpensTheirPages() {
        StartActivity activity = open(new Intent());
        RecyclerView strip = activity.findViewById(R.id.ourApps);
        RecyclerView.Adapter adapter = strip.getAdapter();
        assertEquals(10, adapter.getItemCount());
        // Position 9 is bound by hand because the last entry is off-screen and has no laid-out
        // view.
        RecyclerView.ViewHolder last = adapter.onCreateViewHolder(strip, 0);
        adapter.onBindViewHolder(last, 9);
        assertEquals("أخرى", ((TextView) last.itemView.findViewById(R.id.app_name)).getText().toString());

        View first = strip.getLayoutManager().findViewByPosition(0);
        assertEquals("حالات واتس اب", ((TextView) first.findViewById(R.id.app_name)).getText().toString());
        // Tapping an entry starts a view intent for its store address.
        first.performClick();
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.samplestudio.WhatsAppsPics", intent.getDataString());
    }

    @Test
    public void developerLinkOpensDeveloperPage() {
        StartActivity activity = open(new Intent());
        activity.findViewById(R.id.txtrate).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=SampleStudio", nextStarted().getDataString());
    }

    @Test
    public void exitDialogButtons() {
        StartActivity activity = open(new Intent());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Back opens the exit dialog. Negative only dismisses it, neutral opens the store page,
        // and positive sends the user home and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=com.dallavel.Pregnancy", nextStarted().getDataString());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent home = nextStarted();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingPromptIsNotShownAgainAfterDontAskAgain() {
        // The showRating action uses dontshowagain1. After opting out, that prompt stays hidden
        // while the ordinary prompt under dontshowagain still appears.
        openFromSplash("showRating");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        click(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("dontshowagain1", false));

        // Clearing the shadow means a null latest dialog proves that nothing new was shown.
        ShadowAlertDialog.reset();
        openFromSplash("showRating");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The ordinary prompt keeps its own choice.
        openFromSplash(Intent.ACTION_MAIN);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.dallavel.Pregnancy", nextStarted().getDataString());
    }

    @Test
    public void versionCheckBlocksAnOldVersion() throws Exception {
        // Against this backend setup the check blocks the app. A non-cancelable block dialog
        // appears, blockApp is stored true, and dontshowagain is written false.
        server = Backend.start(TestSupport.PORT, TestSupport.SECURITY_CODE, 2);
        StartActivity activity = open(TestSupport.launchAndRegister());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> isBlockDialog(ShadowDialog.getLatestDialog()));
        Dialog block = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(block).isCancelable());
        assertTrue(prefs().getBoolean("blockApp", false));
        assertFalse(prefs().getBoolean("dontshowagain", true));
        block.findViewById(R.id.btn_update).performClick();
        assertEquals("market://details?id=com.dallavel.Pregnancy", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void versionCheckLetsACurrentVersionThroughOnceADay() throws Exception {
        server = Backend.start(TestSupport.PORT, TestSupport.SECURITY_CODE, 1);
        Intent fromSplash = TestSupport.launchAndRegister();
        open(fromSplash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // last_check_date is written when a check completes. A second open the same day leaves it
        // unchanged, showing that no new check ran.
        waitUntil(() -> prefs().contains("last_check_date"));
        assertFalse(prefs().getBoolean("blockApp", true));
        assertFalse(isBlockDialog(ShadowDialog.getLatestDialog()));

        long checked = prefs().getLong("last_check_date", 0);
        open(fromSplash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(checked, prefs().getLong("last_check_date", 0));
    }

    @Test
    public void timedOutVersionCheckIsNotRetried() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        try (ServerSocket silent = TestSupport.silentBackend(connections)) {
            // Only the domain is stored, which points the check at the silent socket.
            prefs().edit().putString("domain", TestSupport.DOMAIN).commit();
            openFromSplash(Intent.ACTION_MAIN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitUntil(() -> connections.get() == 1);
            // The request times out after 15 s; no second attempt follows.
            Thread.sleep(17000);
            assertEquals(1, connections.get());
        }
    }

    @Test
    public void offlineShowsTheStoredVerdict() {
        // A stored block verdict with its version fields is shown offline, with no request made.
        prefs().edit().putBoolean("blockApp", true).putString("versionName", "1.0").putInt("versionCode", 1).commit();
        TestSupport.setOffline();
        openFromSplash(Intent.ACTION_MAIN);
        assertTrue(isBlockDialog(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void pushTokenIsUploadedOnceRegistered() throws Exception {
        server = Backend.start(TestSupport.PORT, TestSupport.SECURITY_CODE, 1);
        Intent intent = TestSupport.launchAndRegister();
        StartActivity activity = open(intent);
        // fcm_token appears in preferences, and the refresh task no longer waits on the handler.
        waitUntil(() -> prefs().contains("fcm_token"));
        assertFalse(activity.handler.hasCallbacks(activity.tokenRefreshTask));
    }

    @Test
    public void updateDialogOpensStore() {
        StartActivity activity = open(new Intent());
        // Called directly with a package name, the dialog is cancelable, mentions both the app
        // name and the package, and its button opens a store details page.
        StartActivity.showUpdateDialog(activity, "com.example.app");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        String message = ((TextView) dialog.findViewById(R.id.update_txt)).getText().toString();
        assertTrue(message.contains(activity.getString(R.string.app_name)));
        assertTrue(message.contains("com.example.app"));
        dialog.findViewById(R.id.btn_update).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
    }

    @Test
    public void admobFailureShowsStartAppBanner() {
        // AdMob fails under Robolectric, so its panel is gone while the StartApp panel and the
        // surrounding ads panel are visible.
        StartActivity activity = open(new Intent());
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(View.GONE, activity.findViewById(R.id.AdmobAdsPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppAdsPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adsPanel).getVisibility());
    }
}
