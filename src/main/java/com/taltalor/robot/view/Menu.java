/*
 * Holds the items in the order they were added, plus the slide-over flag. getItem scans them in
 * that order and returns the first item whose direction matches, so a second item added for the
 * same side is never returned.
 */
package com.taltalor.robot.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu that a {@link SlideAndDragListView} row shows when slid, one {@link MenuItem} a side.
 */
public class Menu {
    /**
     * Whether a row may slide on past its menu: slid past half of the rest of the row, it is deleted.
     */
    final boolean slideOver;
    private final List<MenuItem> items = new ArrayList<>();

    public Menu(boolean slideOver) {
        this.slideOver = slideOver;
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    /**
     * The item on the given side, or null.
     */
    MenuItem getItem(int direction) {
        for (MenuItem item : items) {
            if (item.direction == direction) {
                return item;
            }
        }
        return null;
    }
}
