/*
 * Attendee id, rate and note of a lead. All three are text, including the rate, and ORMleads
 * stores them as given.
 */
package com.jalnono.eccore.model;

/**
 * A lead the user took of an attendee.
 */
public class Lead {

    private String attendee_id;
    private String rate;
    private String note;

    public String getAttendee_id() {
        return attendee_id;
    }

    public String getRate() {
        return rate;
    }

    public String getNote() {
        return note;
    }
}
