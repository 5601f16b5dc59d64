/*
 * Built only through setters. With no getters, its fields are read only by reflection, such as a
 * JSON serialiser turning it into the command text.
 */
package com.taltalor.robot.model;

/**
 * One move as sent to the robot: its English name and the condition that ends it.
 */
public class Action {
    private String action;
    private Condition condition;

    public void setAction(String action) {
        this.action = action;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }
}
