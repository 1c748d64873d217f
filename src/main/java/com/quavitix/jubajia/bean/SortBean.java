/*
 * A category parsed from JSON, with a string id and a display name.
 */
package com.quavitix.jubajia.bean;

/**
 * A video category.
 */
public class SortBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
