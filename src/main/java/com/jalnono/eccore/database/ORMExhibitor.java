/*
 * Turns an event's exhibitors and exhibitor category names into rows and hands them to
 * DatabaseHandler in one call per list. Each row gets the event id added to it. The handler is a
 * static field shared by the single instance, and every getInstance call replaces it, so the
 * context of the latest call serves every holder.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;

import com.jalnono.eccore.model.Exhibitor;
import com.jalnono.eccore.model.ExhibitorFilter;

import java.util.ArrayList;

/**
 * The exhibitors and exhibitor categories of each event.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMExhibitor {

    private static final ORMExhibitor ourInstance = new ORMExhibitor();
    private static DatabaseHandler mDatabase;

    public static ORMExhibitor getInstance(Context context) {
        // The constructor is private, so the instance is only reachable through here, and
        // mDatabase is always set before any method runs.
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMExhibitor() {
    }

    /**
     * Stores the event's exhibitors (an exhibitor already stored is replaced); with clearFirst
     * the event's previous exhibitors are removed first.
     */
    public void insertExhibitorList(ArrayList<Exhibitor> exhibitors, boolean clearFirst, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Exhibitor e : exhibitors) {
            rows.add(DatabaseHandler.values("id", e.getId(), "name", e.getName(), "event_id", eventId));
        }
        // The where clause is set only when clearFirst is true; the event id argument array is
        // passed either way.
        mDatabase.replaceRows("exhibitors", clearFirst ? "event_id = ?" : null, new String[]{eventId}, rows);
    }

    /**
     * Replaces the event's exhibitor category names with the filter's.
     */
    public void insertExhibitorFilterList(ExhibitorFilter filter, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (String category : filter.getCategories()) {
            rows.add(DatabaseHandler.values("category", category, "event_id", eventId));
        }
        mDatabase.replaceEventRows("exhibitor_filters", eventId, rows);
    }
}
