/*
 * A read-only page of notices, with the page number and the total number of pages taken from the
 * reply.
 */
package com.taltalor.robot.model;

import java.util.List;

/**
 * One page of interaction reports.
 */
public class UseAnalysisModel {
    private int currentPage;
    /**
     * Compared with currentPage, this tells whether another page exists.
     */
    private int pageCount;
    private List<Records> records;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<Records> getRecords() {
        return records;
    }

    /**
     * One report notice: its id marks it read.
     */
    public static class Records {
        private String id;
        private String title;
        private String createTime;
        /**
         * Comes from the reply and has no setter. Marking a notice read does not change this
         * object, only a later fetch does.
         */
        private boolean read;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getCreateTime() {
            return createTime;
        }

        public boolean isRead() {
            return read;
        }
    }
}
