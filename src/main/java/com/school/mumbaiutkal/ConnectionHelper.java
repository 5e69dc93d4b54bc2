/*
 * Builds a jTDS URL from the address, database, login and password fields and opens it with
 * DriverManager. Any failure, of the driver class or of the server, is logged and returns null
 * instead of throwing, so every caller has to check for null.
 */
package com.school.mumbaiutkal;

import android.annotation.SuppressLint;
import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens a jTDS connection to the school's SQL Server. The server address (host:port) is the
 * "db.server" setting, with the school's own address as its default.
 */
public class ConnectionHelper {
    String ip=System.getProperty("db.server","203.0.113.10:1444"),db="school_db",un="school_db",password="YOUR_DB_PASSWORD";

    /** Returns the open connection, or null, logging why, when none can be made. */
    @SuppressLint("NewApi")
    public Connection connectionclasss() {
        // Lets the calling thread open sockets; Android otherwise refuses network calls on the
        // main thread, where the app's screens call this.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection connection = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            String ConnectionURL = "jdbc:jtds:sqlserver://" + ip + ";" + "databaseName=" + db + ";user=" + un
                    + ";password=" + password + ";";
            connection = DriverManager.getConnection(ConnectionURL);
        } catch (Exception e) {
            Log.e("ERRO", String.valueOf(e.getMessage()));
        }
        return connection;
    }
}
