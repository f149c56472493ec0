/*
 * Stores the files attached to one resource of an event, tagging each row with the resource id,
 * its numeric type as text and the event id. The same three values form the where clause, so only
 * that resource's earlier files are replaced and other resources of the event keep theirs.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;

import com.jalnono.eccore.model.Files;

import java.util.ArrayList;

/**
 * Files of sponsors, speakers, sessions and exhibitors.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMMedia {

    private static final ORMMedia ourInstance = new ORMMedia();
    private static DatabaseHandler mDatabase;

    public static ORMMedia getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMMedia() {
    }

    /**
     * Replaces the files of the resource (resourceType: 0 sponsor, 1 speaker, 2 session,
     * 3 exhibitor) in the event.
     */
    public void insertMediaList(ArrayList<Files> files, String resourceId, int resourceType, String eventId) {
        // The type is stored and matched as text, for example resourceType 2 becomes "2", so row
        // values and where arguments agree.
        String type = String.valueOf(resourceType);
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Files f : files) {
            rows.add(DatabaseHandler.values("id", f.getId(), "name", f.getName(), "url", f.getUrl(),
                    "resource_id", resourceId, "resource_type", type, "event_id", eventId));
        }
        mDatabase.replaceRows("media", "resource_id = ? AND resource_type = ? AND event_id = ?",
                new String[]{resourceId, type, eventId}, rows);
    }
}
