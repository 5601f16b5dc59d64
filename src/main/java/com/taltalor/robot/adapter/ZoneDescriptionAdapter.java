/*
 * Binds each phone area to the platform's two-line row. The name goes on the first line and the
 * code, with a "+ " prefix, on the second.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.widget.TextView;

import com.taltalor.robot.model.ZoneDescriptionModel;

import java.util.List;

/**
 * Phone areas to pick from: the name, and its code as "+ 86".
 */
public class ZoneDescriptionAdapter extends BaseViewHolderAdapter<ZoneDescriptionModel> {
    public ZoneDescriptionAdapter(Context context, List<ZoneDescriptionModel> list) {
        super(context, list, android.R.layout.simple_list_item_2);
    }

    @Override
    protected void bindData(int pos, ZoneDescriptionModel itemData) {
        ((TextView) getViewFromHolder(android.R.id.text1)).setText(itemData.getName());
        ((TextView) getViewFromHolder(android.R.id.text2)).setText("+ " + itemData.getCode());
    }
}
