/*
 * Compares by getIndex with Integer.compare, which can't overflow the way subtraction can; equal
 * indexes give 0, so a stable sort keeps their order.
 */
package com.taltalor.robot.util;

import com.taltalor.robot.model.PlayerList;

import java.util.Comparator;

/**
 * Orders play list rows by their index in the list.
 */
public class ComparatorMusic implements Comparator<PlayerList.PlayingItemVO> {
    @Override
    public int compare(PlayerList.PlayingItemVO a, PlayerList.PlayingItemVO b) {
        return Integer.compare(a.getIndex(), b.getIndex());
    }
}
