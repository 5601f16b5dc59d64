/*
 * Groups AudiobooksList entries under a letter and spell, using public fields; contentInfos starts
 * empty rather than null.
 */
package com.taltalor.robot.model;

import com.taltalor.robot.dao.AudiobooksList;

import java.util.ArrayList;
import java.util.List;

public class StoryContentListInfo {

    public String letter;
    public String spell;
    public List<AudiobooksList> contentInfos = new ArrayList<>();
}
