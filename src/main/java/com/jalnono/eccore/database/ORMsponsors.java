/*
 * Replaces an event's stored sponsor categories with the given list, one row of id, name and event
 * id each, in a single handler call. Only the categories are written here, not the sponsors. The
 * single instance shares a static handler that each getInstance call rebinds to the caller's
 * context.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;

import com.jalnono.eccore.model.SponsorCategory;

import java.util.ArrayList;

/**
 * The sponsor categories of each event.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMsponsors {

    private static final ORMsponsors ourInstance = new ORMsponsors();
    private static DatabaseHandler mDatabase;

    public static ORMsponsors getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMsponsors() {
    }

    /**
     * Replaces the event's sponsor categories with the list.
     */
    public void insertSponsorCatList(ArrayList<SponsorCategory> categories, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (SponsorCategory c : categories) {
            rows.add(DatabaseHandler.values("id", c.getId(), "name", c.getName(), "event_id", eventId));
        }
        mDatabase.replaceEventRows("sponsor_categories", eventId, rows);
    }
}
