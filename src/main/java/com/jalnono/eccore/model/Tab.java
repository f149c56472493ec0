/*
 * Id and name have no accessors; ORMMenu stores lists of these as Gson JSON.
 */
package com.jalnono.eccore.model;

/**
 * A tab of an event's app; tabs are stored as the JSON they came in.
 */
public class Tab {

    private String id;
    private String name;
}
