/*
 * Holds just the id of a followed attendee; LikeService posts these ids on the follow_user path.
 */
package com.jalnono.eccore.model;

/**
 * One favourite, known by the liked object's id.
 */
public class LikeAttendees {

    private String id;

    public LikeAttendees(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
