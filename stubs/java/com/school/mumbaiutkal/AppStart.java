/*
 * The start: the host's part of opening the app on this machine, with Robolectric standing in for
 * the device. It starts the SQL Server stand-in with the school's schema and stubs/school_data.sql,
 * points the db.server setting at it, saves the student code that a login screen would save, opens
 * the screen named by -Dscreen (StudentAttendence by default, or DownloadImages), lets its loading
 * finish and prints the texts that the screen shows. It is run by the README's start command, not
 * by the test run; the tests use its server and saveCode.
 */
package com.school.mumbaiutkal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.school.mumbaiutkal.stubs.SqlServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the stand-in with the schema and the given data, and points db.server at it. */
    public static SqlServerStandIn server(String data) throws Exception {
        ConnectionHelper login = new ConnectionHelper();
        SqlServerStandIn server = new SqlServerStandIn(0, login.un, login.password,
                new String(Files.readAllBytes(Paths.get("src/main/sql/school_db.sql"))), data);
        System.setProperty("db.server", "127.0.0.1:" + server.port());
        return server;
    }

    /** Saves the student code as the app's login screen does. */
    public static void saveCode(String code) {
        RuntimeEnvironment.getApplication().getSharedPreferences("loginref", Context.MODE_PRIVATE)
                .edit().putString("code", code).commit();
    }

    @Test
    public void open() throws Exception {
        try (SqlServerStandIn server = server(new String(Files.readAllBytes(Paths.get("stubs/school_data.sql"))))) {
            saveCode("S1001");
            String screen = System.getProperty("screen", "StudentAttendence");
            Activity activity = Robolectric.buildActivity(
                    Class.forName("com.school.mumbaiutkal." + screen).asSubclass(Activity.class)).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("== " + screen + " (SQL Server stand-in on 127.0.0.1:" + server.port() + ")");
            print(activity.getWindow().getDecorView());
        }
    }

    /** Prints each text shown, a row of texts side by side on one line. */
    private static void print(View view) {
        // The blinking "report" view is drawn by its animation though set INVISIBLE.
        if (view.getVisibility() != View.VISIBLE && view.getAnimation() == null) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL
                && ((LinearLayout) view).getChildAt(0) instanceof TextView) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                row.append(((TextView) ((ViewGroup) view).getChildAt(i)).getText()).append("  ");
            }
            System.out.println(row.toString().trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
