/*
 * Stand-in for the school's SQL Server, used by the tests and the start only. A small TDS 7.1 server
 * on this machine's loopback that the real jTDS 1.3.1 driver logs in to. It speaks just the part of
 * TDS that jTDS uses for the app's calls (LOGIN7, SQL batches, RPC sp_prepare and sp_execute) and
 * hands every statement to an in-memory H2 database in MSSQLServer mode, case-insensitive in data
 * and names like SQL Server's default collation. Every result is what H2 computes from the data.
 */
package com.school.mumbaiutkal.stubs;

import org.h2.tools.RunScript;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStandIn implements AutoCloseable {
    private static final AtomicInteger DATABASES = new AtomicInteger();
    /** Latin1_General_CI_AS, the collation sent at login and with every string. */
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final int DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF;
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10;
    private static final int SQL_BATCH = 1, SP_PREPARE = 11, SP_EXECUTE = 12;
    /** A quoted literal, left as it is, or a parameter name @Pn that jTDS put for the n+1th '?'. */
    private static final Pattern PARAMETER = Pattern.compile("'(?:[^']|'')*'|@P(\\d+)");

    private final String url;
    private final String login, password;
    /** Keeps the in-memory database alive while the server runs. */
    private final Connection keeper;
    private final ServerSocket serverSocket;

    /**
     * Creates the database, runs the T-SQL scripts on it (the schema, then data) and serves on the
     * given port of the loopback address, 0 for a free one, accepting only the given login.
     */
    public SqlServerStandIn(int port, String login, String password, String... scripts)
            throws SQLException, IOException {
        this.login = login;
        this.password = password;
        url = "jdbc:h2:mem:school_db" + DATABASES.incrementAndGet() + ";MODE=MSSQLServer;IGNORECASE=TRUE;"
                + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DATABASE_TO_UPPER=FALSE";
        keeper = DriverManager.getConnection(url);
        for (String script : scripts) {
            RunScript.execute(keeper, new StringReader(script));
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        start(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    start(() -> serve(socket));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    /** The port it listens on, which the db.server setting names as "127.0.0.1:port". */
    public int port() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException, SQLException {
        serverSocket.close();
        keeper.close();
    }

    private static void start(Runnable work) {
        Thread thread = new Thread(work, "sql-server-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** One client session: the login, then each SQL batch or RPC with its reply. */
    private void serve(Socket socket) {
        try (socket; Connection db = DriverManager.getConnection(url)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            ByteBuffer loginPacket = read(in).body();
            int packetSize = loginPacket.getInt(8) > 0 ? loginPacket.getInt(8) : 4096;
            if (!login(loginPacket, out, packetSize)) {
                return;
            }
            Map<Integer, String> prepared = new HashMap<>();
            while (true) {
                Message request = read(in);
                Tokens reply = new Tokens();
                if (request.type() == SQL_BATCH) {
                    batch(db, StandardCharsets.UTF_16LE.decode(request.body()).toString(), reply);
                } else {
                    rpc(db, request.body(), prepared, reply);
                }
                reply.send(out, packetSize);
            }
        } catch (IOException | SQLException closed) {
            // conn.close() in jTDS just closes the socket, which ends the session.
        }
    }

    /** A client message: its packet type (1 a SQL batch, 3 an RPC, 16 a login) and its payload. */
    private record Message(int type, ByteBuffer body) {
    }

    /** Reads one client message, which may span several packets. */
    private static Message read(DataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        do {
            in.readFully(header);
            byte[] payload = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
            in.readFully(payload);
            message.write(payload);
        } while ((header[1] & 1) == 0);
        return new Message(header[0], ByteBuffer.wrap(message.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
    }

    /** Checks LOGIN7's login and password and answers as SQL Server does; true when accepted. */
    private boolean login(ByteBuffer packet, OutputStream out, int packetSize) throws IOException {
        String user = loginString(packet, 40), database = loginString(packet, 68);
        char[] scrambled = loginString(packet, 44).toCharArray();
        for (int i = 0; i < scrambled.length; i++) {
            int c = scrambled[i];
            scrambled[i] = (char) ((((c >> 4) & 0x0F0F) | ((c << 4) & 0xF0F0)) ^ 0x5A5A);
        }
        Tokens reply = new Tokens();
        boolean accepted = login.equals(user) && password.equals(new String(scrambled));
        if (accepted) {
            Tokens env = new Tokens();
            env.write(1);
            env.bvarchar(database);
            env.bvarchar("master");
            reply.token(0xE3, env);
            Tokens collation = new Tokens();
            collation.write(7);
            collation.write(COLLATION.length);
            collation.write(COLLATION, 0, COLLATION.length);
            collation.write(0);
            reply.token(0xE3, collation);
            Tokens ack = new Tokens();
            ack.write(1);
            ack.write(new byte[]{0x71, 0x00, 0x00, 0x01}, 0, 4);
            ack.bvarchar("Microsoft SQL Server");
            ack.write(new byte[]{8, 0, 0, 0}, 0, 4);
            reply.token(0xAD, ack);
            reply.done(DONE, 0, 0);
        } else {
            reply.error(18456, "Login failed for user '" + user + "'.");
            reply.done(DONE, DONE_ERROR, 0);
        }
        reply.send(out, packetSize);
        return accepted;
    }

    private static String loginString(ByteBuffer packet, int at) {
        int offset = packet.getShort(at) & 0xFFFF, length = (packet.getShort(at + 2) & 0xFFFF) * 2;
        return new String(packet.array(), offset, length, StandardCharsets.UTF_16LE);
    }

    /**
     * Runs a SQL batch. SQL Server's own facts are answered for it (@@MAX_PRECISION is 38) and its
     * SET session options, which H2 does not have, are taken as they come.
     */
    private static void batch(Connection db, String sql, Tokens reply) {
        String statement = sql.replace("@@MAX_PRECISION", "38").replaceAll("(?im)^\\s*SET\\s.*$", "");
        try (Statement st = db.createStatement()) {
            reply.results(st, st.execute(statement), DONE, 0);
        } catch (SQLException e) {
            reply.error(e);
            reply.done(DONE, DONE_ERROR, 0);
        }
    }

    /** sp_prepare keeps the SQL under a new handle; sp_execute runs it with the values given. */
    private static void rpc(Connection db, ByteBuffer request, Map<Integer, String> prepared, Tokens reply) {
        int nameLength = request.getShort(), procedure = nameLength == -1 ? request.getShort() : -1;
        request.position(request.position() + 2 + 2 * Math.max(nameLength, 0));
        List<Object> values = new ArrayList<>();
        while (request.hasRemaining()) {
            int name = request.get() & 0xFF;
            request.position(request.position() + 2 * name + 1);
            values.add(value(request));
        }
        if (procedure == SP_PREPARE) {
            int handle = prepared.size() + 1;
            prepared.put(handle, (String) values.get(2));
            reply.returnStatus();
            Tokens output = new Tokens();
            output.bvarchar("");
            output.write(new byte[]{1, 0, 0, 0, 0, 0x26, 4, 4}, 0, 8);
            output.integer(handle);
            reply.token(0xAC, output);
            reply.done(DONEPROC, 0, 0);
            return;
        }
        String sql = procedure == SP_EXECUTE ? prepared.get((Integer) values.get(0)) : null;
        try {
            if (sql == null) {
                throw new SQLException("Could not find stored procedure or prepared statement.");
            }
            Matcher parameters = PARAMETER.matcher(sql);
            StringBuilder h2 = new StringBuilder();
            while (parameters.find()) {
                String parameter = parameters.group(1) == null ? parameters.group()
                        : "?" + (Integer.parseInt(parameters.group(1)) + 1);
                parameters.appendReplacement(h2, Matcher.quoteReplacement(parameter));
            }
            parameters.appendTail(h2);
            try (PreparedStatement st = db.prepareStatement(h2.toString())) {
                for (int i = 1; i < values.size(); i++) {
                    st.setObject(i, values.get(i));
                }
                reply.results(st, st.execute(), DONEINPROC, DONE_MORE);
            }
        } catch (SQLException e) {
            reply.error(e);
        }
        reply.returnStatus();
        reply.done(DONEPROC, 0, 0);
    }

    /** An RPC parameter's value, of the types jTDS sends for these calls: INTN, NVARCHAR, NTEXT. */
    private static Object value(ByteBuffer request) {
        int type = request.get() & 0xFF;
        if (type == 0x26) {
            request.get();
            int length = request.get();
            return length == 0 ? null : length == 4 ? (Object) request.getInt() : (Object) request.getLong();
        }
        int length;
        if (type == 0xE7) {
            request.position(request.position() + 2 + COLLATION.length);
            length = request.getShort() & 0xFFFF;
            if (length == 0xFFFF) {
                return null;
            }
        } else if (type == 0x63) {
            request.position(request.position() + 4 + COLLATION.length);
            length = request.getInt();
        } else {
            // Any other parameter type stops here, unlike SQL Server, which also accepts types
            // such as bit or datetime. serve doesn't catch this exception, so it ends the session
            // and closes its socket.
            throw new IllegalArgumentException("TDS type 0x" + Integer.toHexString(type) + " is not served");
        }
        byte[] text = new byte[length];
        request.get(text);
        return new String(text, StandardCharsets.UTF_16LE);
    }

    /** A reply's token stream, little-endian as TDS writes it, sent as packets of type 4. */
    private static class Tokens extends ByteArrayOutputStream {
        void shortInt(int value) {
            write(value);
            write(value >> 8);
        }

        void integer(int value) {
            shortInt(value);
            shortInt(value >> 16);
        }

        void ucs2(String text) {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
            write(bytes, 0, bytes.length);
        }

        void bvarchar(String text) {
            write(text.length());
            ucs2(text);
        }

        void token(int type, Tokens body) {
            write(type);
            shortInt(body.size());
            write(body.buf, 0, body.size());
        }

        void done(int type, int status, long count) {
            write(type);
            shortInt(status);
            shortInt(0);
            integer((int) count);
        }

        void returnStatus() {
            write(0x79);
            integer(0);
        }

        void error(SQLException e) {
            error(e.getErrorCode() > 0 ? e.getErrorCode() : 50000, e.getMessage());
        }

        void error(int number, String message) {
            Tokens body = new Tokens();
            body.integer(number);
            body.write(1);
            body.write(16);
            body.shortInt(message.length());
            body.ucs2(message);
            body.bvarchar("school_db");
            body.bvarchar("");
            body.shortInt(1);
            token(0xAA, body);
        }

        /**
         * Each result of a statement: a result set as its column metadata, rows and a DONE with
         * its row count, or an update count. Columns go as NVARCHAR(4000), or as NTEXT when a
         * value is longer than 4000 characters, as SQL Server sends nvarchar(max) to TDS 7.1.
         */
        void results(Statement st, boolean isResultSet, int doneType, int more) throws SQLException {
            do {
                if (!isResultSet) {
                    if (st.getUpdateCount() == -1) {
                        return;
                    }
                    done(doneType, DONE_COUNT | more, st.getUpdateCount());
                    continue;
                }
                try (ResultSet rs = st.getResultSet()) {
                    int columns = rs.getMetaData().getColumnCount();
                    boolean[] ntext = new boolean[columns];
                    List<String[]> rows = new ArrayList<>();
                    while (rs.next()) {
                        String[] row = new String[columns];
                        for (int i = 0; i < columns; i++) {
                            row[i] = rs.getString(i + 1);
                            ntext[i] |= row[i] != null && row[i].length() > 4000;
                        }
                        rows.add(row);
                    }
                    write(0x81);
                    shortInt(columns);
                    for (int i = 0; i < columns; i++) {
                        shortInt(0);
                        shortInt(1);
                        // Every column goes as NVARCHAR or NTEXT text whatever its H2 type, unlike
                        // SQL Server, which describes an int or date column with its own type.
                        write(ntext[i] ? 0x63 : 0xE7);
                        if (ntext[i]) {
                            integer(Integer.MAX_VALUE);
                        } else {
                            shortInt(8000);
                        }
                        write(COLLATION, 0, COLLATION.length);
                        if (ntext[i]) {
                            shortInt(0);
                        }
                        bvarchar(rs.getMetaData().getColumnLabel(i + 1));
                    }
                    for (String[] row : rows) {
                        write(0xD1);
                        for (int i = 0; i < columns; i++) {
                            int bytes = row[i] == null ? -1 : row[i].length() * 2;
                            if (ntext[i] && bytes < 0) {
                                write(0);
                            } else if (ntext[i]) {
                                write(16);
                                write(new byte[24], 0, 24);
                                integer(bytes);
                            } else {
                                shortInt(bytes);
                            }
                            if (bytes >= 0) {
                                ucs2(row[i]);
                            }
                        }
                    }
                    done(doneType, DONE_COUNT | more, rows.size());
                }
            } while ((isResultSet = st.getMoreResults()) || st.getUpdateCount() != -1);
        }

        void send(OutputStream out, int packetSize) throws IOException {
            int at = 0, packet = 1;
            do {
                int length = Math.min(packetSize - 8, size() - at);
                boolean last = at + length == size();
                out.write(new byte[]{4, (byte) (last ? 1 : 0), (byte) ((length + 8) >> 8), (byte) (length + 8),
                        0, 0, (byte) packet++, 0});
                out.write(buf, at, length);
                at += length;
            } while (at < size());
            out.flush();
        }
    }
}
