/*
 * Binds one page per entry of a fixed list of inflated views for a ViewPager of devices. Every
 * page except the last shows a device from the fragment's devInfoList at the same index. The last
 * page, or the only page when the list holds one view or fewer, is an "add new device" tile. For a
 * device page, instantiateItem reads battery and online state from the fragment's lists, matched
 * by udid, and wires clicks that open device details, add a device or make the device current.
 * When a device is made current, sortData moves it to the front and the pages are rebuilt through
 * notifyDataSetChanged and getItemPosition.
 */
package com.taltalor.robot.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;
import com.taltalor.robot.model.DeviceBasicInfo;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.MyDeviceBean;
import com.taltalor.robot.ui.AddNewDeviceActivity;
import com.taltalor.robot.ui.BaseActivity;
import com.taltalor.robot.ui.DeviceInfoActivity;
import com.taltalor.robot.ui.HomeActivity;
import com.taltalor.robot.ui.MyDeviceFragment;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DevicePagerAdapter extends  PagerAdapter{

	private MyDeviceFragment myDeviceFragment;
	private List<View> mListViews;  
	/**
	 * Shared view references that initView rebinds to the page being built; after instantiateItem
	 * returns they point at the most recently instantiated page's views, so per-page click state
	 * is captured through pos rather than these fields.
	 */
	private CircleImageView ivDevice,view_offline;
	private TextView tvDeviceName;
	private RelativeLayout rl_set;
	private ImageView iv_select,iv_set,iv_status,iv_battery;
	private ImageView ivDeviceAdd;
	private BaseActivity activity;
	/**
	 * Reordered copy of devInfoList built by sortData and handed to the fragment; it is cleared
	 * and refilled on each sort.
	 */
	public List<DeviceInfoBean.DeviceInfo> dataList;
    /**
     * Number of pending getItemPosition calls that should still report POSITION_NONE after a data
     * change.
     */
    private int mChildCount = 0;
	public DevicePagerAdapter(List<View> mListViews,MyDeviceFragment myDeviceFragment,BaseActivity activity) {  
		this.mListViews = mListViews;
		this.myDeviceFragment = myDeviceFragment;
		this.activity = activity;
		dataList = new ArrayList<DeviceInfoBean.DeviceInfo>();
	}  
  
	@Override  
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		// Removes the page view the pager handed back, whatever its index in the view list is now;
		// removal is posted to the UI thread and any failure is ignored.
		if(object instanceof View){
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						container.removeView((View) object);
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Records the current page count before the base call, so every page the pager re-checks
	 * during this refresh is reported as changed.
	 */
	@Override
	public void notifyDataSetChanged() {
		mChildCount = getCount();
		super.notifyDataSetChanged();
	}

	/**
	 * Returns POSITION_NONE for as many calls as there were pages at the last
	 * notifyDataSetChanged, which makes the pager destroy and re-instantiate them so they rebind
	 * to new data. Once the count reaches zero the base answer is used.
	 */
	@Override
	public int getItemPosition(Object object) {
		if (mChildCount > 0) {
			mChildCount--;
			return POSITION_NONE;
		}
		 return super.getItemPosition(object);
	}
	   
	//生成每个位置的间图片显示
	@Override  
	public Object instantiateItem(ViewGroup container, final int position) {
		// The page view itself is the key object: the same View is returned below, and
		// isViewFromObject compares by identity.
		container.addView(mListViews.get(position),0);
		final View view = mListViews.get(position);
		initView(view);
		final int pos = position;
		final int max = mListViews.size();
		// With one view or fewer, the single page is the add tile; otherwise the last index is the
		// add tile and earlier indexes are devices.
		if(max<=1){
			ivDevice.setVisibility(View.GONE);
			iv_set.setVisibility(View.GONE);
			rl_set.setVisibility(View.INVISIBLE);
			iv_status.setVisibility(View.INVISIBLE);
			iv_battery.setVisibility(View.INVISIBLE);
			ivDeviceAdd.setVisibility(View.VISIBLE);
			ivDeviceAdd.setImageResource(R.drawable.selector_device_add);
			ivDeviceAdd.setOnClickListener(new ViewClick(pos));
			tvDeviceName.setText("添加新设备");
		}else if(pos == max-1){
			ivDevice.setVisibility(View.GONE);
			iv_set.setVisibility(View.GONE);
			rl_set.setVisibility(View.INVISIBLE);
			iv_status.setVisibility(View.INVISIBLE);
			iv_battery.setVisibility(View.INVISIBLE);
			ivDeviceAdd.setVisibility(View.VISIBLE);
			ivDeviceAdd.setImageResource(R.drawable.selector_device_add);
			ivDeviceAdd.setOnClickListener(new ViewClick(pos));
			tvDeviceName.setText("添加新设备");
		}else{

			ivDevice.setImageResource(R.drawable.im_device);
			ivDevice.setVisibility(View.VISIBLE);
			ivDevice.setOnClickListener(new ViewClick(pos));
			view_offline.setOnClickListener(new ViewClick(pos));
			iv_set.setOnClickListener(new ViewClick(pos));
			iv_set.setVisibility(View.VISIBLE);
			rl_set.setVisibility(View.VISIBLE);
			iv_status.setVisibility(View.VISIBLE);
			iv_status.setOnClickListener(new ViewClick(pos));
			iv_battery.setVisibility(View.VISIBLE);
			iv_battery.setOnClickListener(new ViewClick(pos));
			ivDeviceAdd.setVisibility(View.GONE);
			// Pages can outnumber devInfoList entries; a page without a matching entry keeps its
			// default image and gets no name, status or select handler.
			if(myDeviceFragment != null && myDeviceFragment.devInfoList != null && pos<myDeviceFragment.devInfoList.size()){
				final DeviceInfoBean.DeviceInfo deviceInfo = myDeviceFragment.devInfoList.get(pos);
				if(myDeviceFragment != null && myDeviceFragment.deviceBasicInfoList != null){
					// Battery icon from the first basic-info entry with the same udid. When online
					// is 1, "-1%" shows the animated batterying drawable. Otherwise the percentage
					// is cut to tens and looked up by name, for example "73%" gives 73/10 = 7 and
					// the drawable "icon_battery7". A parse failure or any other exception falls
					// back to icon_battery_off.
					for (DeviceBasicInfo deviceBasicInfo : myDeviceFragment.deviceBasicInfoList) {
						if(deviceInfo.getUdid().equals(deviceBasicInfo.getUdid())){
							try {
								if(deviceBasicInfo.getOnline() == 1){
									if(deviceBasicInfo.getBatPer().equals("-1%")){
										iv_battery.setImageResource(R.drawable.batterying);
										AnimationDrawable animationDrawable = (AnimationDrawable) iv_battery.getDrawable();
										animationDrawable.start();
									}else{
										String batteryStr = deviceBasicInfo.getBatPer().replace("%", "");
										int battery = Integer.parseInt(batteryStr)/10;
										iv_battery.setImageResource(getResourceByReflect("icon_battery"+battery));
									}
								}else{
									iv_battery.setImageResource(R.drawable.icon_battery_off);
								}
							} catch (Exception e) {
								iv_battery.setImageResource(R.drawable.icon_battery_off);
							}
							break;
						}
					}
				}
				// Runs after the battery step so that online == 2 can override the battery icon
				// with the off icon and also show the offline overlay.
				if(myDeviceFragment != null && myDeviceFragment.deviceStatusList != null){
					for (DeviceStatusBean.DeviceStatus deviceStatus : myDeviceFragment.deviceStatusList) {
						if(deviceInfo.getUdid().equals(deviceStatus.getUdid())){
							if(deviceStatus.getOnline() == 2){
								iv_status.setImageResource(R.drawable.icon_outline);
								view_offline.setVisibility(View.VISIBLE);
								iv_battery.setImageResource(R.drawable.icon_battery_off);
							}else{
								iv_status.setImageResource(R.drawable.icon_online);
								view_offline.setVisibility(View.GONE);
							}
							break;
						}
					}
				}
				// A null or empty nickname, or one equal to the udid, is shown as "设备" plus the
				// udid's last four characters, for example udid "A1B2C3D4" gives "设备C3D4". This
				// needs a udid of at least four characters, or substring throws.
				if(deviceInfo.getNickName() == null || deviceInfo.getNickName().equals("") || deviceInfo.getNickName().equals(deviceInfo.getUdid())){
					tvDeviceName.setText("设备"+deviceInfo.getUdid().substring(deviceInfo.getUdid().length()-4));
				}else{
					tvDeviceName.setText(deviceInfo.getNickName());
				}
				if(deviceInfo.getAvatarURL() != null && !deviceInfo.getAvatarURL().equals("")){
					ImageLoaderUtils.getInstance().getImgFromNetByUrl(deviceInfo.getAvatarURL(), ivDevice,R.drawable.im_device);
				}
				// Marks the page whose udid is the fragment's current one; current_udid must be
				// non-null here.
				if(myDeviceFragment.current_udid.equals(deviceInfo.getUdid())){
					iv_select.setImageResource(R.drawable.device_icon_select2);
				}else{
					iv_select.setImageResource(R.drawable.device_icon_select1);
				}
				rl_set.setOnClickListener(new View.OnClickListener() {  //点击

					@Override
					public void onClick(View v) {
						// Saving the udid, the matching dAppkey if one exists, and current_udid
						// makes this device the current one. Because current_udid was just set to
						// this udid, the comparison holds, so the page is marked and sortData
						// moves the device to the front.
						SharedPreferencesHelper.setUdId(activity, deviceInfo.getUdid());
						String select_udid = deviceInfo.getUdid();
						if(myDeviceFragment.myDeviceBean != null && myDeviceFragment.myDeviceBean.getSet() != null){
							for (MyDeviceBean.Udid udidbean : myDeviceFragment.myDeviceBean.getSet()) {
								if(select_udid.equals(udidbean.getUdid())){
									SharedPreferencesHelper.setDeviceAppkey(activity, udidbean.getdAppkey());
									break;
								}
							}
						}
						myDeviceFragment.current_udid = deviceInfo.getUdid();
						if(myDeviceFragment.current_udid.equals(deviceInfo.getUdid())){
							iv_select.setImageResource(R.drawable.device_icon_select2);
							sortData(pos);
						}else{
							iv_select.setImageResource(R.drawable.device_icon_select1);
						}
						// Refreshing the fragment's adapter rebuilds all pages through
						// getItemPosition; the cast requires the host activity to be a
						// HomeActivity.
						if(myDeviceFragment != null && myDeviceFragment.adapter != null){
							myDeviceFragment.adapter.notifyDataSetChanged();
							((HomeActivity)activity).updateDeviceStatus();
						}
					}
				});  
			}
			
		}
		return mListViews.get(position);  
	}  
  
    @Override  
    public int getCount() {  
        return mListViews.size();  
    }
    
    /**
     * Identity match works because instantiateItem returns the page View itself as the key.
     */
    @Override  
    public boolean isViewFromObject(View arg0, Object arg1) {  
        return arg0 == arg1;  
    }  
   
   
    /**
     * Must run before a page is configured, because instantiateItem writes to the fields it sets.
     */
    private void initView(View view) {
    	ivDevice =(CircleImageView)view.findViewById(R.id.ivDevice);
    	ivDevice.setBorderWidth(10);
    	view_offline =(CircleImageView)view.findViewById(R.id.view_offline);
    	view_offline.setBorderWidth(0);
    	rl_set = (RelativeLayout)view.findViewById(R.id.rl_set);
    	iv_select =(ImageView)view.findViewById(R.id.iv_select);
    	iv_set =(ImageView)view.findViewById(R.id.iv_set);
    	iv_status =(ImageView)view.findViewById(R.id.iv_status);
    	iv_battery =(ImageView)view.findViewById(R.id.iv_battery);
    	tvDeviceName = (TextView)view.findViewById(R.id.tvDeviceName);
    	ivDeviceAdd=(ImageView)view.findViewById(R.id.ivDeviceAdd);
    } 
    /**
     * Click handler that remembers its page index; the clicked view's id picks between opening
     * device details and adding a device.
     */
    class ViewClick implements View.OnClickListener{
    	private int pos;
    	public ViewClick(int pos){
    		this.pos = pos;
    	}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivDevice:
			case R.id.iv_set:
			case R.id.iv_status:
			case R.id.iv_battery:
			case R.id.view_offline:
				// Details are shown only for an index inside devInfoList; the dAppkey extra is
				// added only when the device set holds the same udid, and otherwise only the udid
				// is sent.
				if(myDeviceFragment != null && myDeviceFragment.devInfoList != null && pos<myDeviceFragment.devInfoList.size()){
					Intent intent = new Intent(activity,DeviceInfoActivity.class);
					if(myDeviceFragment.myDeviceBean != null && myDeviceFragment.myDeviceBean.getSet() != null){
						for (MyDeviceBean.Udid udidbean : myDeviceFragment.myDeviceBean.getSet()) {
							if(myDeviceFragment.devInfoList.get(pos).getUdid().equals(udidbean.getUdid())){
								intent.putExtra("dAppkey", udidbean.getdAppkey());
								break;
							}
						}
					}
					intent.putExtra("udid", myDeviceFragment.devInfoList.get(pos).getUdid());
					// Launched through the fragment with request code 1000, so the result is
					// delivered to the fragment and not to the activity.
					myDeviceFragment.startActivityForResult(intent, 1000);
					activity.rightToLeft();
				}else{
					Toaster.showShortToast(activity, "请重新选择设备");
				}
				break;
			// The add tile uses the same request code 1000 as the details screen.
			case R.id.ivDeviceAdd:
				if(myDeviceFragment != null){
					Intent add_intent = new Intent(activity,AddNewDeviceActivity.class);
					myDeviceFragment.startActivityForResult(add_intent, 1000);
					activity.rightToLeft();
				}
				break;
			default:
				break;
			}
			
		}
    	
    }
    /**
     * 通过反射，获得R.drawable中名为imageName的Drawable的资源id
     * @param imageName:
     *            Drawable名
     * @return 资源id，找不到时为icon_battery_off
     */
    private int getResourceByReflect(String imageName){
    	Class drawable = R.drawable.class;
    	Field field = null;
    	int r_id;
    	try {
    	    field = drawable.getField(imageName);
    	    // R.drawable fields are static, so getInt ignores its object argument. A name with no
    	    // such field throws, and the catch turns that into the off icon.
    	    r_id = field.getInt(field.getName());
    	} catch (Exception e) {
    	    r_id = R.drawable.icon_battery_off;
    	}
		return r_id;
    }
    /**
     * Moves the entry at pos to the front and keeps the others in their order, for example [A, B,
     * C] with pos 2 gives [C, A, B]. It works on a copy so devInfoList itself is not changed
     * before sortListData receives the result.
     */
    public void sortData(final int pos){
    	List<DeviceInfoBean.DeviceInfo> centerDatas = new ArrayList<DeviceInfoBean.DeviceInfo>();
    	centerDatas.addAll(myDeviceFragment.devInfoList);
		dataList.clear();
		dataList.add(centerDatas.get(pos));
		centerDatas.remove(pos);
		for(DeviceInfoBean.DeviceInfo info : centerDatas){
			dataList.add(info);
		}
		myDeviceFragment.sortListData(dataList);
	}
}
