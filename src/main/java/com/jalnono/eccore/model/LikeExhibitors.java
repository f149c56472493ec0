/*
 * Holds just an id, which is set once in the constructor and read through getId.
 */
package com.jalnono.eccore.model;

/**
 * One favourite, known by the liked object's id.
 */
public class LikeExhibitors {

    private String id;

    public LikeExhibitors(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
