/*
 * Read-only mapping of the ring list reply: errorCode, then result.ringList, each ring an id,
 * display name and audio address.
 */
package com.altemex.unikar.karlibrary.model;

import java.util.List;

/**
 * Reply of /v1/alarmClock/getRingList: the rings an alarm may play.
 */
public class AlarmMusicInfosBean {
    private int errorCode;
    private ResultBean result;

    public int getErrorCode() {
        return errorCode;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * May be null if the reply carries no list; there are no setters, so only parsing fills
         * these fields.
         */
        private List<RingListBean> ringList;

        public List<RingListBean> getRingList() {
            return ringList;
        }

        public static class RingListBean {
            private int id;
            private String name;
            private String audioUrl;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAudioUrl() {
                return audioUrl;
            }
        }
    }
}
