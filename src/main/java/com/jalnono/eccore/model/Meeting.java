/*
 * Meeting id and date; ORMSchedule uses the date's first ten characters to look up the day number.
 */
package com.jalnono.eccore.model;

/**
 * A confirmed one-to-one meeting; date reads like "2027-03-10 12:30".
 */
public class Meeting {

    private String id;
    private String date;

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}
