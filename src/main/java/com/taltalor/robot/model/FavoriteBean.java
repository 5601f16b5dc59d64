/*
 * Adds the grouped result map to the common errorCode and message. result stays null when the
 * reply has none.
 */
package com.taltalor.robot.model;

import java.util.List;
import java.util.Map;

/**
 * Reply of the favourites query: the favourites grouped under keys.
 */
public class FavoriteBean extends ResponseCommonBean {
    private Map<String, List<FavoriteContent>> result;

    public Map<String, List<FavoriteContent>> getResult() {
        return result;
    }
}
