/*
 * Maps the alarm query reply onto nested beans: errorCode and message at the top, then result
 * holding alarmClockList, one AlarmClockListBean per alarm. Only the inner bean has setters, so it
 * is the one built by hand for add and edit; the outer levels are only read.
 */
package com.altemex.unikar.karlibrary.model;

import java.util.List;

/**
 * Reply of /v1/alarmClock/query: a robot's alarms. Its AlarmClockListBean is also what add and
 * edit send.
 */
public class AlarmInfoBean {
    /**
     * Numeric code; stays 0 if nothing fills it.
     */
    private int errorCode;
    private String message;
    private ResultBean result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * May be null if the reply carries no list, so check before iterating.
         */
        private List<AlarmClockListBean> alarmClockList;

        public List<AlarmClockListBean> getAlarmClockList() {
            return alarmClockList;
        }

        public static class AlarmClockListBean {
            /**
             * Identifies the alarm for edit; fields left unset in a hand-built bean keep 0 or
             * null.
             */
            private int alarmClockId;
            /** yyyy-MM-dd HH:mm:ss */
            private String expireTime;
            /** 0 = Sunday .. 6 = Saturday */
            private List<Integer> weekList;
            private int ringAudioId;
            private String ringAudioName;
            private int repeatTimes;
            private String label;
            /** 1 on, 0 off */
            private int isOpen;

            public int getAlarmClockId() {
                return alarmClockId;
            }

            public void setAlarmClockId(int alarmClockId) {
                this.alarmClockId = alarmClockId;
            }

            public String getExpireTime() {
                return expireTime;
            }

            public void setExpireTime(String expireTime) {
                this.expireTime = expireTime;
            }

            public List<Integer> getWeekList() {
                return weekList;
            }

            public void setWeekList(List<Integer> weekList) {
                this.weekList = weekList;
            }

            public int getRingAudioId() {
                return ringAudioId;
            }

            public void setRingAudioId(int ringAudioId) {
                this.ringAudioId = ringAudioId;
            }

            public String getRingAudioName() {
                return ringAudioName;
            }

            public void setRingAudioName(String ringAudioName) {
                this.ringAudioName = ringAudioName;
            }

            public int getRepeatTimes() {
                return repeatTimes;
            }

            public void setRepeatTimes(int repeatTimes) {
                this.repeatTimes = repeatTimes;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public int getIsOpen() {
                return isOpen;
            }

            public void setIsOpen(int isOpen) {
                this.isOpen = isOpen;
            }
        }
    }
}
