/*
 * Records in the cache table when each kind of event data was last fetched, so a download can be
 * skipped while the data is fresh. A caller checks doRefreshTable before fetching and calls
 * inserTimestampActual after storing the data. The check compares that timestamp with the current
 * clock against REFRESH_PERIOD, which is one hour (3,600,000 ms).
 */
package com.jalnono.eccore.database;

import android.content.Context;

import java.util.ArrayList;

/**
 * When each kind of event data (e.g. "C_SESSIONS") was last fetched for an event.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMCache {

    /** How long fetched data stays fresh, in ms. */
    public static final long REFRESH_PERIOD = 60 * 60 * 1000;

    private static final ORMCache ourInstance = new ORMCache();
    /**
     * Static and replaced on every getInstance call, so every holder of the instance uses the
     * handler from the latest call.
     */
    private static DatabaseHandler mDatabase;

    public static ORMCache getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMCache() {
    }

    /**
     * True when no timestamp is stored for the table and event, or it is older than
     * REFRESH_PERIOD.
     */
    public boolean doRefreshTable(String table, String eventId) {
        ArrayList<String[]> rows = mDatabase.query(
                "SELECT timestamp FROM cache WHERE table_name = ? AND event_id = ?", table, eventId);
        // Worked example: a stored 1000 with now at 3,601,001 gives 3,600,001 ms, more than
        // 3,600,000, so the result is true; at exactly 3,600,000 it is still false. Wall-clock
        // time is used, so a clock moved back keeps data fresh longer.
        return rows.isEmpty() || System.currentTimeMillis() - Long.parseLong(rows.get(0)[0]) > REFRESH_PERIOD;
    }

    /**
     * Stores now as the table's timestamp for the event.
     */
    public void inserTimestampActual(String table, String eventId) {
        // The (table_name, event_id) key makes this replace the earlier timestamp. The text value
        // is stored as an integer through the column's INTEGER affinity.
        mDatabase.replace("cache", DatabaseHandler.values("table_name", table, "event_id", eventId,
                "timestamp", String.valueOf(System.currentTimeMillis())));
    }
}
