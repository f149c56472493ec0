/*
 * Stores and reads an event's languages through the shared DatabaseHandler, which each getInstance
 * call replaces. A write replaces the event's whole set in one call, and a read maps each result
 * row back to a Languages by column position.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;

import com.jalnono.eccore.model.Languages;

import java.util.ArrayList;

/**
 * The languages of each event.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMLanguages {

    private static final ORMLanguages ourInstance = new ORMLanguages();
    private static DatabaseHandler mDatabase;

    public static ORMLanguages getInstance(Context context) {
        // The handler is static, so replacing it here changes the database used by every holder of
        // the instance.
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMLanguages() {
    }

    /**
     * Replaces the event's languages with the list.
     */
    public void insertLanguages(ArrayList<Languages> languages, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Languages l : languages) {
            rows.add(DatabaseHandler.values("code", l.getCode(), "name", l.getName(), "event_id", eventId));
        }
        mDatabase.replaceEventRows("languages", eventId, rows);
    }

    /**
     * The event's languages, in the order they were stored.
     */
    public ArrayList<Languages> getLanguages(String eventId) {
        ArrayList<Languages> languages = new ArrayList<>();
        for (String[] row : mDatabase.query(
                "SELECT code, name FROM languages WHERE event_id = ? ORDER BY rowid", eventId)) {
            // row[0] and row[1] follow the select order, code then name; an event with no rows
            // yields an empty list, never null.
            languages.add(new Languages(row[0], row[1]));
        }
        return languages;
    }
}
