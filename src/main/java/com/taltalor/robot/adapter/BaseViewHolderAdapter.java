/*
 * Backs a list with one layout per row. getView inflates a row when none is recycled and tags it
 * with a SparseArray cache. It then remembers the row in a field and calls bindData, inside which
 * getViewFromHolder resolves ids against that row.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over one row layout: a subclass fills each row in bindData, looking its views up
 * with getViewFromHolder, which keeps them with the row so that a reused row is not searched again.
 */
public abstract class BaseViewHolderAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> datas;
    private final int layoutResId;
    /**
     * Set by getView just before bindData. getViewFromHolder reads it, so that method is only
     * valid during a bindData call.
     */
    private View row;

    public BaseViewHolderAdapter(Context context, List<T> datas, int layoutResId) {
        this.context = context;
        this.datas = datas;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            // The cache is attached once per inflated row and travels with it. Views found for one
            // item are reused when the row is recycled for another.
            convertView.setTag(new SparseArray<View>());
        }
        row = convertView;
        bindData(position, getItem(position));
        return convertView;
    }

    /**
     * The view with this id in the row being bound.
     */
    @SuppressWarnings("unchecked")
    protected View getViewFromHolder(int id) {
        SparseArray<View> views = (SparseArray<View>) row.getTag();
        View view = views.get(id);
        // A miss costs one findViewById. An id absent from the layout caches null and is searched
        // again on the next call.
        if (view == null) {
            view = row.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    protected abstract void bindData(int pos, T itemData);
}
