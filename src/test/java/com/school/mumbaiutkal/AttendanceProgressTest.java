/*
 * Each test checks the progress screen end to end. One opens it from the attendance screen's
 * Report item with a year of attendance on the SqlServerStandIn server; the other opens it
 * directly while offline, where it must show zero.
 */
package com.school.mumbaiutkal;

import static com.school.mumbaiutkal.SchoolData.days;
import static com.school.mumbaiutkal.SchoolData.offline;
import static com.school.mumbaiutkal.SchoolData.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.school.mumbaiutkal.stubs.SqlServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendanceProgressTest {

    @Test
    public void theReportOpensTheYearsProgress() throws Exception {
        // S1's newest admission year holds 23 days, 19 of them P (10 of 12 in June, 9 of 11 in
        // July), which the screen must show as 82.
        try (SqlServerStandIn server = AppStart.server(
                "insert into tbladmissionfeemaster values ('S1','2025-26','5A');\n"
                        + days("S1", "2025-26", "June", "2025-06-", "PPPPPPPPPPAA")
                        + days("S1", "2025-26", "July", "2025-07-", "PPPPPPPPPAA"))) {
            AppStart.saveCode("S1");
            StudentAttendence attendance = Robolectric.buildActivity(StudentAttendence.class).setup().get();

            withText(attendance.toolbar, "Report").performClick();

            // The click only starts an intent, so the test builds the started activity from that
            // intent to run its onCreate.
            Intent intent = shadowOf(attendance).getNextStartedActivity();
            assertEquals(AttendanceProgress.class.getName(), intent.getComponent().getClassName());
            AttendanceProgress progress = Robolectric.buildActivity(AttendanceProgress.class, intent).setup().get();
            assertEquals(82, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
            assertEquals("82%", ((TextView) progress.findViewById(R.id.percentage)).getText().toString());
        }
    }

    @Test
    public void withNoTotalsItShowsZero() throws Exception {
        // Nothing listens on the configured port, so no totals can be read and both views must
        // fall back to 0.
        offline();
        AttendanceProgress progress = Robolectric.buildActivity(AttendanceProgress.class).setup().get();

        assertEquals(0, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        assertEquals("0%", ((TextView) progress.findViewById(R.id.percentage)).getText().toString());
    }
}
