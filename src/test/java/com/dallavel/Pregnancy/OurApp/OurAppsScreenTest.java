/*
 * Checks the screen that OurAppActivity shows. Each test builds the activity fresh through open().
 * It finds the grid as the first child of the fragment container and then asserts on the adapter,
 * the layout manager, the started intent or the ad panels. Robolectric drives the activity
 * lifecycle, and idling the main looper lets posted work finish before any assertion runs.
 */
package com.dallavel.Pregnancy.OurApp;

import static com.dallavel.Pregnancy.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dallavel.Pregnancy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OurAppsScreenTest {

    /**
     * setup() runs create, start, resume and makes the window visible. Idling the main looper for
     * one second of simulated time then runs the tasks posted or delayed up to that point, so the
     * views are settled before they are read.
     */
    OurAppActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OurAppActivity.class);
        OurAppActivity activity = Robolectric.buildActivity(OurAppActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Casts blindly: if the fragment container's first view is not a RecyclerView, this throws
     * ClassCastException.
     */
    static RecyclerView grid(OurAppActivity activity) {
        return (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragment_AppContent)).getChildAt(0);
    }

    @Test
    public void gridShowsTheListedAppsInTwoColumnsAndOpensTheirPages() {
        OurAppActivity activity = open();
        RecyclerView grid = grid(activity);
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // findViewByPosition gives null for an item that is not laid out, so this needs position 1
        // on screen after open().
        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dallavel.YourLoverName", intent.getDataString());
    }

    @Test
    @Config(qualifiers = "land")
    public void gridHasThreeColumnsInLandscape() {
        assertEquals(3, ((GridLayoutManager) grid(open()).getLayoutManager()).getSpanCount());
    }

    @Test
    public void homeArrowGoesBack() {
        OurAppActivity activity = open();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerFollowsTheAdSettings() {
        OurAppActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.AdmobAdsPanel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppAdsPanel).getVisibility());

        // commit writes at once, so the second open() reads both flags as false.
        prefs().edit().putBoolean("Pregnancy_isFromAdmob", false).putBoolean("Pregnancy_isCombined", false).commit();
        activity = open();
        assertNull(activity.findViewById(R.id.adView));
        assertEquals(View.GONE, activity.findViewById(R.id.startAppAdsPanel).getVisibility());
    }
}
