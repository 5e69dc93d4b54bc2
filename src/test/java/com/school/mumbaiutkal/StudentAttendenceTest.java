/*
 * Each test seeds the SqlServerStandIn server or goes offline, builds the activity and idles the
 * main looper before reading what it shows. Rows are read from the lists' laid-out children, so
 * the looper must have run the screen's posted work before any row exists.
 */
package com.school.mumbaiutkal;

import static com.school.mumbaiutkal.SchoolData.days;
import static com.school.mumbaiutkal.SchoolData.offline;
import static com.school.mumbaiutkal.SchoolData.otherSessions;
import static com.school.mumbaiutkal.SchoolData.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.school.mumbaiutkal.stubs.SqlServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StudentAttendenceTest {

    @Test
    public void showsEachMonthBesideItsLabelAndTheYearsTotals() throws Exception {
        // The year selected is the newest of the student's admissions; the older year's days don't count.
        try (SqlServerStandIn server = AppStart.server(
                "insert into tbladmissionfeemaster values ('S1','2024-25','4A'),('S1','2025-26','5A');\n"
                        + days("S1", "2025-26", "June", "2025-06-", "PPPPPPPPPPPPPPPPPPAAAA")
                        + days("S1", "2025-26", "December", "2025-12-", "ppA")
                        + days("S1", "2024-25", "July", "2024-07-", "PPAAA")
                        + days("S2", "2025-26", "July", "2025-07-", "PPP"))) {
            // June holds 18 P and 4 A, and December's "ppA" counts its lower-case p days as
            // present. S1's July days are in 2024-25 and S2's belong to another student, so July
            // stays all zero.
            AppStart.saveCode("S1");
            StudentAttendence activity = Robolectric.buildActivity(StudentAttendence.class).setup().get();
            // The loading dialog is up right after setup and must be gone once 500 ms of posted
            // main-thread work has run.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertFalse(loading.isShowing());
            ListView months = activity.findViewById(R.id.list);
            // Eleven rows, one for each month from June to April; index 6 is December.
            assertEquals(11, months.getChildCount());
            assertRow(months.getChildAt(0), "22", "4", "18", "82", "%");
            assertRow(months.getChildAt(1), "0", "0", "0", "0", "%");
            // December: 3 days, 1 A, 2 present, 67%.
            assertRow(months.getChildAt(6), "3", "1", "2", "67", "%");
            // Each month's row stands beside its label, June to April.
            assertEquals(activity.findViewById(R.id.dec).getTop(), months.getChildAt(6).getTop());
            assertEquals(activity.findViewById(R.id.arp).getTop(), months.getChildAt(10).getTop());
            ListView totals = activity.findViewById(R.id.list4);
            assertEquals(1, totals.getChildCount());
            // Year totals: 25 days, 20 present, 5 absent, 80%. The 2024-25 July days and S2's days
            // are not counted.
            assertRow(totals.getChildAt(0), "25", "20", "5", "80", "%");
            // The screen keeps none of its connections open.
            assertEquals(0, otherSessions());
        }
    }

    @Test
    public void theUpArrowClosesTheScreen() throws Exception {
        offline();
        StudentAttendence activity = Robolectric.buildActivity(StudentAttendence.class).setup().get();

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineHidesTheContentAndRetryStartsTheScreenAgain() throws Exception {
        offline();
        StudentAttendence activity = Robolectric.buildActivity(StudentAttendence.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // With the port refusing connections, the screen hides its scroll content and id1 and
        // shows a No Internet Connection view. That view's RETRY finishes this activity and starts
        // a new one.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scroll).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.id1).getVisibility());
        View root = activity.getWindow().getDecorView();
        assertTrue(withText(root, "No Internet Connection") != null);
        withText(root, "RETRY").performClick();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentAttendence.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Compares each cell's text with the expected strings in order; cells beyond the given strings
     * are not checked.
     */
    private static void assertRow(View row, String... texts) {
        ViewGroup cells = (ViewGroup) row;
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], ((TextView) cells.getChildAt(i)).getText().toString());
        }
    }
}
