/*
 * Maps the nested result.data list of words. Either level stays null when it is absent from the
 * reply.
 */
package com.taltalor.robot.model;

import java.util.List;

/**
 * Reply of the hot words query.
 */
public class HotWordBean extends ResponseCommonBean {
    private HotWords result;

    public HotWords getResult() {
        return result;
    }

    public static class HotWords {
        private List<String> data;

        public List<String> getData() {
            return data;
        }
    }
}
