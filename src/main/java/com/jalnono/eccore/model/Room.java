/*
 * Read-only id and name of a room, which ORMRooms stores per event.
 */
package com.jalnono.eccore.model;

/**
 * A room of an event.
 */
public class Room {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
