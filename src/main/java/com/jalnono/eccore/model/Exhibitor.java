/*
 * Read-only id and name, used by ORMExhibitor to build exhibitor rows.
 */
package com.jalnono.eccore.model;

/**
 * An exhibitor of an event.
 */
public class Exhibitor {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
