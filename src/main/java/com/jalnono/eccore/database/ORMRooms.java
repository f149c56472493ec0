/*
 * Turns an event's rooms into rows of id, name and event id and replaces the event's stored rooms
 * with them in one handler call. The handler is static and shared by the single instance, and each
 * getInstance call swaps it for one built on the new context.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;

import com.jalnono.eccore.model.Room;

import java.util.ArrayList;

/**
 * The rooms of each event.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMRooms {

    private static final ORMRooms ourInstance = new ORMRooms();
    private static DatabaseHandler mDatabase;

    public static ORMRooms getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMRooms() {
    }

    /**
     * Replaces the event's rooms with the list.
     */
    public void insertRoomsList(ArrayList<Room> rooms, String eventId) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Room r : rooms) {
            rows.add(DatabaseHandler.values("id", r.getId(), "name", r.getName(), "event_id", eventId));
        }
        mDatabase.replaceEventRows("rooms", eventId, rows);
    }
}
