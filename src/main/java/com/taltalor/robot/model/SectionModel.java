/*
 * A read-only mapping of one home page section and its albums, with no setters at either level.
 * Everything comes from parsing, and absent fields keep their defaults.
 */
package com.taltalor.robot.model;

import java.util.List;

/**
 * One section of the story home page: a titled grid of albums in columns columns.
 */
public class SectionModel {
    private String name;
    /**
     * Text, as it travels on as a String extra.
     */
    private String type;
    /**
     * Stays 0 when the reply omits columns.
     */
    private int columns;
    private int position;
    /**
     * Null when the section has no list field.
     */
    private List<Tag> list;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getColumns() {
        return columns;
    }

    public int getPosition() {
        return position;
    }

    public List<Tag> getList() {
        return list;
    }

    /**
     * One album of a section; displayName, when set, is shown instead of name.
     */
    public static class Tag {
        private String name;
        private String displayName;
        private String uri;
        /**
         * A long, so album ids beyond the int range still parse.
         */
        private long albumId;
        private int position;

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getUri() {
            return uri;
        }

        public long getAlbumId() {
            return albumId;
        }

        public int getPosition() {
            return position;
        }
    }
}
