/*
 * Immutable note on a resource, which ORMNotes both builds from stored rows and writes back. The
 * id can be null for a note that was never sent. The constructor arguments follow the stored
 * column order.
 */
package com.jalnono.eccore.model;

/**
 * A user's note on a resource (session, speaker...).
 */
public class Note {

    private String id;
    private String note;
    private String resource_type;
    private String resource_id;

    public Note(String id, String note, String resource_type, String resource_id) {
        this.id = id;
        this.note = note;
        this.resource_type = resource_type;
        this.resource_id = resource_id;
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getResource_type() {
        return resource_type;
    }

    public String getResource_id() {
        return resource_id;
    }
}
