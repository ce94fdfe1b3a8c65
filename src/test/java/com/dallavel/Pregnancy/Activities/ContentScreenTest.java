/*
 * Robolectric tests of the week screen. Each test opens ContentActivity with a week extra, drains
 * the main looper so the lists lay out, and reads views back by id. The helpers find a week label
 * by position, the drawable a label was built from, and the first card of the content list. The
 * assertions pin down the position-to-week offset, the crosswise placement of mother and child
 * texts, and the empty card list for a week with no row. They also check the intents and toasts
 * the card buttons produce.
 */
package com.dallavel.Pregnancy.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavel.Pregnancy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentScreenTest {
    /**
     * Opening words of the week-10 rows, checked with startsWith so the rest of each text may
     * change.
     */
    static final String MOTHER_WEEK_10 = "قد يصبح خصرك أقل نحافة قليلاً";
    static final String CHILD_WEEK_10 = "تكتمل أعضاء الجنين الحيوية";

    ContentActivity open(int week) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class).putExtra("Week", week);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // Lets posted layout work run so that findViewByPosition and getChildAt return views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static View week(ContentActivity activity, int position) {
        RecyclerView weeks = activity.findViewById(R.id.weeksList);
        return weeks.getLayoutManager().findViewByPosition(position);
    }

    static int background(View week) {
        // Compares the resource id the background drawable came from, which is how selected,
        // current and ordinary labels differ.
        return shadowOf(week.findViewById(R.id.RLayoutComponent).getBackground()).getCreatedFromResId();
    }

    static View card(ContentActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.contentList)).getChildAt(0);
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void weekIsGreenWithItsTextsUnderTheirHeadings() {
        // Position 9 is week 10, the current week, so its label is green and the card holds the
        // week-10 texts.
        ContentActivity activity = open(9);
        assertEquals(R.drawable.normal_green, background(week(activity, 9)));
        assertEquals("الأسبوع 10", ((TextView) week(activity, 9).findViewById(R.id.monthTxt)).getText().toString());
        View card = card(activity);
        assertEquals("الجنين في هذا الإسبوع", text(card, R.id.motherCategory));
        // The mother-facing view holds the child table's text and the other way round, matching
        // the crosswise call in showWeek.
        assertTrue(text(card, R.id.motherTxt).startsWith(CHILD_WEEK_10));
        assertEquals("أنتِ في هذا الإسبوع", text(card, R.id.chiledCategory));
        assertTrue(text(card, R.id.chiledtxt).startsWith(MOTHER_WEEK_10));
    }

    @Test
    public void tappingAnotherWeekMarksItAndShowsItsTexts() {
        ContentActivity activity = open(8);
        // Opening at 8 makes the tap land on a different label. The tapped label gets the selected
        // look while the starting week stays green.
        week(activity, 9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.selected, background(week(activity, 9)));
        assertEquals(R.drawable.normal_green, background(week(activity, 8)));
        assertTrue(text(card(activity), R.id.chiledtxt).startsWith(MOTHER_WEEK_10));
    }

    @Test
    public void weekPastTheLastRowShowsNoCard() {
        // Position 45 reads row 46, which neither table has, so the adapter gets null texts and
        // reports no items.
        ContentActivity activity = open(45);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.contentList)).getAdapter().getItemCount());
    }

    @Test
    public void cardButtonsCopyAndSendTheText() {
        ContentActivity activity = open(9);
        View card = card(activity);

        card.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text must hold both week-10 texts.
        assertTrue(copied.contains(CHILD_WEEK_10) && copied.contains(MOTHER_WEEK_10));
        assertEquals("تم نسخ النص بنجاح", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(MOTHER_WEEK_10));

        card.findViewById(R.id.btn_whatsapp).performClick();
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).contains(CHILD_WEEK_10));

        card.findViewById(R.id.btn_send).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body").contains(MOTHER_WEEK_10));

        // From here on, an intent with no matching activity fails to start. This produces the
        // not-installed toast and exercises the no-app path of the SMS button.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        card.findViewById(R.id.btn_facebook).performClick();
        assertEquals("Facebook Messenger not Installed", ShadowToast.getTextOfLatestToast());
        // No messaging app: the SMS button does not crash the screen.
        card.findViewById(R.id.btn_send).performClick();
    }
}
