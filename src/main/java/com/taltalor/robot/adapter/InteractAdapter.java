/*
 * Backs a chat-history list of UdidMoment entries, with each row showing the question, the answer,
 * a nickname, an avatar and a time. A date header appears when an entry's hour string differs from
 * the one above it. Tapping a row's answer opens a full-screen popup from the bottom with the
 * question and a scrollable answer, but only when the answer is cut off with an ellipsis. The
 * popup is kept in a field shared by showDetailPop and its dismiss listeners.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.UdidMoment;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.Utils;

import java.util.List;

public class InteractAdapter extends BaseAdapter {
	private Context mContext;
	private List<UdidMoment> list;
	/**
	 * Holds the most recently created popup and is replaced on each showDetailPop call. The
	 * dismiss listeners read this field when they fire, so they close whichever popup is current.
	 */
	PopupWindow mDetailPopBottom;
	public InteractAdapter(final Context mContext, List<UdidMoment> list) {
		super();
		this.mContext = mContext;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		final UdidMoment mContent = list.get(position);
		ViewHolder viewHolder;
		// Children are looked up only when a new row is inflated. A recycled row gets its holder
		// back from the view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_chat_history_item, null);
			viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_question = (TextView) convertView.findViewById(R.id.tv_question);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.img_user_avatar = (ImageView) convertView.findViewById(R.id.img_user_avatar);
			viewHolder.tv_anwser = (TextView) convertView.findViewById(R.id.tv_anwser);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Both branches set the visibility because a recycled row would otherwise keep the header
		// state of the item it showed before.
		if(isShowDay(position)) {
			viewHolder.tv_day.setVisibility(View.VISIBLE);
			viewHolder.tv_day.setText(Utils.longToDateStr(mContent.getTime()));
		}else{
			viewHolder.tv_day.setVisibility(View.GONE);
		}

		viewHolder.tv_time.setText(Utils.hourTominuteStr(mContent.getTime()));
		viewHolder.tv_question.setText(mContent.getReq());
		viewHolder.tv_anwser.setText(mContent.getResp());
		viewHolder.tv_name.setText(mContent.getNickname());
		ImageLoaderUtils.getInstance().getImgFromNetByUrl(mContent.getUri(), viewHolder.img_user_avatar, R.drawable.icon_chat_group_face1);
		// A new listener is bound on every call, so a tap acts on the item now shown and not on
		// the one this recycled view held before.
		viewHolder.tv_anwser.setOnClickListener(new ViewClick(mContent));
		return convertView;
	}

	/**
	 * Position 0 always gets a header. Otherwise the header shows only when longToHourStr differs
	 * between this entry and the previous one. For example, two consecutive entries with equal
	 * strings give the second one false.
	 */
	private  boolean isShowDay(int position){
		boolean isShow = true;
		if(position == 0) isShow = true;
		else {
			if(Utils.longToHourStr(list.get(position-1).getTime()).equals(Utils.longToHourStr(list.get(position).getTime()))){
				isShow = false;
			}else{
				isShow = true;
			}
		}
		return isShow;
	}

	static final class ViewHolder {
		TextView tv_day;
		TextView tv_time;
		TextView tv_question;
		ImageView img_user_avatar;
		TextView tv_name;
		TextView tv_anwser;
	}
	
    /**
     * Inflates and configures a new PopupWindow on every call and stores it in mDetailPopBottom
     * before the listeners that dismiss it can run.
     */
    private void showDetailPop(View v,final UdidMoment mContent) {
        View contentView =  LayoutInflater.from(mContext).inflate(R.layout.dialog_interact_detail, null);

        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);
        TextView tv_anwser = (TextView) contentView.findViewById(R.id.tv_anwser);
        TextView tv_question = (TextView) contentView.findViewById(R.id.tv_question);
        tv_anwser.setText(mContent.getResp());
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(mContent.getReq());

        mDetailPopBottom = new PopupWindow(contentView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mDetailPopBottom.dismiss();
            }
        });
        // A touch anywhere on the popup's content closes it. Returning true consumes the event.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetailPopBottom.dismiss();
                return true;
            }
        });
        mDetailPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mDetailPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mDetailPopBottom.setTouchable(true);
        mDetailPopBottom.setFocusable(true);
        mDetailPopBottom.setOutsideTouchable(true);
        // The background is fully transparent, so only the inflated layout is drawn over the
        // screen.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mDetailPopBottom.setBackgroundDrawable(dw);

        mDetailPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // The popup is anchored to the bottom centre of the window that holds v, with no offset.
        mDetailPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    
    class ViewClick implements View.OnClickListener{
    	private UdidMoment mContent;
    	public ViewClick( UdidMoment mContent) {
    		this.mContent = mContent;
    	}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_anwser:
				// show the full answer only when the text is cut off
				Layout l = ((TextView)v).getLayout();
		        // getLayout is null before the view has been laid out, and then the tap does
		        // nothing. An ellipsis count above zero on the last line means the text was
		        // truncated.
		        if ( l != null ){
		            int lines = l.getLineCount();
		            if ( lines > 0 ){
		                if ( l.getEllipsisCount(lines-1) > 0 ){
		                    showDetailPop(v,mContent);
		                }
		            }
		        }
				break;

			default:
				break;
			}
		}
    	
    }
}
