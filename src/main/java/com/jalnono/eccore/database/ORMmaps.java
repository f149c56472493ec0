/*
 * Writes maps as rows of id, name and url, with no event column. replaceRows gets no where clause
 * and no arguments, the same way ORMExhibitor calls it when clearFirst is false. The single
 * instance's static handler is replaced on each getInstance call.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;

import com.jalnono.eccore.model.Maps;

import java.util.ArrayList;

/**
 * Maps, stored without their event.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMmaps {

    private static final ORMmaps ourInstance = new ORMmaps();
    private static DatabaseHandler mDatabase;

    public static ORMmaps getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMmaps() {
    }

    /**
     * Stores the maps; a map already stored (same id) is replaced.
     */
    public void insertMapsList(ArrayList<Maps> maps) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Maps m : maps) {
            rows.add(DatabaseHandler.values("id", m.getId(), "name", m.getName(), "url", m.getUrl()));
        }
        mDatabase.replaceRows("maps", null, null, rows);
    }
}
