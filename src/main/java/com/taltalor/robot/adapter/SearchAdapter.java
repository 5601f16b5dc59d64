/*
 * Reuses StoryContentListAdapter unchanged for search results. It only passes the context and list
 * through, so all row behaviour lives in the parent.
 */
package com.taltalor.robot.adapter;

import android.content.Context;

import com.taltalor.robot.model.AudioContent;

import java.util.List;

/**
 * Search results: rows like an album's story list, with the playing row highlighted.
 */
public class SearchAdapter extends StoryContentListAdapter {
    public SearchAdapter(Context context, List<AudioContent> list) {
        super(context, list);
    }
}
