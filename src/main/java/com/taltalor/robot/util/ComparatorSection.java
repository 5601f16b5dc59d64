/*
 * Sorts ascending by getPosition with Integer.compare; sections with equal positions compare as
 * equal.
 */
package com.taltalor.robot.util;

import com.taltalor.robot.model.SectionModel;

import java.util.Comparator;

/**
 * Orders the story home page's sections by position.
 */
public class ComparatorSection implements Comparator<SectionModel> {
    @Override
    public int compare(SectionModel a, SectionModel b) {
        return Integer.compare(a.getPosition(), b.getPosition());
    }
}
