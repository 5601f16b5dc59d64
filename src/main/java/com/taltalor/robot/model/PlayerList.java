/*
 * Holds one page of rows and a finished flag, and PlayerListBean wraps it in a reply. Rows compare
 * by index alone, so indexOf, contains and remove on a row list find a row from its index,
 * ignoring all other fields.
 */
package com.taltalor.robot.model;

import java.util.List;

/**
 * One page of a device's play list; finished tells that no page follows.
 */
public class PlayerList {
    private List<PlayingItemVO> playingList;
    private boolean finished;

    public List<PlayingItemVO> getPlayingList() {
        return playingList;
    }

    public void setPlayingList(List<PlayingItemVO> playingList) {
        this.playingList = playingList;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * One row of the play list. Rows are equal when their index is: the player finds the
     * current row with indexOf on a probe that holds only the index.
     */
    public static class PlayingItemVO {
        /**
         * id does not take part in equals. Two rows with different ids but the same index are
         * equal.
         */
        private long id;
        private String name;
        private String artist;
        private int index;
        private boolean fa;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getArtist() {
            return artist;
        }

        public void setArtist(String artist) {
            this.artist = artist;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isFa() {
            return fa;
        }

        public void setFa(boolean fa) {
            this.fa = fa;
        }

        @Override
        public boolean equals(Object o) {
            // Only index is compared, and id, name, artist and fa are ignored. For example, a
            // probe made with new PlayingItemVO() and setIndex(3) equals the parsed row whose
            // index is 3, so indexOf returns that row's position.
            return o instanceof PlayingItemVO && ((PlayingItemVO) o).index == index;
        }

        @Override
        public int hashCode() {
            // Returns index so hashing agrees with equals. In a HashSet, rows with the same index
            // collapse into one.
            return index;
        }
    }
}
