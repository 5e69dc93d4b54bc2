/*
 * Reads the student code saved under "code" in the "loginref" preferences, passes it to
 * StudentAttendence.yearTotals and puts the first returned row's "percentage" on both views. All
 * of this runs once, synchronously, in onCreate.
 */
package com.school.mumbaiutkal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The saved student's attendance progress for the year: the year's percentage from the totals
 * that the attendance screen computes, as a bar and as text; 0 when there are no totals.
 */
public class AttendanceProgress extends AppCompatActivity {
    ProgressBar progressBar;
    TextView percentage;
    SharedPreferences sharedPref;
    String studentCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_progress);
        progressBar=findViewById(R.id.progress);
        percentage=findViewById(R.id.percentage);
        sharedPref = getSharedPreferences("loginref", Context.MODE_PRIVATE);
        studentCode=sharedPref.getString("code",null);
        List<Map<String,String>> data= new StudentAttendence().yearTotals(studentCode);
        // Only the first row is read, and its "percentage" text must parse as a whole number; an
        // empty list gives 0.
        int percent=data.isEmpty()?0:Integer.parseInt(data.get(0).get("percentage"));
        progressBar.setProgress(percent);
        percentage.setText(percent+"%");
    }
}
