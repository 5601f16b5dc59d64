/*
 * Holds the end condition as text. duration is only set here and is never read in this class.
 */
package com.taltalor.robot.model;

/**
 * When a move ends: after duration milliseconds.
 */
public class Condition {
    private String duration;

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
