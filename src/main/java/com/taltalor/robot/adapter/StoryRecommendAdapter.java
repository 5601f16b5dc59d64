/*
 * Passes context, sections and device width straight to AlbumAdapter and adds nothing. Layout and
 * binding are the parent's.
 */
package com.taltalor.robot.adapter;

import android.content.Context;

import com.taltalor.robot.model.SectionModel;

import java.util.List;

/**
 * The recommended albums' sections, as AlbumAdapter shows them.
 */
public class StoryRecommendAdapter extends AlbumAdapter {
    public StoryRecommendAdapter(Context context, List<SectionModel> list, int deviceWidth) {
        super(context, list, deviceWidth);
    }
}
