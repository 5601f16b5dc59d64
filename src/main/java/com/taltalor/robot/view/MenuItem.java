/*
 * Item values are fixed at build time through the Builder. The Builder defaults the side to
 * DIRECTION_RIGHT and leaves the width at zero unless set. The fields are package-private and are
 * read directly by SlideAndDragListView and Menu.
 */
package com.taltalor.robot.view;

import android.graphics.drawable.Drawable;

/**
 * One button of a {@link SlideAndDragListView} row menu: its width, background and side.
 */
public class MenuItem {
    /**
     * Shown on the left, opened by a slide to the right.
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * Shown on the right, opened by a slide to the left.
     */
    public static final int DIRECTION_RIGHT = -1;

    final int width;
    final Drawable background;
    /**
     * The sign of direction matches the sign of the row translation that uncovers this item. That
     * is why direction times width is where an open row comes to rest: -200 for a right-hand item
     * 200 wide.
     */
    final int direction;

    private MenuItem(Builder builder) {
        width = builder.width;
        background = builder.background;
        direction = builder.direction;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private int direction = DIRECTION_RIGHT;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
