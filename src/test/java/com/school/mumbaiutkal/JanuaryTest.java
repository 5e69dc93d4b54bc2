/*
 * Opens the attendance screen for S1, clicks the September label and follows the started intent
 * into the month screen. It then checks that screen's title and the rows it lists.
 */
package com.school.mumbaiutkal;

import static com.school.mumbaiutkal.SchoolData.days;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.school.mumbaiutkal.stubs.SqlServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JanuaryTest {

    @Test
    public void aMonthLabelOpensThatMonthsDaysInDateOrder() throws Exception {
        // September has two 2025-26 days, inserted out of date order, and one 2024-25 day; only
        // the first two may show, sorted by date. The October days check that other months are
        // left out.
        try (SqlServerStandIn server = AppStart.server(
                "insert into tbladmissionfeemaster values ('S1','2024-25','4A'),('S1','2025-26','5A');\n"
                        + "insert into tblstudentattendencedetails values ('S1','2025-26','September','2025-09-03','A'),"
                        + "('S1','2025-26','September','2025-09-01','P'),('S1','2024-25','September','2024-09-02','P');\n"
                        + days("S1", "2025-26", "October", "2025-10-", "PP"))) {
            AppStart.saveCode("S1");
            StudentAttendence attendance = Robolectric.buildActivity(StudentAttendence.class).setup().get();

            attendance.findViewById(R.id.sep).performClick();

            // The label's click also shows this toast.
            assertEquals("Loading Please Wait...", ShadowToast.getTextOfLatestToast());
            Intent intent = shadowOf(attendance).getNextStartedActivity();
            assertEquals(January.class.getName(), intent.getComponent().getClassName());
            assertEquals("September", intent.getStringExtra("month"));

            // Building from the captured intent hands the month screen its "month" extra.
            January month = Robolectric.buildActivity(January.class, intent).setup().get();
            assertEquals("September", ((TextView) month.findViewById(R.id.month)).getText().toString());
            ListView list = month.findViewById(R.id.list);
            assertEquals(2, list.getCount());
            assertDay(list.getItemAtPosition(0), "2025-09-01", "P");
            assertDay(list.getItemAtPosition(1), "2025-09-03", "A");
        }
    }

    /**
     * Rows are the maps that January builds, read by the same keys its adapter uses.
     */
    private static void assertDay(Object row, String date, String mark) {
        assertEquals(date, ((Map<?, ?>) row).get("AttendenceDate"));
        assertEquals(mark, ((Map<?, ?>) row).get("Present"));
    }
}
