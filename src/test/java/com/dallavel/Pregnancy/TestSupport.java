/*
 * Gives the tests one place for the app's shared preferences, a faked device ID, offline state,
 * and the port and security code that Backend is started with. launchAndRegister and waitUntil
 * pump Robolectric's main looper while the backend answers on its own threads. silentBackend holds
 * the same port with a server that never replies, so only one of the two can run at a time.
 */
package com.dallavel.Pregnancy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.dallavel.Pregnancy.Activities.Splash_Screen;
import com.dallavel.Pregnancy.app.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the app's preferences, the network, and waiting for the backend. */
public class TestSupport {
    /** The port of the domain in stubs/resources/remote_config.properties. */
    public static final int PORT = 8765;
    public static final String DOMAIN = "http://127.0.0.1:" + PORT;
    /**
     * Backend answers {"state":false} to every call whose security_code differs from the one it
     * was started with.
     */
    public static final String SECURITY_CODE = "local-security-code";

    /**
     * Mode 0 is MODE_PRIVATE. The name is the app's own, so reads here see what the app stores.
     */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFERENCES_NAME, 0);
    }

    public static void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A device has an ANDROID_ID, which the registration sends; Robolectric's has none. */
    public static void giveDeviceId() {
        // The ID is fixed, so Backend gives the same user_id each time the device registers, with
        // a new token each time.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Launches the app from the launcher with the backend running, as a new user does: the splash
     * registers the device and opens the start screen. Returns the intent that opens it.
     */
    public static Intent launchAndRegister() throws InterruptedException {
        giveDeviceId();
        // Builds the splash directly with a bare MAIN intent, not through the launcher lookup that
        // StartApp uses.
        Robolectric.buildActivity(Splash_Screen.class, new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(() -> prefs().contains("user_token"));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, for 10 s at the most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil(condition, 10);
    }

    /** Runs the main looper until the condition holds, for the given seconds at the most. */
    public static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Checks about once every 20 ms. For 10 seconds that is 500 rounds, each running the due
        // looper tasks and then sleeping; 0 seconds skips the loop and only asserts.
        for (int i = 0; i < seconds * 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition still does not hold when time is up.
        assertTrue(condition.getAsBoolean());
    }

    /** A backend that takes every connection on the domain's port and never answers; counts them. */
    public static ServerSocket silentBackend(AtomicInteger connections) throws IOException {
        // Binds to loopback only, with a backlog of 50. It throws if the port is already taken,
        // for example by a running Backend.
        ServerSocket server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        Thread accepting = new Thread(() -> {
            // Held, so that each connection stays open until the app's request times out.
            List<Socket> taken = new ArrayList<>();
            try {
                while (true) {
                    taken.add(server.accept());
                    connections.incrementAndGet();
                }
            } catch (IOException closed) {
                // the test has closed the server
            }
        });
        // A daemon thread, so one still blocked in accept() does not keep the JVM running.
        accepting.setDaemon(true);
        accepting.start();
        return server;
    }
}
