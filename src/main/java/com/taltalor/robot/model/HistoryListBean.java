/*
 * History entries reuse the play list row type, so they also compare by index alone. Two history
 * rows with the same index are equal even if they hold different tracks.
 */
package com.taltalor.robot.model;

import java.util.List;

/**
 * Reply holding one page of the play history.
 */
public class HistoryListBean extends ResponseCommonBean {
    private List<PlayerList.PlayingItemVO> result;

    public List<PlayerList.PlayingItemVO> getResult() {
        return result;
    }
}
