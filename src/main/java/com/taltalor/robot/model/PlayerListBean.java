/*
 * Adds one play list page, as result, to the common errorCode and message.
 */
package com.taltalor.robot.model;

/**
 * Reply holding one page of a device's play list.
 */
public class PlayerListBean extends ResponseCommonBean {
    private PlayerList result;

    public PlayerList getResult() {
        return result;
    }
}
