/*
 * Read-only id and name of a category, which ORMsponsors stores per event.
 */
package com.jalnono.eccore.model;

/**
 * A sponsor category of an event.
 */
public class SponsorCategory {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
