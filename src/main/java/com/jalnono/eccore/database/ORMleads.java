/*
 * Replaces an event's stored leads with the given list in one handler call. Each row holds the
 * attendee id, rate, note and event id; a lead has no id of its own here. The static handler is
 * rebound by every getInstance call.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;

import com.jalnono.eccore.model.Lead;

import java.util.ArrayList;

/**
 * The user's leads of each event.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMleads {

    private static final ORMleads ourInstance = new ORMleads();
    private static DatabaseHandler mDatabase;

    public static ORMleads getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMleads() {
    }

    /**
     * Replaces the event's leads with the list.
     */
    public void insertLeadsList(ArrayList<Lead> leads, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Lead l : leads) {
            rows.add(DatabaseHandler.values("attendee_id", l.getAttendee_id(), "rate", l.getRate(),
                    "note", l.getNote(), "event_id", eventId));
        }
        mDatabase.replaceEventRows("leads", eventId, rows);
    }
}
