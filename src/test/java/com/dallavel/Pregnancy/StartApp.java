/*
 * Prints what a fresh launch shows. It starts Backend on TestSupport's port, then resolves and
 * builds the launcher activity and runs the looper until the app has stored a user_id. After that
 * it builds whichever activity was started next and walks its views, and any dialog still showing,
 * through print. The server is stopped in the finally block, so a failed step does not leave the
 * port bound.
 */
package com.dallavel.Pregnancy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

/**
 * Starts the app as the launcher does, under Robolectric (which stands for Android here), with
 * the backend replacement running: follows the splash into the start screen and prints what that
 * screen shows. Not one of the tests; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // With a lowest version code of 1, checkUserVersion answers version_status 1 for any
        // versionCode of 1 or more.
        HttpServer server = Backend.start(TestSupport.PORT, TestSupport.SECURITY_CODE, 1);
        try {
            Application app = RuntimeEnvironment.getApplication();
            TestSupport.giveDeviceId();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Gives null when no activity declares the launcher category, and the next line then
            // throws NullPointerException.
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            System.out.println("Launcher activity: " + launcher.activityInfo.name);
            Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            TestSupport.waitUntil(() -> TestSupport.prefs().contains("user_id"));
            System.out.println("Registered with the backend as user " + TestSupport.prefs().getString("user_id", ""));

            // Takes the first intent recorded by any start since launch. It is null if nothing was
            // started, which fails on the next line.
            Intent next = shadowOf(app).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            // The latest dialog may belong to an earlier activity, so it is printed only while it
            // is still showing.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("Dialog:");
                print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Walks the views depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree, and every TextView with text, Buttons included, prints on its own line.
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
