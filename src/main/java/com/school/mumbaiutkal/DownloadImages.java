/*
 * Shows up to ten of the newest images for the logged-in student's class, one per page of a
 * ViewFlipper. onCreate reads the student code from the "loginref" preferences and runs a name
 * query through a connection from ConnectionHelper. It shows the names in a ListView and copies
 * them into the imagename fields. Each press of b1 starts ten AsyncTasks, one per name; each opens
 * its own connection through CONN, reads the Base64 text in the allimages column and decodes it
 * into the matching ImageView on the UI thread. b2 steps the flipper back. The name fields must be
 * filled by onCreate before b1 is pressed, because the tasks read them when they run.
 */
package com.school.mumbaiutkal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so onClick tells b1 and b2 apart by comparing the view
 * reference.
 */
public class DownloadImages extends AppCompatActivity implements View.OnClickListener {

    /**
     * Connection opened by each Fetch task through CONN and closed in its finally block. All ten
     * tasks share this field; AsyncTask.execute runs them one at a time on a serial executor, so
     * no two tasks hold it at once.
     */
    Connection connect;
    /**
     * Holds the onCreate name query's results first, then each Fetch task's image row in turn.
     */
    ResultSet rs;
    String id;
    Button b1,b2,b3;
    ImageView img,img2;
    /**
     * Compared with "0" in onClick; nothing shown changes it, so every b1 press enables b2.
     */
    String enable="0",count,
            ConnectionResult = "", studentCode,StudentCode;
    SharedPreferences sharedPref;
    ImageView  imageView1,imageView2,imageView3,imageView4,imageView5,imageView6,imageView7,imageView8,imageView9,imageView10;
    byte[] decodeString;
    LinearLayout linearLayout;
    ViewFlipper viewFlipper;
    TextView text1,text2;
    PreparedStatement stmt;
    ListView listView;
    ProgressBar progressBar;
    int i;
    /**
     * Connection from ConnectionHelper, used only by onCreate for the name list and closed there
     * once the names are read.
     */
    Connection conn;
    /**
     * Server address, database name, user name and password passed to CONN by every Fetch task.
     * All four are set in onCreate, so the tasks rely on onCreate having run first.
     */
    String call;
    String db;
    String un;
    String passwords;
    SimpleAdapter adapter;
    /**
     * Up to ten image names, newest first, copied from the list in onCreate. imagename feeds
     * Fetch, imagename2 feeds Fetch1, and so on up to imagename10 feeding Fetch9. Any name left
     * null makes its task's query match no row.
     */
    String  imagename,imagename2,imagename3,imagename4,imagename5,
            imagename6,imagename7,imagename8,imagename9,imagename10;
    Boolean isSuccess;


    /**
     * Opens a jTDS SQL Server connection from the four parts. Returns null when anything fails, so
     * every caller must cope with a null result.
     */
    @SuppressLint("NewApi")
    private Connection CONN(String _user, String _pass, String _DB,
                            String _server) {
        // permitAll lets network calls run on the calling thread without a StrictMode violation;
        // setThreadPolicy affects only the thread that calls CONN.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Connection conn = null;
        String ConnURL = null;
        try {
            // Loading the driver class registers it with DriverManager, so getConnection can match
            // the jdbc:jtds URL.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            ConnURL = "jdbc:jtds:sqlserver://" + _server + ";"
                    + "databaseName=" + _DB + ";user=" + _user + ";password="
                    + _pass + ";";
            conn = DriverManager.getConnection(ConnURL);
        } catch (SQLException se) {
            Log.e("ERRO", se.getMessage());
        } catch (ClassNotFoundException e) {
            Log.e("ERRO", e.getMessage());
        } catch (Exception e) {
            Log.e("ERRO", e.getMessage());
        }
        // Errors are only logged, so conn is still null here after a failure. In a Fetch task that
        // null makes prepareStatement throw, and the task's catch turns the failure into "No such
        // ID".
        return conn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_images);

        // Each imageViewN is filled only by the task that reads imagenameN.
        imageView1 = findViewById(R.id.image1);
        imageView2 = findViewById(R.id.image2);
        imageView3 = findViewById(R.id.image3);
        imageView4 = findViewById(R.id.image4);
        imageView5 = findViewById(R.id.image5);
        imageView6 = findViewById(R.id.image6);
        imageView7 = findViewById(R.id.image7);
        imageView8 = findViewById(R.id.image8);
        imageView9 = findViewById(R.id.image9);
        imageView10 = findViewById(R.id.image10);
        viewFlipper = findViewById(R.id.flipper);
        b1 = findViewById(R.id.btn1);
        b2 = findViewById(R.id.btn2);
        listView = findViewById(R.id.list);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The db.server system property, when set, replaces the default server address.
        call=System.getProperty("db.server","203.0.113.10:1444");
        db="school_db";
        un="school_db";
        passwords="YOUR_DB_PASSWORD";


