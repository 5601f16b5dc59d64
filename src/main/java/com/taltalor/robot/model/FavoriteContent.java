/*
 * Read-only mapping of one favourite's numeric id and name. The getter getfID keeps the field's
 * spelling.
 */
package com.taltalor.robot.model;

/**
 * One favourite story.
 */
public class FavoriteContent {
    private long fID;
    private String name;

    public long getfID() {
        return fID;
    }

    public String getName() {
        return name;
    }
}
