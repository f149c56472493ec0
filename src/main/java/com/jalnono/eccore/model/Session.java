/*
 * Read-only session id, title and start date; with no setters, the values cannot change once the
 * object exists.
 */
package com.jalnono.eccore.model;

/**
 * A session of an event; start_date reads like "2027-03-10 09:00".
 */
public class Session {

    private String id;
    private String title;
    private String start_date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStart_date() {
        return start_date;
    }
}
