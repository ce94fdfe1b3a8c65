/*
 * Robolectric tests of the splash launch. The splash stores settings and then starts
 * StartActivity; on an unregistered device it also runs a repeating login task on its handler.
 * setUp gives the device an id, and tearDown stops any server a test started. Each registration
 * test checks whether the login runnable is still queued, which shows whether the loop stopped,
 * and which user keys reached preferences. The cases are a working server, a wrong security code,
 * a socket that never answers, no server at all, and no network.
 */
package com.dallavel.Pregnancy.Activities;

import static com.dallavel.Pregnancy.TestSupport.prefs;
import static com.dallavel.Pregnancy.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dallavel.Pregnancy.R;
import com.dallavel.Pregnancy.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    HttpServer server;

    @Before
    public void setUp() {
        TestSupport.giveDeviceId();
    }

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    ActivityController<Splash_Screen> launch() {
        // ACTION_MAIN mimics a launcher start. The splash passes this action on in the extra that
        // StartActivity reads.
        return Robolectric.buildActivity(Splash_Screen.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    @Test
    public void launchStoresSettingsAndOpensStartScreen() {
        // The loading image is already animating before any time passes.
        assertNotNull(launch().get().findViewById(R.id.loading_Image).getAnimation());
        // Two seconds of clock cover the splash delay before StartActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("FromSplash", false));
        assertEquals(Intent.ACTION_MAIN, next.getStringExtra("action"));
        assertEquals(TestSupport.DOMAIN, prefs().getString("domain", null));
        assertEquals(TestSupport.SECURITY_CODE, prefs().getString("security_code", null));
        // The ads threshold and ad-source flags are stored on launch even though this test starts
        // no backend.
        assertEquals(3, prefs().getInt("NumberOfActionsToDisplayAds", 0));
        assertTrue(prefs().getBoolean("Pregnancy_isFromAdmob", false));
        assertFalse(prefs().getBoolean("Pregnancy_ChangeAdmob", true));
    }

    @Test
    public void registrationStoresUserAndStopsLoop() throws Exception {
        server = Backend.start(TestSupport.PORT, TestSupport.SECURITY_CODE, 1);
        Splash_Screen splash = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The reply arrives on a network thread, so waitUntil polls instead of idling once.
        waitUntil(() -> prefs().contains("user_token"));
        assertEquals("1", prefs().getString("user_id", null));
        // Once the user is stored, no login runnable stays queued.
        assertFalse(splash.handler.hasCallbacks(splash.loginRunnable));
        // The next launch of a registered device runs no login loop.
        Splash_Screen next = launch().get();
        assertFalse(next.handler.hasCallbacks(next.loginRunnable));
    }

    @Test
    public void timedOutRegistrationIsNotRetried() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        try (ServerSocket silent = TestSupport.silentBackend(connections)) {
            Splash_Screen splash = launch().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // The socket accepts but never answers, so exactly one connection means the request
            // was sent once.
            waitUntil(() -> connections.get() == 1);
            // The request times out after 10 s; the loop stops on the error.
            waitUntil(() -> !splash.handler.hasCallbacks(splash.loginRunnable), 15);
            // Still one connection after the timeout shows that the error ended the loop without a
            // retry.
            assertEquals(1, connections.get());
        }
    }

    @Test
    public void refusedRegistrationStoresNothing() throws Exception {
        // A backend expecting another code refuses the request, so no user keys are written.
        server = Backend.start(TestSupport.PORT, "another-code", 1);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Sleeping and then idling lets any late reply reach the main thread before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().contains("user_id"));
        assertFalse(prefs().contains("user_token"));
    }

    @Test
    public void unreachableBackendStoresNothingAndStopsLoop() throws Exception {
        // No server listens on the port, so the request fails and the loop has to stop.
        Splash_Screen splash = launch().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(() -> !splash.handler.hasCallbacks(splash.loginRunnable));
        assertFalse(prefs().contains("user_id"));
    }

    @Test
    public void offlineSendsNothingAndStopsLoop() throws Exception {
        // With the network marked down, the login runnable is never queued and no request is sent,
        // even though a working backend is running.
        TestSupport.setOffline();
        server = Backend.start(TestSupport.PORT, TestSupport.SECURITY_CODE, 1);
        Splash_Screen splash = launch().get();
        assertFalse(splash.handler.hasCallbacks(splash.loginRunnable));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().contains("user_id"));
    }
}
