/*
 * Holds the id that LikeService posts when syncing session likes on the like_session path.
 */
package com.jalnono.eccore.model;

/**
 * One favourite, known by the liked object's id.
 */
public class LikePostSession {

    private String id;

    public LikePostSession(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
