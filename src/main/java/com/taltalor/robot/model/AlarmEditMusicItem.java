/*
 * A mutable bean for one ring. Every field has a setter, and because it is Serializable the whole
 * object travels inside an Intent extra.
 */
package com.taltalor.robot.model;

import java.io.Serializable;

/**
 * A ring in the alarm ring list; passed back to the editor as an intent extra.
 */
public class AlarmEditMusicItem implements Serializable {
    /**
     * All fields are String, int or boolean, so default Java serialisation covers the object. A
     * field of a type that is not Serializable would make putting it in an extra fail at runtime.
     */
    private String name;
    private int musicId;
    private String url;
    private String time;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
