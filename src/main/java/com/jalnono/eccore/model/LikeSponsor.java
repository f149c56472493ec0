/*
 * Holds the id that LikeService posts when syncing sponsor likes on the like_sponsor path.
 */
package com.jalnono.eccore.model;

/**
 * One favourite, known by the liked object's id.
 */
public class LikeSponsor {

    private String id;

    public LikeSponsor(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
