/*
 * Title and items have no accessors; ORMMenu turns the whole object into JSON with Gson.
 */
package com.jalnono.eccore.model;

import java.util.List;

/**
 * An event's app menu; it is stored as the JSON it came in.
 */
public class Menu {

    private String title;
    private List<String> items;
}
