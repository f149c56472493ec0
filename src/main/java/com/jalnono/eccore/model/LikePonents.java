/*
 * Holds the id of a liked speaker; LikeService posts these ids on the like_speaker path.
 */
package com.jalnono.eccore.model;

/**
 * One favourite, known by the liked object's id.
 */
public class LikePonents {

    private String id;

    public LikePonents(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
