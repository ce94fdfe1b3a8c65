/*
 * Robolectric tests of the date screen (MainActivity). A date set on its picker updates the
 * due-date line and the continue button. Continue stores the date and starts ContentActivity with
 * the computed week, and the menu items start store and share intents. setUp resets the static
 * click counter and ads threshold so that each test starts from the same count.
 */
package com.dallavel.Pregnancy.Activities;

import static com.dallavel.Pregnancy.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dallavel.Pregnancy.R;
import com.dallavel.Pregnancy.app.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class DateScreenTest {

    @Before
    public void setUp() {
        AppSettings.clickCount = 0;
        Splash_Screen.actionsToDisplayAds = 3;
    }

    MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void pick(MainActivity activity, LocalDate date) {
        DatePicker picker = activity.findViewById(R.id.datepicker);
        // DatePicker months are 0-based while LocalDate months are 1-based, hence the minus one.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedDateGivesDueDateAndFutureDateIsRefused() {
        MainActivity activity = open();
        View continueButton = activity.findViewById(R.id.bnContinue);
        LocalDate period = LocalDate.now().minusWeeks(10);
        pick(activity, period);
        // The due date is nine months and seven days after the period start. For a start on 1
        // March: plus nine months gives 1 December, plus seven days gives 8 December.
        LocalDate due = period.plusMonths(9).plusDays(7);
        assertEquals("تاريخ الولادة المتوقع : " + due.getDayOfMonth() + "/" + due.getMonthValue() + "/" + due.getYear(),
                text(activity, R.id.BirthDate));

        // A date after today is refused and disables continue. Picking a valid date again
        // re-enables it.
        pick(activity, LocalDate.now().plusDays(1));
        assertEquals("التاريخ المختار خاطئ , يرجى تعديل التاريخ", text(activity, R.id.BirthDate));
        assertFalse(continueButton.isEnabled());

        pick(activity, period);
        assertTrue(continueButton.isEnabled());
        // The banner: AdMob fails here, so the StartApp panel takes its place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startAppAdsPanel).getVisibility());
    }

    @Test
    public void continueSavesDateAndOpensTheWeek() {
        MainActivity activity = open();
        // Twelve weeks and three days back gives a week extra of 12: only whole weeks count and
        // the days are dropped.
        LocalDate period = LocalDate.now().minusWeeks(12).minusDays(3);
        pick(activity, period);
        activity.findViewById(R.id.bnContinue).performClick();
        // Advances the clock half a second so a delayed start has run before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent week = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), week.getComponent().getClassName());
        assertEquals(12, week.getIntExtra("Week", -1));
        assertTrue(prefs().getBoolean("DateSaved", false));

        // A fresh screen reads the stored date back into the picker.
        DatePicker picker = open().findViewById(R.id.datepicker);
        assertEquals(period, LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
    }

    @Test
    public void menuItemsStartTheirIntents() {
        MainActivity activity = open();
        // Each menu click is followed by half a second of clock for the same delayed start.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("market://details?id=com.dallavel.Pregnancy", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_more);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.action_share);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.dallavel.Pregnancy"));
    }
}
