/*
 * Holds a single background audio URL string.
 */
package com.taltalor.robot.model;

public class BackGroudAudioUtils {

    private String backGroudAudioURL;

    public String getBackGroudAudioURL() {
        return backGroudAudioURL;
    }

    public void setBackGroudAudioURL(String backGroudAudioURL) {
        this.backGroudAudioURL = backGroudAudioURL;
    }
}
