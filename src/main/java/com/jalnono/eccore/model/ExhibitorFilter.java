/*
 * Holds the category names that ORMExhibitor stores as one row each; the getter returns the list
 * itself.
 */
package com.jalnono.eccore.model;

import java.util.List;

/**
 * The exhibitor category names of an event.
 */
public class ExhibitorFilter {

    private List<String> categories;

    public List<String> getCategories() {
        return categories;
    }
}
