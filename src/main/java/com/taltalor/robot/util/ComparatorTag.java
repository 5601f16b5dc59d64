/*
 * Sorts ascending by a tag's getPosition with Integer.compare; equal positions compare as equal.
 */
package com.taltalor.robot.util;

import com.taltalor.robot.model.SectionModel;

import java.util.Comparator;

/**
 * Orders a section's albums by position.
 */
public class ComparatorTag implements Comparator<SectionModel.Tag> {
    @Override
    public int compare(SectionModel.Tag a, SectionModel.Tag b) {
        return Integer.compare(a.getPosition(), b.getPosition());
    }
}
