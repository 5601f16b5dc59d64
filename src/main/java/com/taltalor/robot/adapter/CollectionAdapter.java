/*
 * Shows the user's favourites as a list. The row at selectedIndex is highlighted with a play icon,
 * and each row's more button opens a bottom popup whose collect action deletes that favourite on
 * the server. A delete first stores the row in the shared position field, then sends the request
 * through HttpUtils tagged DELETE_FAVORITE. The shared callback later removes that row, adjusts
 * the highlight and refreshes the list. The callback also shows a progress dialog when the request
 * starts, and closes it along with the popup when the request finishes.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.MusicCommonInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.FavoriteContent;
import com.taltalor.robot.model.ResponseCommonBean;
import com.taltalor.robot.model.SelectStoryData;
import com.taltalor.robot.util.DialogUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.PopupWindowCollectionFromBottom;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class CollectionAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext = null;
    public List<FavoriteContent> list = null;

    /**
     * The row whose delete is in flight. ViewClick sets it before the request, and the callback
     * reads it to remove that same row.
     */
    private int position;
    /**
     * Index of the highlighted row, or -1 when no row is highlighted.
     */
    private int selectedIndex = -1;

    private PopupWindowCollectionFromBottom popupView;

    private final String DELETE_FAVORITE = "delete_favorite";

    public CollectionAdapter(Context ctx, List<FavoriteContent> list) {
        this.mContext = ctx;
        this.list = list;
    }

    public void updateListView(List<FavoriteContent> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        final FavoriteContent mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_collection_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.tvLin = (TextView) view.findViewById(R.id.tvLin);
            viewHolder.tv_bottom_line = (TextView) view.findViewById(R.id.tv_bottom_line);
            viewHolder.imPlayIcon = (ImageView) view.findViewById(R.id.imPlayIcon);
            viewHolder.iv_more = (ImageView) view.findViewById(R.id.iv_more);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every row gets the same fixed state: the catalog letter and divider are hidden, while
        // the bottom line and more button are shown.
        viewHolder.tvLetter.setVisibility(View.GONE);
        viewHolder.tvLin.setVisibility(View.GONE);
        viewHolder.tv_bottom_line.setVisibility(View.VISIBLE);
        viewHolder.iv_more.setVisibility(View.VISIBLE);

        viewHolder.tvTitle.setText(this.list.get(position).getName());
        // A new popup is built on each tap and bound to this row's index; it is kept in popupView
        // so the callback can close it.
        viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupView = new PopupWindowCollectionFromBottom(mContext, new ViewClick(position), mContent);
                popupView.setFocusable(false);
                popupView.showPopupView(view);
            }
        });
        // Both branches set colour, icon and selected state, so a recycled row never keeps a stale
        // highlight.
        if (position == selectedIndex) {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_yellow));
            viewHolder.imPlayIcon.setVisibility(View.VISIBLE);
            viewHolder.imPlayIcon.setImageResource(R.drawable.icon_play);
            viewHolder.tvTitle.setSelected(true);
        } else {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_black));
            viewHolder.imPlayIcon.setVisibility(View.GONE);
            viewHolder.tvTitle.setSelected(false);
        }
        return view;
    }

    /**
     * Moves the highlight and redraws; -1 clears it.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        TextView tvLin;
        TextView tv_bottom_line;
        ImageView imPlayIcon;
        ImageView iv_more;
    }

    class ViewClick implements View.OnClickListener {
        private int pos;

        public ViewClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Only the popup's collect action is handled here; other clicks in the popup do
            // nothing.
            switch (v.getId()) {
                case R.id.ll_collect:
                    // Must be stored before the request is sent, because the response handler
                    // removes the list entry at position.
                    position = pos;
                    operateFav(list.get(pos));
                    break;
                default:
                    break;
            }
        }
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
            DialogUtils.showDialog(mContext, "");
        }

        @Override
        public void onAfter(Object tag) {
            // Closes the progress dialog and the popup that started the delete.
            DialogUtils.dismissDialog();
            if (popupView != null) {
                popupView.dismiss();
            }
        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            Toaster.showShortToast(mContext, mContext.getString(R.string.request_error));
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Only DELETE_FAVORITE responses are handled, and an errorCode of 0 counts as a
            // successful delete.
            if (tag.equals(DELETE_FAVORITE)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    // The selected program is saved as JSON under select_program. If its fID
                    // matches the deleted favourite, the highlight is cleared.
                    String story_json = mContext.getSharedPreferences("karrobot_shared", 0).getString("select_program", "");
                    SelectStoryData story = JsonParseUtil.json2Object(story_json, SelectStoryData.class);
                    if (story != null && list.get(position).getfID() == story.getfID()) {
                        selectedIndex = -1;
                    }
                    if (list != null) {
                        // Removing the row shifts later indices down by one, and the highlight
                        // below it with them.
                        list.remove(position);
                        // For example, deleting row 1 while row 3 is highlighted leaves the
                        // highlight on row 2.
                        if (position < selectedIndex) {
                            selectedIndex--;
                        }
                    }
                    notifyDataSetChanged();
                } else {
                    // A failed delete shows the server's message, or the generic request error
                    // when the body could not be parsed.
                    if (responseCommonBean != null) {
                        Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                    } else {
                        Toaster.showShortToast(mContext, mContext.getString(R.string.request_error));
                    }
                }
            }
        }
    };

    private void operateFav(FavoriteContent collection) {
        // The record carries the device's udId from the same preferences file, the favourite's fID
        // and name, type tb and user type 1.
        String udid = mContext.getSharedPreferences("karrobot_shared", 0).getString("udId", "");
        MusicCommonInfo musicCommonInfo = new MusicCommonInfo();
        musicCommonInfo.setfID(collection.getfID());
        musicCommonInfo.setName(collection.getName());
        musicCommonInfo.setType("tb");
        musicCommonInfo.setUid(udid);
        musicCommonInfo.setRp("");
        musicCommonInfo.setUserType(1);
        // The DELETE_FAVORITE tag is what lets the shared callback recognise this response.
        HttpUtils.deleteFavorite(mContext, DELETE_FAVORITE, musicCommonInfo, okCallBack);
    }

    /**
     * Section indexing is not provided: both lookups answer -1 and there are no section labels.
     */
    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    @Override
    public int getPositionForSection(int section) {
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
