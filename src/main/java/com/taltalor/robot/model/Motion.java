/*
 * Every field has a getter and a setter, so the editor can build a move and later read it back
 * from storage. SaveAction keeps an ordered list of these.
 */
package com.taltalor.robot.model;

/**
 * One move of a dance as the editor lists it; stored as JSON, so the field names are the format.
 */
public class Motion {
    private int actionId;
    private String actionName;
    private String actionEG;

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionEG() {
        return actionEG;
    }

    public void setActionEG(String actionEG) {
        this.actionEG = actionEG;
    }
}
