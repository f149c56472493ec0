/*
 * Keeps one menu row per event, holding the menu JSON, the user id and the tabs JSON, written by
 * upserts keyed on event_id. insertMenu and insertTabs each pass only their own columns, so they
 * can run in either order against the same row. getMenu returns the raw JSON text, not a Menu.
 */
package com.jalnono.eccore.database;

import android.content.Context;

import com.google.gson.Gson;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.Tab;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;

/**
 * Each event's menu and tabs, stored as the JSON they came in.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMMenu {

    private static final ORMMenu ourInstance = new ORMMenu();
    private static DatabaseHandler mDatabase;

    public static ORMMenu getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMMenu() {
    }

    /**
     * The event's stored menu JSON, or null.
     */
    public String getMenu(String eventId) {
        ArrayList<String[]> rows = mDatabase.query("SELECT menu FROM menu WHERE event_id = ?", eventId);
        // Only the first row is read; with no row for the event the result is null.
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    /**
     * Stores the event's menu, with the id of the user it was fetched for (null when none).
     */
    public void insertMenu(Menu menu, String eventId, User user) {
        mDatabase.upsert("menu", "event_id", eventId, DatabaseHandler.values("menu", new Gson().toJson(menu),
                "user_id", user != null ? user.getId() : null));
    }

    /**
     * Stores the event's tabs in its menu row.
     */
    public void insertTabs(ArrayList<Tab> tabs, String eventId) {
        mDatabase.upsert("menu", "event_id", eventId, DatabaseHandler.values("tabs", new Gson().toJson(tabs)));
    }
}
