/*
 * Backs a list of saved actions, showing each SaveAction's name in a row that has two states: the
 * normal row (rl_lv_item) and a delete panel (delete_lin). Tapping the icon switches to the delete
 * panel. textname_shi confirms deletion through the callback, and textname_for switches back.
 * Tapping the normal row asks the callback to send that action. Both callbacks go through the
 * OnCliclDelete listener given to setOnCliclDelete, which must be set before rows are tapped.
 */
package com.taltalor.robot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.model.Actions;
import com.taltalor.robot.model.SaveAction;

import java.util.List;

public class ListDanceAdapter extends BaseAdapter {

	public interface OnCliclDelete {
		public void delete(int position);
		public void sendAction(int position);
	}
	
	public class ViewHolder {
		RelativeLayout carousel_item;
		TextView mTitle_name;
		ImageView mIcon;
		LinearLayout delete_lin;
		TextView textname_shi;
		TextView textname_for;
		RelativeLayout rl_lv_item;
	}

	private Context mContext;
	private List<SaveAction> mListName;
	private List<Actions> mActionName;
	
	
	
	public ListDanceAdapter(Context context, List<SaveAction> listname, List<Actions> actionName) {
		this.mContext=context;
		this.mListName= listname;
		this.mActionName = actionName;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mListName == null ? 0:mListName.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SaveAction at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position,  View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.dance_item, null);
			holder= new ViewHolder();
			holder.mTitle_name=(TextView) convertView.findViewById(R.id.textname);
			holder.textname_for = (TextView) convertView.findViewById(R.id.textname_for);
			holder.textname_shi = (TextView) convertView.findViewById(R.id.textname_shi);
			
			holder.mIcon = (ImageView) convertView.findViewById(R.id.item_image);
			holder.carousel_item = (RelativeLayout) convertView.findViewById(R.id.carousel_item);
			holder.rl_lv_item = (RelativeLayout) convertView.findViewById(R.id.rl_lv_item);
			holder.delete_lin = (LinearLayout) convertView.findViewById(R.id.delete_lin);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
			// A recycled row is reset to its normal state, so a row left in delete mode doesn't
			// carry the delete panel over to another item.
			holder.rl_lv_item.setVisibility(View.VISIBLE);
			holder.delete_lin.setVisibility(View.INVISIBLE);
		}
		// The title's tag holds the SaveAction shown in this row.
		holder.mTitle_name.setTag(mListName.get(position));
		holder.mTitle_name.setText(mListName.get(position).getName());
		// With a single item the icon is hidden, so the delete panel can't be opened for the last
		// entry.
		if (mListName.size() == 1) {
			holder.mIcon.setVisibility(View.INVISIBLE);
		}else {
			holder.mIcon.setVisibility(View.VISIBLE);
		}
		
		holder.rl_lv_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnCliclDelete.sendAction(position);
			}
		});
		
		// A final copy is needed so the anonymous listeners below can capture the holder.
		final ViewHolder holder2 = holder;
		holder.mIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder2.rl_lv_item.setVisibility(View.INVISIBLE);
				holder2.delete_lin.setVisibility(View.VISIBLE);
			}
		});
		
		holder2.textname_shi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the list has one item the tap is ignored and the panel stays open.
				// Otherwise the callback deletes the item and the row returns to its normal state.
				if (mListName.size() > 1) {
					mOnCliclDelete.delete(position);
					holder2.delete_lin.setVisibility(View.INVISIBLE);
					holder2.rl_lv_item.setVisibility(View.VISIBLE);
				}
			}
		});
		holder2.textname_for.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder2.rl_lv_item.setVisibility(View.VISIBLE);
				holder2.delete_lin.setVisibility(View.INVISIBLE);
			}
		});
		return convertView;
	}
	
	
	
	
	private OnCliclDelete mOnCliclDelete;
	
	public void setOnCliclDelete(OnCliclDelete onCliclDelete) {
		this.mOnCliclDelete = onCliclDelete;
	}
	
}
