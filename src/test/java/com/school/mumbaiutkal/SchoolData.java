/*
 * Helpers the tests combine: SQL text to seed the server, a way to make ConnectionHelper fail, a
 * count of the sessions left open and a search of a screen's views by their text. offline and
 * otherSessions both work through the db.server property that ConnectionHelper reads, so they act
 * on whichever server a test started last.
 */
package com.school.mumbaiutkal;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;

/** The tests' data for the stand-in, and a look-up of what a screen shows. */
final class SchoolData {
    private SchoolData() {
    }

    /** One attendance row a mark ('P', 'A' or 'p'), on days 01, 02, ... of the month (date "yyyy-mm-"). */
    static String days(String code, String year, String month, String date, String marks) {
        StringBuilder insert = new StringBuilder("insert into tblstudentattendencedetails values ");
        for (int day = 1; day <= marks.length(); day++) {
            // For example, days("S1","2025-26","June","2025-06-","PA") gives
            // ('S1','2025-26','June','2025-06-01','P'),('S1','2025-26','June','2025-06-02','A');
            // %02d pads the day to two digits.
            insert.append(day > 1 ? "," : "").append(String.format("('%s','%s','%s','%s%02d','%c')",
                    code, year, month, date, day, marks.charAt(day - 1)));
        }
        return insert.append(";\n").toString();
    }

    /** Points the db.server setting at a port of this machine where nothing listens. */
    static void offline() throws IOException {
        // The port is free when it is bound and is closed again before use, so connecting to it is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("db.server", "127.0.0.1:" + closed.getLocalPort());
        }
    }

    /** How many other clients stay connected to the stand-in, once closed ones have had a moment to end. */
    static int otherSessions() throws Exception {
        // Up to 20 tries 100 ms apart, about two seconds, so that sessions whose sockets were just
        // closed have time to end on the server.
        for (int tries = 1; ; tries++) {
            try (Connection conn = new ConnectionHelper().connectionclasss();
                 ResultSet sessions = conn.createStatement().executeQuery("select count(*) from INFORMATION_SCHEMA.SESSIONS")) {
                sessions.next();
                // Less this one and the stand-in's own.
                int others = sessions.getInt(1) - 2;
                if (others == 0 || tries == 20) {
                    return others;
                }
            }
            Thread.sleep(100);
        }
    }

    /** The first TextView in the tree that shows exactly this text, or null. */
    static TextView withText(View view, String text) {
        // contentEquals compares the shown CharSequence, styled or not. The search is depth first,
        // so the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
