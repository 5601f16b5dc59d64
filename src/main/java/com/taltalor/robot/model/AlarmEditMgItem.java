/*
 * Serializable state for one alarm entry in an edit list. It keeps the time, AM/PM marker, label,
 * ring music name and id, repeat count, countdown text, weekdays and two UI flags.
 */
package com.taltalor.robot.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AlarmEditMgItem implements Serializable {

    /**
     * Time, AM/PM, repeat count and countdown are held as text; nothing here parses or checks
     * them.
     */
    private String alarmClockTime, amOrPm, mark, ringMusicName, repeatTimes, countdownTimer, alarmClockId;
    /**
     * isChecked and isShowDeleteView are view-state flags stored with the data.
     */
    private boolean isChecked, isShowDeleteView;
    /**
     * Every field is a String, boolean, int or ArrayList of String, so the object serializes as a
     * whole.
     */
    private ArrayList<String> weekDays;
    private int musicId;

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getAlarmClockId() {
        return alarmClockId;
    }

    public void setAlarmClockId(String alarmClockId) {
        this.alarmClockId = alarmClockId;
    }

    public String getRingMusicName() {
        return ringMusicName;
    }

    public void setRingMusicName(String ringMusicName) {
        this.ringMusicName = ringMusicName;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(String repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public String getCountdownTimer() {
        return countdownTimer;
    }

    public void setCountdownTimer(String countdownTimer) {
        this.countdownTimer = countdownTimer;
    }

    public AlarmEditMgItem() {
    }

    /**
     * Maps time to alarmClockTime, dates to weekDays and apm to amOrPm. The dates list is stored
     * by reference, so later changes to the caller's list show up here.
     */
    public AlarmEditMgItem(String time, ArrayList<String> dates, String apm, String mark, boolean isShowDeleteView,
                           boolean isChecked, String ringMusicName, String repeatTimes, String countdownTimer,
                           String alarmClockId, int musicId) {
        this.alarmClockTime = time;
        this.weekDays = dates;
        this.amOrPm = apm;
        this.mark = mark;
        this.isShowDeleteView = isShowDeleteView;
        this.isChecked = isChecked;
        this.ringMusicName = ringMusicName;
        this.repeatTimes = repeatTimes;
        this.countdownTimer = countdownTimer;
        this.alarmClockId = alarmClockId;
        this.musicId = musicId;
    }

    public String getAlarmClockTime() {
        return alarmClockTime;
    }

    public void setAlarmClockTime(String alarmClockTime) {
        this.alarmClockTime = alarmClockTime;
    }

    public ArrayList<String> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(ArrayList<String> weekDays) {
        this.weekDays = weekDays;
    }

    public String getAmOrPm() {
        return amOrPm;
    }

    public void setAmOrPm(String amOrPm) {
        this.amOrPm = amOrPm;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isShowDeleteView() {
        return isShowDeleteView;
    }

    public void setShowDeleteView(boolean showDeleteView) {
        isShowDeleteView = showDeleteView;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
