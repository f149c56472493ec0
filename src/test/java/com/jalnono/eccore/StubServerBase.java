/*
 * Base class for Robolectric tests that send the library's requests to a local EventApiServer and
 * then check the results. Before each test it starts a new server on a port the system picks,
 * loading the JSON files under stubs/data, and sets eccore.server to that server's loopback URL.
 * After each test it stops the server and clears the property. Subclasses seed the user table with
 * storeUser, send Volley requests through send with a Recorder, then read the local database with
 * rows or the server's state with serverGet.
 */
package com.jalnono.eccore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.android.volley.Request;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eventapi.EventApiServer;

/**
 * Runs each test against a fresh stand-in server (stubs/) on a free loopback port, with
 * eccore.server pointing the library at it, and a fresh database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerBase {

    protected static final String EVENT = "101";
    protected static final String USER = "7";

    protected Context context;
    protected EventApiServer server;

    @Before
    public void startServer() {
        // Port 0 asks for any free port. The data path is relative to the working directory, so
        // tests must run from the project folder; a missing folder makes start throw
        // UncheckedIOException.
        server = EventApiServer.start(Paths.get("stubs/data"), 0);
        // Built from server.port(), which is the port actually bound, not the 0 that was
        // requested.
        System.setProperty("eccore.server", "http://127.0.0.1:" + server.port());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so a later test does not point at a server that has been stopped.
        System.clearProperty("eccore.server");
    }

    /** Stores the user as the app's login does, replacing a stored user of the same id. */
    protected void storeUser(String id, String token, String eventLoggedIn) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("user_token", token);
        values.put("eventLoggedIn", eventLoggedIn);
        DatabaseHandler db = new DatabaseHandler(context);
        db.getWritableDatabase().replace(DatabaseHandler.TABLE_USER, null, values);
        db.close();
    }

    /** Column values of the rows the query returns, one string per row (columns joined by "|"). */
    protected List<String> rows(String sql, String... args) {
        DatabaseHandler db = new DatabaseHandler(context);
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // A NULL column comes back from getString as null, which StringBuilder appends
                    // as the text "null": a row (7, NULL) becomes "7|null".
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        db.close();
        return rows;
    }

    /** Runs the main looper (where Volley delivers replies) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second limit; the assert below fails the test instead of spinning forever when no
        // answer comes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper, where replies are delivered; without this
            // a paused looper never calls the listener. The sleep gives Volley's network threads
            // time to work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Queues the request and waits for the listener's first answer. */
    protected Recorder send(Request<?> request, Recorder recorder) {
        VolleyConnector.getInstance(context).addToRequestQueue(request);
        // Waits only for the first answer. A Recorder that already holds an answer returns at
        // once, and any later answers may arrive after this returns.
        waitFor(() -> recorder.answers() > 0);
        return recorder;
    }

    /** A GET on the stand-in, as the server sees its state. */
    protected String serverGet(String path) throws Exception {
        // The server answers 401 without a non-empty appId header. getInputStream throws
        // IOException on an error status, so a wrong path fails the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + path).openConnection();
        c.setRequestProperty("appId", "test");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Records what a listener is told. */
    protected static class Recorder implements VolleyResponseListener, VolleyResponseListenerLike {
        /**
         * responses and codes grow together, so the same index in each belongs to one call.
         */
        public final List<Object> responses = new ArrayList<>();
        public final List<Integer> codes = new ArrayList<>();
        public final List<String> errors = new ArrayList<>();

        @Override
        public void onResponse(Object response, int requestCode) {
            responses.add(response);
            codes.add(requestCode);
        }

        @Override
        public void onResponse(Object response, int requestCode, String kind) {
            // The kind argument is dropped, so both callback forms are recorded the same way.
            onResponse(response, requestCode);
        }

        @Override
        public void onError(String error) {
            errors.add(error);
        }

        public int answers() {
            // Counts errors as well as responses, which lets send stop waiting on a failure too.
            return responses.size() + errors.size();
        }
    }
}
