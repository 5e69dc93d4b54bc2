/*
 * Takes the month name from the launching intent and the student code from the "loginref"
 * preferences. It then queries that student's days for the month over a new connection on the
 * calling thread and binds each row's date and mark to the two text lines of a simple list item.
 * The query runs once, in onCreate, so the list doesn't change while the screen is open.
 */
package com.school.mumbaiutkal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The month detail screen: the saved student's recorded days of the month named in the "month"
 * extra, in the academic year that the attendance screen counts, one row a day in date order.
 */
public class January extends AppCompatActivity {
    ListView listView;
    TextView month;
    SharedPreferences sharedPref;
    SimpleAdapter adapter;
    Connection conn;
    Boolean isSuccess;
    String studentCode,Month,ConnectionResult="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_january);
        sharedPref = getSharedPreferences("loginref", Context.MODE_PRIVATE);
        studentCode=sharedPref.getString("code",null);
        Month=getIntent().getStringExtra("month");
        month=findViewById(R.id.month);
        month.setText(Month);
        listView=findViewById(R.id.list);
        // Runs the query on the main thread before the list is set, so the screen appears only
        // after it returns, with an empty list if it failed.
        List<?extends Map<String,String>> data=monthDays(studentCode,Month);
        // Keys of each row map, matched by position to the list item's text1 and text2.
        String[]from={"AttendenceDate","Present"};
        int[]to={android.R.id.text1,android.R.id.text2};
        adapter=new SimpleAdapter(January.this,data,android.R.layout.simple_list_item_2,from,to);
        listView.setAdapter(adapter);
    }
    /** The student's days of the month, each with its date and its P or A; empty without a connection. */
    public List<Map<String, String>> monthDays(String username, String month) {
        List<Map<String,String>> data=new ArrayList<Map<String,String>>();
        try{
            conn= new ConnectionHelper().connectionclasss();
            if(conn==null){
                ConnectionResult="Check Your Internet Access!";
            }
            else{
                // The year is the newest Acadmic_Year among admission rows whose Applicant_type is
                // the student code, so parameter 3 is the code again. With admissions in 2024-25
                // and 2025-26, only the 2025-26 days are listed, sorted by date.
                String querry="select AttendenceDate,Present from tblstudentattendencedetails where StudentCode=? and AttendenceMonth=?\n" +
                        "and Acadmic_year=(Select MAX(Acadmic_Year) from tbladmissionfeemaster where Applicant_type=?) order by AttendenceDate";
                final PreparedStatement statement=conn.prepareStatement(querry);
                statement.setString(1,username);
                statement.setString(2,month);
                statement.setString(3,username);
                final ResultSet resultSet=statement.executeQuery();
                while (resultSet.next()) {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("AttendenceDate", resultSet.getString("AttendenceDate"));
                    item.put("Present", resultSet.getString("Present"));
                    data.add(item);
                }
                ConnectionResult=" Successful";
                isSuccess=true;
                conn.close();
            }
        }
        catch (Exception ex)
        {
            isSuccess = false;
            ConnectionResult=ex.getMessage();
            // Closes the connection after a failed query and ignores any failure in closing it;
            // rows read before the failure stay in the returned list.
            try { conn.close(); } catch (Exception closeEx) { }
        }
        return data;
    }
}
