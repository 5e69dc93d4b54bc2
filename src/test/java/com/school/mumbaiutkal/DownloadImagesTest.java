/*
 * Drives the image screen against the SqlServerStandIn server filled with STUDENT plus each test's
 * Images rows. open starts that server, saves the code S1 and builds the activity, and the @After
 * method closes the server again. Background tasks are held by a paused executor, so a test runs
 * them with runAll and then idles the main looper to deliver their results to the views.
 */
package com.school.mumbaiutkal;

import static com.school.mumbaiutkal.SchoolData.otherSessions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.school.mumbaiutkal.stubs.SqlServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DownloadImagesTest {
    /** S1 is in 4A in 2024-25 and in 5A in 2025-26, the year selected. */
    private static final String STUDENT = "insert into tblcompanymaster values ('2024-25',0),('2025-26',1);\n"
            + "insert into tbladmissionfeemaster values ('S1','2024-25','4A'),('S1','2025-26','5A');\n";

    /**
     * Queued AsyncTask work waits here until runAll, so a test can check the screen both before
     * and after a fetch.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private SqlServerStandIn server;

    @Before
    public void runTasksOnDemand() {
        // Runs before every test, so that tasks the activity starts during open land in the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    private DownloadImages open(String data) throws Exception {
        server = AppStart.server(STUDENT + data);
        AppStart.saveCode("S1");
        return Robolectric.buildActivity(DownloadImages.class).setup().get();
    }

    /** An image row, its picture a PNG of the given width, so that each view can be told apart. */
    private static String image(String name, String batch, int width, String createdOn) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // After decoding, only the width tells one picture from another; the height is fixed at 2.
        ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        return String.format("insert into Images values ('%s','%s','%s','%s');\n",
                name, batch, Base64.getEncoder().encodeToString(png.toByteArray()), createdOn);
    }

    @Test
    public void listsTheTenNewestImagesOfTheStudentsClassInTheSelectedYear() throws Exception {
        StringBuilder data = new StringBuilder();
        // Eleven 5A images dated 10 to 20 January. The newest ten, class20 down to class11, must
        // be listed newest first, and class10 left out.
        for (int day = 10; day <= 20; day++) {
            data.append(image("class" + day, "5A", day, "2026-01-" + day));
        }
        // Both are newer than every 5A image, but one is of 4A, the class of the unselected year,
        // and one of 6B, so neither may appear.
        data.append(image("last-year", "4A", 3, "2026-02-01")).append(image("other-class", "6B", 4, "2026-02-01"));
        ListView list = open(data.toString()).findViewById(R.id.list);

        assertEquals(10, list.getCount());
        for (int i = 0; i < 10; i++) {
            assertEquals("class" + (20 - i), list.getItemAtPosition(i));
        }
    }

    @Test
    public void withNoImagesSaysSoAndDisablesTheFirstButton() throws Exception {
        // The only image belongs to another class, so the list is empty.
        DownloadImages activity = open(image("other-class", "6B", 4, "2026-02-01"));

        assertEquals("Sorry You Dont Have A Images To Show", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.btn1).isEnabled());
    }

    @Test
    public void nextFetchesTheListedImagesIntoTheViewsInOrderAndFlipsOn() throws Exception {
        DownloadImages activity = open(image("first", "5A", 30, "2026-01-03")
                + image("second", "5A", 20, "2026-01-02") + image("third", "5A", 10, "2026-01-01"));
        // btn2 starts disabled; the first fetch enables it, as checked below.
        assertFalse(activity.findViewById(R.id.btn2).isEnabled());

        activity.findViewById(R.id.btn1).performClick();
        // Runs the fetch's background work; the idle that follows runs its main-thread part, which
        // fills the views.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("NEXT", activity.b1.getText().toString());
        assertTrue(activity.findViewById(R.id.btn2).isEnabled());
        // Widths 30, 20 and 10 show that the newest image went to image1 and the oldest to image3.
        assertEquals(30, width(activity, R.id.image1));
        assertEquals(20, width(activity, R.id.image2));
        assertEquals(10, width(activity, R.id.image3));
        // The fetch moved the flipper from child 0 to child 1.
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
        // Each fetch closes its connection.
        assertEquals(0, otherSessions());
    }

    private static int width(DownloadImages activity, int view) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(view)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void previousFlipsBack() throws Exception {
        DownloadImages activity = open(image("first", "5A", 30, "2026-01-03"));
        activity.findViewById(R.id.btn1).performClick();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // With one fetch done the flipper shows child 1, and btn2 must take it back to 0.
        activity.findViewById(R.id.btn2).performClick();

        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.flipper)).getDisplayedChild());
    }

    @Test
    public void homeClosesTheScreen() throws Exception {
        // No image rows are needed just to press the up arrow.
        DownloadImages activity = open("");

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }
}
