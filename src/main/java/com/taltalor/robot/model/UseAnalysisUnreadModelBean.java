/*
 * When result is missing, getResult is null. When result is present without count, the count is 0.
 */
package com.taltalor.robot.model;

/**
 * Reply of the unread interaction report count.
 */
public class UseAnalysisUnreadModelBean extends ResponseCommonBean {
    private Unread result;

    public Unread getResult() {
        return result;
    }

    public static class Unread {
        private int count;

        public int getCount() {
            return count;
        }
    }
}
