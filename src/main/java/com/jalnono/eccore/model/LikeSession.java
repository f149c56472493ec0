/*
 * Holds only an id, fixed at construction; there is no setter to change it.
 */
package com.jalnono.eccore.model;

/**
 * One favourite, known by the liked object's id.
 */
public class LikeSession {

    private String id;

    public LikeSession(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
