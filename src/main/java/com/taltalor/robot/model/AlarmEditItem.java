/*
 * Name and id are fixed by the constructor, and only the checked flag can change afterwards. A row
 * is therefore toggled in place rather than replaced.
 */
package com.taltalor.robot.model;

/**
 * A weekday in the alarm editor: its name, whether it is chosen, and its id (0 = Sunday).
 */
public class AlarmEditItem {
    private String name;
    private boolean checked;
    private int id;

    public AlarmEditItem(String name, boolean checked, int id) {
        this.name = name;
        this.checked = checked;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * This is the only mutator, so the editor flips a day's selection while its name and id stay
     * as built.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }
}
