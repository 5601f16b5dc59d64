/*
 * Binds report records to the platform's two-line row, with the title in text1 and the creation
 * time in text2.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.taltalor.robot.model.UseAnalysisModel;
import com.taltalor.robot.ui.UseAnalysisMsgActivity;

import java.util.List;

/**
 * Usage reports: the title (bold while unread) and the time. Each row shown counts as seen: its
 * id goes to UseAnalysisMsgActivity.addReadMsg, which marks them read on leaving.
 */
public class UseAnalysisAdapter extends BaseViewHolderAdapter<UseAnalysisModel.Records> {
    public UseAnalysisAdapter(Context context, List<UseAnalysisModel.Records> list) {
        super(context, list, android.R.layout.simple_list_item_2);
    }

    @Override
    protected void bindData(int pos, UseAnalysisModel.Records itemData) {
        TextView title = (TextView) getViewFromHolder(android.R.id.text1);
        title.setText(itemData.getTitle());
        // A null typeface keeps the default family and only sets the style. A recycled row is
        // therefore reset to normal for a read item.
        title.setTypeface(null, itemData.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        ((TextView) getViewFromHolder(android.R.id.text2)).setText(itemData.getCreateTime());
        // A row is bound again whenever it scrolls back into view, so the same id can be passed
        // more than once. The context check skips reporting when the adapter is hosted elsewhere.
        if (!itemData.isRead() && context instanceof UseAnalysisMsgActivity) {
            ((UseAnalysisMsgActivity) context).addReadMsg(itemData.getId());
        }
    }
}
