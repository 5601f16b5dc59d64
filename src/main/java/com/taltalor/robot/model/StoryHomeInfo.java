/*
 * Holds a public list of StoryInfo entries, each with a String n and an int v.
 */
package com.taltalor.robot.model;

import java.util.List;

public class StoryHomeInfo {
    public List<StoryInfo> set;

    static class StoryInfo {
        public String n;
        public int v;
    }
}
