/*
 * Reads and writes the config table, one row per event. getConfigFromEvent builds an EventConfig
 * from the menu url. The survey methods set single flag columns through DatabaseHandler.upsert, so
 * each write keeps the row's other columns and creates the row when the event has none yet.
 */
package com.jalnono.eccore.database;

import android.content.Context;

import com.jalnono.eccore.model.EventConfig;

import java.util.ArrayList;

/**
 * Per-event configuration: the menu url and the survey flags.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMConfig {

    private static final ORMConfig ourInstance = new ORMConfig();
    /**
     * Static and replaced on every getInstance call, so the handler from the latest call serves
     * every holder of the instance.
     */
    private static DatabaseHandler mDatabase;

    public static ORMConfig getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMConfig() {
    }

    /**
     * The event's configuration, or null when none is stored.
     */
    public EventConfig getConfigFromEvent(String eventId) {
        ArrayList<String[]> rows = mDatabase.query("SELECT menuurl FROM config WHERE event_id = ?", eventId);
        // Only menuurl is read from the row. A row created by a survey update alone has no
        // menuurl, so the EventConfig then gets null.
        return rows.isEmpty() ? null : new EventConfig(rows.get(0)[0]);
    }

    /**
     * Stores whether the event has session surveys (isFromSession) or speaker surveys.
     */
    public void updateSurveys(String eventId, boolean show, boolean isFromSession) {
        // isFromSession picks the column: true writes sessions_surveys, false writes
        // speakers_surveys. show becomes "1" or "0", and the other flag is left untouched.
        mDatabase.upsert("config", "event_id", eventId,
                DatabaseHandler.values(isFromSession ? "sessions_surveys" : "speakers_surveys", show ? "1" : "0"));
    }

    /**
     * Stores whether the event has a post-event survey.
     */
    public void updatePostEventSurveys(String eventId, boolean show) {
        // The same upsert pattern, setting only post_event_surveys and creating the event's row
        // when it is absent.
        mDatabase.upsert("config", "event_id", eventId,
                DatabaseHandler.values("post_event_surveys", show ? "1" : "0"));
    }
}
