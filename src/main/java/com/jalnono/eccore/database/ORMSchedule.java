/*
 * Stores an event's meetings, each with its id, its full date, the event id and a day number
 * looked up in the caller's map. The map is keyed by the date part of each meeting's date, so the
 * caller has to build it for the same event before calling.
 */
package com.jalnono.eccore.database;

import android.content.ContentValues;
import android.content.Context;

import com.jalnono.eccore.model.Meeting;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's confirmed meetings of each event.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMSchedule {

    private static final ORMSchedule ourInstance = new ORMSchedule();
    private static DatabaseHandler mDatabase;

    public static ORMSchedule getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMSchedule() {
    }

    /**
     * Replaces the event's meetings with the list; each is stored with the day number of its
     * date (as DatabaseHandler.getHashDaysbyEventId gives them), null when absent.
     */
    public void insertMeetingList(ArrayList<Meeting> meetings, String eventId, HashMap<String, String> days) {
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (Meeting m : meetings) {
            rows.add(DatabaseHandler.values("id", m.getId(), "date", m.getDate(),
                    "day", days.get(m.getDate().substring(0, 10)), "event_id", eventId));
        }
        mDatabase.replaceEventRows("meetings", eventId, rows);
    }
}
