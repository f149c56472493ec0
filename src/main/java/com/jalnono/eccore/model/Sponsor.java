/*
 * Read-only sponsor id and name, with category_id pointing to the sponsor category the sponsor
 * belongs to.
 */
package com.jalnono.eccore.model;

/**
 * A sponsor of an event.
 */
public class Sponsor {

    private String id;
    private String name;
    private String category_id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory_id() {
        return category_id;
    }
}
