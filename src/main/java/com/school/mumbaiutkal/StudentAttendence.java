/*
 * Shows the signed-in student's attendance for the latest academic year in two lists: one row per
 * month from June to April, and one row of totals for the year. It also sets up month labels that
 * each open a per-month screen. onCreate reads the student code saved under "code" in the
 * "loginref" preferences and opens a test connection through ConnectionHelper. If that returns
 * null, it hides the content and offers a retry Snackbar; otherwise it shows a blocking "Loading"
 * dialog and fills both lists half a second later. monthlyAttendance and yearTotals each open
 * their own connection, bind the student code to every placeholder of one SQL statement, copy each
 * result row into a map keyed by column name and close the connection; their map keys are the ones
 * the SimpleAdapter "from" arrays in onCreate read.
 */
package com.school.mumbaiutkal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreate calls the query methods on fresh instances made with new, not on this activity. So the
 * conn, isSuccess and ConnectionResult values those calls set land on the throwaway instances, and
 * the activity's own fields only see the test connection.
 */
public class StudentAttendence extends AppCompatActivity {
    /**
     * listView shows the monthly rows and listView3 shows the single row of year totals.
     */
    ListView listView,listView1,listView2,listView3;
    SharedPreferences sharedPref;
    /**
     * adapter feeds listView and adapter3 feeds listView3; both are rebuilt from new lists each
     * time loading runs.
     */
    SimpleAdapter adapter,adapter1,adapter2,adapter3;
    /**
     * Each query method reassigns this and closes it before returning. In onCreate it only serves
     * as a test: it is closed at once when non-null.
     */
    Connection conn;
    /**
     * Becomes true after a query method has read all its rows and false when it throws. It stays
     * null until a query method runs and is not touched when the connection comes back null.
     */
    Boolean isSuccess;
    Toolbar toolbar;
    /**
     * studentCode is null when no "code" preference was saved. ConnectionResult holds the last
     * status a query method wrote: " Successful" after rows are read, the internet message when no
     * connection is returned, or the exception message on failure.
     */
    String studentCode,ConnectionResult="";
    /**
     * report sits inside the toolbar and opens the progress screen; the other eleven labels open
     * the per-month screen for the month they stand for.
     */
    TextView report,june,july,aug,sept,oct,nov,des,jan,feb,mar,april;
    ScrollView scrollView;
    LinearLayout linearLayout;
    /**
     * Full English month names, capitalised. Each label's click handler sends one of them as the
     * "month" extra.
     */
    String January="January",February="February",March="March",April="April",June="June",July="July",August="August",September="September",
            October="October",November="November",December="December";
    /**
     * The whole screen is set up here, in order: toolbar, views, the blinking report label, a
     * connection test that picks the load path, and finally the eleven month listeners. The
     * listeners are attached on both paths.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendence);
        // Locking to portrait keeps a rotation from recreating the activity, which would run
        // onCreate again and repeat the connection test and both queries.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This removes the default title text. The up arrow enabled on the next line is handled by
        // onOptionsItemSelected, which closes this screen.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPref = getSharedPreferences("loginref", Context.MODE_PRIVATE);
        // The code is passed unchanged to both queries, which bind it to every SQL placeholder.
        studentCode=sharedPref.getString("code",null);
        listView=findViewById(R.id.list);
        listView3=findViewById(R.id.list4);
        june=findViewById(R.id.june);
        july=findViewById(R.id.july);
        aug=findViewById(R.id.aug);
        sept=findViewById(R.id.sep);
        oct=findViewById(R.id.oct);
        nov=findViewById(R.id.nov);
        des=findViewById(R.id.dec);
        jan=findViewById(R.id.jan);
        feb=findViewById(R.id.feb);
        mar=findViewById(R.id.mar);
        april=findViewById(R.id.arp);
        scrollView=findViewById(R.id.scroll);
        linearLayout=findViewById(R.id.id1);
        // This is looked up through the toolbar because the view lives in the toolbar's layout
        // rather than in the main content.
        report=toolbar.findViewById(R.id.report);
        // Alpha runs from fully transparent to opaque over 450 ms after a 100 ms delay, then
        // REVERSE plays it back, and INFINITE repeats it, so the label blinks. The blink can only
        // be seen while the view is visible, and the next lines leave it invisible.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(450); //You can manage the time of the blink with this parameter
        anim.setStartOffset(100);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        report.startAnimation(anim);
        report.setVisibility(View.INVISIBLE);
        // Tapping the report label opens AttendanceProgress on top of this screen; nothing is
        // passed in the intent.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),AttendanceProgress.class);
                startActivity(intent);
            }
        });
        // This connection only serves as a check. The null test below picks the path, and the
        // query methods later open their own connections.
        conn=new ConnectionHelper().connectionclasss();
        // When no connection is returned, both content containers are hidden, so the user sees
        // only the Snackbar.
        if (conn==null){
            scrollView.setVisibility(View.INVISIBLE);
            linearLayout.setVisibility(View.INVISIBLE);
            // LENGTH_INDEFINITE keeps the message on screen until the RETRY action is pressed.
            final Snackbar snackbar=Snackbar.make(findViewById(R.id.id),"No Internet Connection", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish followed by startActivity(getIntent()) restarts this screen with the
                    // same intent, so onCreate runs again and repeats the connection test.
                    finish();
                    startActivity(getIntent());
                    // The handler does not stop after the restart request: it goes on to load both
                    // lists on the UI thread and bind them to this instance's list views, using
                    // the same key and view mapping as the loading runnable below.
                    List<?extends Map<String,String>> data= new StudentAttendence().monthlyAttendance(studentCode);
                    String[]from={"WorkingDays","Absent","Present","percentage","per"};
                    int[]to={R.id.workday,R.id.absent,R.id.present,R.id.average,R.id.percent};
                    adapter=new SimpleAdapter(StudentAttendence.this,data, R.layout.attendence_report,from,to);
                    listView.setAdapter(adapter);
                    List<?extends Map<String,String>> data3= new StudentAttendence().yearTotals(studentCode);
                    String[]from3={"WorkDay","Total_Present","Total_Absent","percentage","per"};
                    int[]to3={R.id.total,R.id.present,R.id.absent,R.id.percentage,R.id.percent};
                    adapter3=new SimpleAdapter(StudentAttendence.this,data3, R.layout.totalpresenty,from3,to3);
                    listView3.setAdapter(adapter3);
                }
            });

            snackbar.show();
        }
        else{
            // The test connection is closed straight away, and any error from closing is ignored.
            try { conn.close(); } catch (Exception closeEx) { }
            // Because the dialog cannot be cancelled, Back cannot dismiss it; the runnable below
            // is the only thing that dismisses it.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Loading");
            builder.setMessage("Please Wait A Moment");
            builder.setCancelable(false);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // A Handler created in onCreate is tied to the main thread's looper, so the runnable
            // runs on the UI thread and the two queries block it. Posting with a delay returns
            // control to the looper first, so the dialog gets drawn before that work starts.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                public void run() {
                    // Key names in "from" must match the keys monthlyAttendance puts into each row. The
                    // views in "to" are matched by position: "percentage" fills R.id.average and
                    // "per" fills R.id.percent.
                    List<?extends Map<String,String>> data= new StudentAttendence().monthlyAttendance(studentCode);
                    String[]from={"WorkingDays","Absent","Present","percentage","per"};
                    int[]to={R.id.workday,R.id.absent,R.id.present,R.id.average,R.id.percent};
                    adapter=new SimpleAdapter(StudentAttendence.this,data, R.layout.attendence_report,from,to);
                    listView.setAdapter(adapter);
                    // Key names in "from3" must match the keys yearTotals puts into each row.
                    // Here "percentage" goes to R.id.percentage.
                    List<?extends Map<String,String>> data3= new StudentAttendence().yearTotals(studentCode);
                    String[]from3={"WorkDay","Total_Present","Total_Absent","percentage","per"};
                    int[]to3={R.id.total,R.id.present,R.id.absent,R.id.percentage,R.id.percent};
                    adapter3=new SimpleAdapter(StudentAttendence.this,data3, R.layout.totalpresenty,from3,to3);
                    listView3.setAdapter(adapter3);
                    // This line is always reached once the lists are set. Both query methods catch
                    // every exception and return a list, empty when they fail, instead of
                    // throwing.
                    alertDialog.dismiss();
                }
            };
            // The delay is 500 milliseconds from now.
            handler.postDelayed(runnable, 500);
        }

        // Each of the eleven month labels gets the same listener: a short toast, then the January
        // activity started with a "month" extra. Only the month name in that extra differs between
        // them.
        june.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                // Every label targets the same January activity class, so that screen has to read
                // the "month" extra to know which month to show.
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",June);
                startActivity(intent);
            }
        });
        july.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",July);
                startActivity(intent);
            }
        });
        aug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",August);
                startActivity(intent);
            }
        });
        sept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",September);
                startActivity(intent);
            }
        });
        oct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",October);
                startActivity(intent);
            }
        });
        nov.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",November);
                startActivity(intent);
            }
        });
        des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",December);
                startActivity(intent);
            }
        });
        jan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",January);
                startActivity(intent);
            }
        });
        feb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",February);
                startActivity(intent);
            }
        });
        mar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",March);
                startActivity(intent);
            }
        });
        april.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(StudentAttendence.this.getApplicationContext(), "Loading Please Wait...", Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(StudentAttendence.this.getApplicationContext(),January.class);
                intent.putExtra("month",April);
                startActivity(intent);
            }
        });
    }
    /**
     * Returns one map per month of the latest academic year, with the keys WorkingDays, Present,
     * Absent, percentage and per. The list is built from a single query made of eleven UNION ALL
     * blocks. The username argument is bound to every placeholder, including the Applicant_type
     * ones. The method never throws: a missing connection or any SQL error leaves the list empty.
     */
    public List<Map<String, String>> monthlyAttendance(String username) {
        List<Map<String,String>> data=null;
        // The list is created before the try, so callers get an empty list rather than null on
        // every failure path.
        data=new ArrayList<Map<String,String>>();
        try{
            // This overwrites the conn field of whichever instance the method is called on.
            conn= new ConnectionHelper().connectionclasss();
            if(conn==null){
                // Without a connection, nothing is queried and the empty list is returned;
                // isSuccess keeps its previous value.
                ConnectionResult="Check Your Internet Access!";
            }
            else{
                // The blocks are listed June through April. Each one counts this student's entries
                // marked P or A for the month as WorkingDays, counts the P entries as Present and
                // the A entries as Absent. Every count is limited to the academic year equal to
                // MAX(Acadmic_Year) in tbladmissionfeemaster for the bound Applicant_type. An
                // aggregate SELECT without GROUP BY returns exactly one row even when nothing
                // matches, so the result normally has eleven rows, with zeros for months that have
                // no entries.
                String querry="Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='June')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?)\n" +
                        " and AttendenceMonth='June')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='June')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='June' and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='June' and Present in('P','a')\n" +
                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode =? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='July')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode =? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='July')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='July' )*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='July'and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=? \n" +
                        " and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) \n" +
                        " and AttendenceMonth='July'and Present in('P','A')\n" +
                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='August')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='August')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='August')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='August' and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  \n" +
                        "and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and \n" +
                        "AttendenceMonth='August'and Present in('P','A')\n" +
                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='September')Present,(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='September')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='September')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='September'and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  and Acadmic_year=\n" +
                        "(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='September'and Present in('P','A')\n" +
                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='October')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='October')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='October')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='October' and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  \n" +
                        "and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and\n" +
                        " AttendenceMonth='October'and Present in('P','A')\n" +

                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and  AttendenceMonth='November')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and  AttendenceMonth='November')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='November')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='November' and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  and\n" +
                        " Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and  \n" +
                        " AttendenceMonth='November'and Present in('P','A')\n" +

                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='December')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='December')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='DECEMBER')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='DECEMBER' and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  \n" +
                        "and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) \n" +
                        "and AttendenceMonth='December'and Present in('P','A')\n" +
                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='January')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='January')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='January')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='January'and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=? \n" +
                        " and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) \n" +
                        " and AttendenceMonth='January'and Present in('P','A')\n" +

                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='February')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='February')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='February')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='February' and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  and Acadmic_year=\n" +
                        "(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='February'and Present in('P','A')\n" +
                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='March')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='March')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='March')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='March'and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  and Acadmic_year=\n" +
                        "(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='March'and Present in('P','A')\n" +
                        "union all\n" +
                        "Select COUNT(Present)WorkingDays,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and  AttendenceMonth='April')Present,\n" +
                        "(Select COUNT(Present) from tblstudentattendencedetails \n" +
                        "where StudentCode=? and Present='A' and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and  AttendenceMonth='April')Absent,\n" +
                        " CAST(round((ISNULL(((Select COUNT(Present) from tblstudentattendencedetails where\n StudentCode=? \n" +
                        "and Present in('P') and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='April')*100.0)/NULLIF((Select COUNT(Present) \n" +
                        "from tblstudentattendencedetails where \n" +
                        "StudentCode =?  and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and AttendenceMonth='April'and Present in('P','A')),0),0)),0)as INT) as percentage, + '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=?  and Acadmic_year=\n" +
                        "(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and  AttendenceMonth='April'and Present in('P','A')";
                // In each block, percentage is the present count times 100.0 divided by the count
                // of P or A entries, rounded and cast to INT. NULLIF turns a zero divisor into
                // NULL, and ISNULL then turns the NULL result into 0. Example: 2 present of 3
                // marked days gives 66.67, which rounds to 67; a month with no entries gives 0.
                // The per column is the constant '%', shown next to the number.
                final PreparedStatement statement=conn.prepareStatement(querry);
                // every placeholder takes the student code
                int count=querry.length()-querry.replace("?","").length();
                // count is the number of '?' characters in the query. Each of the eleven month
                // blocks holds ten, so count is 110, and indexes 1 to 110 all receive the same
                // username. Adding or removing a placeholder changes count automatically, but it
                // will still receive the username.
                for(int i=1;i<=count;i++){
                    statement.setString(i,username);
                }
                // The whole union runs as one statement, so all months come back from a single
                // round trip.
                final ResultSet resultSet=statement.executeQuery();
                // Rows are added in the order the result set returns them. The adapter shows them
                // in that order, one list item per month.
                while (resultSet.next()) {
                    Map<String, String> item = new HashMap<String, String>();
                    // These keys must match both the column aliases in the query and the "from"
                    // array in onCreate. A mismatch leaves that view empty without any error.
                    item.put("WorkingDays", resultSet.getString("WorkingDays"));
                    item.put("Present", resultSet.getString("Present"));
                    item.put("Absent", resultSet.getString("Absent"));
                    item.put("percentage", resultSet.getString("percentage"));
                    item.put("per", resultSet.getString("per"));
                    data.add(item);
                }
                // Success is recorded only after every row has been read without an exception.
                ConnectionResult=" Successful";
                isSuccess=true;
                // The connection is closed on the success path here, and in the catch block on the
                // failure path.
                conn.close();
            }
        }
        catch (Exception ex)
        {
            // Any exception, whether from preparing, binding, executing or reading, ends up here.
            // Rows added before the failure stay in the returned list.
            isSuccess = false;
            ConnectionResult=ex.getMessage();
            // The close is wrapped in its own try, so a failure there, including a null
            // connection, is ignored.
            try { conn.close(); } catch (Exception closeEx) { }
        }
        // The caller gets the list in every case: full, partly filled or empty.
        return data;
    }
    /**
     * Returns the year totals for the latest academic year as a list holding at most one map, with
     * the keys WorkDay, Total_Present, Total_Absent, percentage and per. It follows the same
     * connect, bind, read and close steps as monthlyAttendance and the same failure rules: it
     * never throws and returns an empty list on any error.
     */
    public List<Map<String, String>> yearTotals(String username) {
        List<Map<String,String>> data=null;
        data=new ArrayList<Map<String,String>>();
        try{
            conn= new ConnectionHelper().connectionclasss();
            if(conn==null){
                ConnectionResult="Check Your Internet Access!";
            }
            else{
                // The outer query groups by StudentCode while filtering on a single code, so it
                // yields one row, or none when the student has no entries that year. WorkDay
                // counts entries marked p or a, Total_Present counts p and Total_Absent counts a.
                // Unlike the monthly query, percentage here uses integer division without
                // rounding: 2 present of 3 days gives 200/3 = 66, where the monthly formula would
                // give 67.
                String querry="select\n" +
                        "(Select COUNT(Present)  WorkingDay from tblstudentattendencedetails where Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and StudentCode=? and present in('p','a'))WorkDay,\n" +
                        "(Select COUNT(Present)  Total_Present from tblstudentattendencedetails where Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and StudentCode=? and Present in ('p') )Total_Present,\n" +
                        "(select count(Present) from tblstudentattendencedetails where StudentCode=? and\n" +
                        "Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and Present='a') Total_Absent,\n" +
                        "(((select count(Present) from tblstudentattendencedetails where StudentCode=? and\n" +
                        "Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and Present in ('p'))*100)/\n" +
                        "(Select COUNT(Present)  WorkingDay from tblstudentattendencedetails where Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) and StudentCode=? and present in('p','a')))as percentage,+ '%' as per\n" +
                        "from tblstudentattendencedetails where StudentCode=? and \n" +
                        "Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?)  group by StudentCode";
                // The statement is prepared once and run once for this call.
                final PreparedStatement statement=conn.prepareStatement(querry);
                // every placeholder takes the student code
                int count=querry.length()-querry.replace("?","").length();
                // This query contains twelve '?' characters, so indexes 1 to 12 are all bound to
                // the username, including the Applicant_type placeholders.
                for(int i=1;i<=count;i++){
                    statement.setString(i,username);
                }
                final ResultSet resultSet=statement.executeQuery();
                // Because of the GROUP BY, this loop runs at most once.
                while (resultSet.next()) {
                    Map<String, String> item = new HashMap<String, String>();
                    // These keys match the column aliases and the from3 array in onCreate, which
                    // puts WorkDay in R.id.total and percentage in R.id.percentage.
                    item.put("WorkDay", resultSet.getString("WorkDay"));
                    item.put("Total_Present", resultSet.getString("Total_Present"));
                    item.put("Total_Absent", resultSet.getString("Total_Absent"));
                    item.put("percentage", resultSet.getString("percentage"));
                    item.put("per", resultSet.getString("per"));
                    data.add(item);
                }
                // The status fields are updated here in the same way as in monthlyAttendance.
                ConnectionResult=" Successful";
                isSuccess=true;
                conn.close();
            }
        }
        catch (Exception ex)
        {
            // On an error, the rule is the same as in monthlyAttendance: isSuccess becomes false,
            // ConnectionResult takes the exception message, and the list returned is whatever was
            // read before the failure.
            isSuccess = false;
            ConnectionResult=ex.getMessage();
            // Closing is attempted and any error from it is ignored.
            try { conn.close(); } catch (Exception closeEx) { }
        }
        return data;
    }
    /**
     * Only the toolbar's up arrow is handled here, and it simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the id the up arrow reports once setDisplayHomeAsUpEnabled(true)
        // has been called in onCreate.
        if (id == android.R.id.home) {
            this.finish();
        }
        // The superclass is still called for every item, including home, and its result is
        // returned unchanged.
        return super.onOptionsItemSelected(item);
    }
}