        b1.setOnClickListener(this);
        b2.setOnClickListener(this);

        // Reads the student code stored under "code". When it is absent the result is null, which
        // binds SQL NULL in the query below; no row then matches, and the empty-list branch runs.
        sharedPref = getSharedPreferences("loginref", Context.MODE_PRIVATE);
        studentCode=sharedPref.getString("code",null);

        try
        {

            // The name query runs here on the UI thread, before any image download starts.
            conn = new ConnectionHelper().connectionclasss();        // Connect to database
            // On a null connection only ConnectionResult is set; the list is never filled and
            // every imagename field stays null.
            if (conn == null)
            {
                ConnectionResult = "NO INTERNET";
            }
            else
            {
                // Picks the ten most recent image names, by CreatedOn, whose batch equals the
                // class_name of the admission row matching the student code. That row must not be
                // 'NEW' and must belong to the academic year of the selected company row. The
                // inner selects use =, so each must return at most one row; otherwise SQL Server
                // raises an error, which is caught below as java.sql.SQLException.
                String query = "select TOP 10 (name) from Images where batch=" +
                        "(select class_name from tbladmissionfeemaster\n" +
                        " where applicant_type=? and applicant_type!='NEW'\n" +
                        "and acadmic_year=(select companycode from tblcompanymaster where isselected=1))" +" ORDER BY CreatedOn DESC";
                stmt = conn.prepareStatement(query);
                // The student code is bound as a parameter to applicant_type rather than joined
                // into the SQL text.
                stmt.setString(1, studentCode);
                rs= stmt.executeQuery();

                List<String> nameslist = new ArrayList<>();
                while(rs.next()) {
                    nameslist.add(rs.getString("name"));
                }

                // The adapter keeps the query order, so position 0 is the newest image name.
                final ArrayAdapter adapter = new ArrayAdapter(this,R.layout.spinner1,nameslist);
                listView.setAdapter(adapter);

                ConnectionResult = "Successful";
                isSuccess = true;
                // Closed right after the names are read; the image data is fetched later over
                // separate connections opened by CONN.
                conn.close();

                try{

                    // With no names, the user is told and b1 is disabled, so onClick never starts
                    // downloads with every name null.
                    if (adapter.getCount()==0)
                    {
                        count="0";

                        Toast.makeText(DownloadImages.this, "Sorry You Dont Have A Images To Show", Toast.LENGTH_LONG).show();
                        b1.setEnabled(false);
                        viewFlipper.setEnabled(false);

                    }else {


                        // getItemAtPosition delegates to the ArrayAdapter, which throws for a
                        // position past the list's end. With three names, for example, imagename
                        // to imagename3 are set, position 3 throws, the empty catch swallows it,
                        // and imagename4 to imagename10 stay null.
                        imagename = (String) listView.getItemAtPosition(0);
                        imagename2 =(String) listView.getItemAtPosition(1);
                        imagename3 = (String) listView.getItemAtPosition(2);
                        imagename4 =(String) listView.getItemAtPosition(3);
                        imagename5 =(String) listView.getItemAtPosition(4);
                        imagename6 =(String) listView.getItemAtPosition(5);
                        imagename7 =(String) listView.getItemAtPosition(6);
                        imagename8 =(String) listView.getItemAtPosition(7);
                        imagename9=(String) listView.getItemAtPosition(8);
                        imagename10 =(String) listView.getItemAtPosition(9);

                    }

                }catch (Exception ex)
                {

                }
            }
        }
        catch (android.database.SQLException se)
        {
            // Only android.database.SQLException, a runtime exception, reaches this branch; JDBC
            // errors from the query go to the next catch.
            isSuccess = false;
            ConnectionResult = se.getMessage();
        }
        catch (java.sql.SQLException e) {
            // A JDBC failure leaves the list empty and the name fields null; any error from
            // closing the connection is ignored.
            e.printStackTrace();
            try { conn.close(); } catch (Exception closeEx) { }
        }


    }

    @Override
    public void onClick(View v) {

        if(v==b1){

            // After the first press the button reads "NEXT"; every later press repeats the same
            // work.
            b1.setText("NEXT");
            if(enable.equals("0"))
            {
                b2.setEnabled(true);
            }


            // Each press downloads all ten images again. The tasks run in this order, one at a
            // time, and read the imagename fields when they run.
            new DownloadImages.Fetch().execute("");

            new DownloadImages.Fetch1().execute("");
            new DownloadImages.Fetch2().execute("");
            new DownloadImages.Fetch3().execute("");
            new DownloadImages.Fetch4().execute("");
            new DownloadImages.Fetch5().execute("");
            new DownloadImages.Fetch6().execute("");
            new DownloadImages.Fetch7().execute("");
            new DownloadImages.Fetch8().execute("");
            new DownloadImages.Fetch9().execute("");

            // The flipper moves on at once without waiting for the downloads. The new page keeps
            // its earlier image, or shows none, until its task finishes.
            viewFlipper.showNext();

        }else if(v==b2){
            viewFlipper.showPrevious();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        int id = item.getItemId();
        // The Up/Home button closes this activity. super is still called, and its result is
        // returned.
        if (id == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the image stored under imagename and shows it in imageView1. Fetch1 to Fetch9 repeat
     * these steps for the following names and views.
     */
    private class Fetch extends AsyncTask<String, String, String> {
        /**
         * Value handed to onPostExecute: "" when no row matches, the column text when one does,
         * and "No such ID" after any exception.
         */
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                // Every task opens its own connection. A null from CONN throws on the next line
                // and lands in the catch below.
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                // A null imagename binds SQL NULL; name=NULL matches no row, so z stays "".
                stmt1.setString(1, imagename);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    // Only the first matching row is used, even if the name appears more than
                    // once.
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                // The close runs whether or not the query succeeded. Its exceptions are swallowed,
                // including the NullPointerException when CONN returned null.
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                // An empty r decodes to an empty array; decodeByteArray then returns null, and
                // setImageBitmap(null) leaves the view with no image.
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView1.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Same steps as Fetch, for imagename2 into imageView2.
     */
    private class Fetch1 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                // The second-newest name, or null when fewer than two names were loaded.
                stmt1.setString(1, imagename2);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {


            final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
            imageView2.setImageBitmap(decodedByte);


        }
    }

    /**
     * Same steps as Fetch, for imagename3 into imageView3.
     */
    private class Fetch2 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                stmt1.setString(1, imagename3);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView3.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Same steps as Fetch, for imagename4 into imageView4.
     */
    private class Fetch3 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                stmt1.setString(1, imagename4);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView4.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Same steps as Fetch, for imagename5 into imageView5.
     */
    private class Fetch4 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                stmt1.setString(1, imagename5);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView5.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Same steps as Fetch, for imagename6 into imageView6.
     */
    private class Fetch5 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                stmt1.setString(1, imagename6);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView6.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Same steps as Fetch, for imagename7 into imageView7.
     */
    private class Fetch6 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                stmt1.setString(1, imagename7);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView7.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Same steps as Fetch, for imagename8 into imageView8.
     */
    private class Fetch7 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                stmt1.setString(1, imagename8);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView8.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Same steps as Fetch, for imagename9 into imageView9.
     */
    private class Fetch8 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                stmt1.setString(1, imagename9);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView9.setImageBitmap(decodedByte);

            }
        }
    }

    /**
     * Same steps as Fetch, for imagename10, the oldest of the ten names, into imageView10. As the
     * last task started in onClick, it runs after the other nine.
     */
    private class Fetch9 extends AsyncTask<String, String, String> {
        String z = "";
        @Override
        protected String doInBackground(String... param) {
            String SQL1 ="select allimages from Images where name=?";
            try {
                connect = CONN(un, passwords, db, call);
                PreparedStatement stmt1 = connect.prepareStatement(SQL1);
                // imagename10 is set only when the name query returned all ten rows; otherwise it
                // is null and no row matches.
                stmt1.setString(1, imagename10);
                rs = stmt1.executeQuery();
                if (rs != null) {
                    if (rs.next()) {
                        z=rs.getString("allimages");

                    }
                }
            } catch (Exception ex) {
                System.out.print("err");
                ex.printStackTrace();
                z = "No such ID";
            } finally {
                try { connect.close(); } catch (Exception closeEx) { }
            }
            return z;
        }

        @Override
        protected void onPostExecute(String r) {
            int i;
            for(i=1;i<=5;i++)
            {
                final byte[] imageByteArray = Base64.decode(r, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);
                imageView10.setImageBitmap(decodedByte);

            }
        }
    }
}
