/*
 * Shows the members of one chat group in two sections, people accounts and devices, and lets the
 * user leave or delete the group, manage its devices, invite friends and show a group QR code.
 * onCreate reads the "groupId" extra and looks the group up locally, and initView then calls
 * updateGroupInfo. That method refetches the group on a worker thread and passes the owner and
 * member accounts to getUserInfo. getUserInfo sends a device query plus batched user-info
 * requests, and the shared okCallBack routes each response by its tag into groupMemberInfo before
 * refreshing the adapter. Device changes made in ManagerDeviceActivity come back through
 * onActivityResult and trigger a full reload.
 */
package com.taltalor.robot.ui.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessage.ChatType;
import com.hyphenate.exceptions.HyphenateException;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils.OkCallBack;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.GroupMemberAdapter;
import com.taltalor.robot.model.BaseResponseBean;
import com.taltalor.robot.model.GroupDeviceInfoBean;
import com.taltalor.robot.model.GroupDeviceInfoBean.Group.GroupInfo;
import com.taltalor.robot.model.GroupMemberInfo;
import com.taltalor.robot.model.QRCodeInfo;
import com.taltalor.robot.model.QRCodeInfo.QRCodeData;
import com.taltalor.robot.model.UserInfo;
import com.taltalor.robot.model.UserInfoBean;
import com.taltalor.robot.ui.BaseActivity;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.QRCodeUtil;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.UserInfoUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 群详情
 * 
 */
public class GroupDetailActivity extends BaseActivity implements OnClickListener {

	private EMGroup group;
	private String groupId;

	private ListView lv_member;

	private GroupMemberAdapter adapter;
	/**
	 * Request tags. okCallBack compares each response tag's toString() with these to choose how to
	 * parse it, and onDestroy cancels the first two by tag.
	 */
	private final String QUERY_DEVICE = "query_device";
	private final String GETUSERINFO = "get_user_info";
	private final String DELETEGROUP = "delete_group";
	/**
	 * Two-section model shared with GroupMemberAdapter. Index 0 holds people accounts and index 1
	 * holds devices. updateGroupInfo recreates both inner lists, and the callbacks append to them
	 * in place, so the adapter sees the rows after notifyDataSetChanged.
	 */
	private List<List<GroupMemberInfo>> groupMemberInfo = new ArrayList<List<GroupMemberInfo>>();
	/**
	 * UDIDs of this group's devices, collected from each device-query response and passed to
	 * ManagerDeviceActivity as "device_list".
	 */
	private List<String> device_list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is inflated into the rl_body container, and the header views btn_back,
		// rl_right, text_title and img_right are found on the activity itself.
		View contentView = getLayoutInflater().inflate(
				R.layout.em_activity_group_detail, null);
		RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		layoutBody.addView(contentView, params);
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

		groupId = getIntent().getStringExtra("groupId");
		// A missing or empty id, or a group unknown to the local group manager, ends the screen
		// before initView. Later code can therefore assume group is non-null when the screen
		// opens.
		if (null == groupId || groupId.equals("")) {
			finish();
		} else {
			group = EMClient.getInstance().groupManager().getGroup(groupId);
			if (null == group) {
				finish();
			} else {
				initView();
			}
		}
	}

	/**
	 * Wires the header and exit button and then starts the first load. The owner check here picks
	 * the button label, and the same check in showExitDialog and exitGroup chooses between
	 * deleting and leaving.
	 */
	private void initView() {
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getText(R.string.group_member));
		lv_member = (ListView) findViewById(R.id.lv_member);
		ImageView img_right = (ImageView) findViewById(R.id.img_right);
		img_right.setVisibility(View.VISIBLE);
		img_right.setImageResource(R.drawable.icon_edit);
		img_right.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		Button btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		
		if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {// 群主
			btn_exit.setText(getString(R.string.group_delete));
		} else {// 成员
			btn_exit.setText(getString(R.string.group_exit));
		}

		updateGroupInfo();
	}

	private void updateGroupInfo() {
		// Clearing the model and adding two fresh empty lists keeps the index 0 and 1 layout that
		// okCallBack relies on. Binding a new adapter makes old rows disappear immediately.
		groupMemberInfo.clear();
		groupMemberInfo.add(new ArrayList<GroupMemberInfo>());
		groupMemberInfo.add(new ArrayList<GroupMemberInfo>());
		adapter = new GroupMemberAdapter(this, groupMemberInfo);
		lv_member.setAdapter(adapter);
		// The server refresh runs on a worker thread. If getGroupFromServer throws, the assignment
		// is skipped and group keeps its previous value.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					group = EMClient.getInstance().groupManager()
							.getGroupFromServer(groupId);
				} catch (HyphenateException e) {
					e.printStackTrace();
				}
				// Builds a comma-joined account string with the owner first. For example, owner
				// "a" with members "b" and "c" gives "a,b,c".
				String karAccount = group.getOwner();
				if (group.getMemberCount() > 0) {
					for (String item : group.getMembers()) {
						karAccount = karAccount + "," + item;
					}
				}
				getUserInfo(karAccount);
			}
		}).start();
	}

	private OkCallBack okCallBack = new OkCallBack() {

		@Override
		public void onBefore(Request request, Object tag) {
		}

		@Override
		public void onAfter(Object tag) {
		}

		@Override
		public void onResponse(Object response, Object tag) {
			// Device response: picks the result entry whose groupId matches this screen and turns
			// each of its devices into a row in section 1.
			if (tag.toString().equals(QUERY_DEVICE)) {
				GroupDeviceInfoBean groupDeviceInfoBean = (GroupDeviceInfoBean) JsonParseUtil
						.json2Object(response.toString(),
								GroupDeviceInfoBean.class);
				if (groupDeviceInfoBean != null
						&& groupDeviceInfoBean.getResult() != null) {
					GroupDeviceInfoBean.Group group = null;
					device_list.clear();
					for (GroupDeviceInfoBean.Group groupItem : groupDeviceInfoBean
							.getResult()) {
						if (groupItem.getGroupId().equals(groupId)) {
							group = groupItem;
							break;
						}
					}
					if (group != null) {
						for (GroupInfo groupInfo : group.getDevices()) {
							GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
							groupMemberInfo.setAvatarURL(groupInfo.getIcon());
							String device_nick_name = groupInfo.getNickname();
							// A device without a nickname is labelled "设备" plus the last four
							// characters of its UDID, so "ABCD1234" gives "设备1234". The substring
							// needs a UDID at least four characters long.
							if (null == device_nick_name || device_nick_name.equals("")) {
								device_nick_name = "设备" + groupInfo.getUdid().substring(groupInfo.getUdid().length()-4);
							}
							groupMemberInfo.setNickName(device_nick_name);
							device_list.add(groupInfo.getUdid());
							GroupDetailActivity.this.groupMemberInfo.get(1)
									.add(groupMemberInfo);
						}
					}
					// Blank GroupMemberInfo rows are appended after the devices: one when the
					// section is empty, two otherwise.
					if (GroupDetailActivity.this.groupMemberInfo.get(1).size() == 0) {
						GroupDetailActivity.this.groupMemberInfo.get(1).add(
								new GroupMemberInfo());
					} else {
						GroupDetailActivity.this.groupMemberInfo.get(1).add(
								new GroupMemberInfo());
						GroupDetailActivity.this.groupMemberInfo.get(1).add(
								new GroupMemberInfo());
					}
					// updateGroupInfo binds an adapter before any request is sent, so normally
					// only notifyDataSetChanged runs here.
					if (adapter == null) {
						adapter = new GroupMemberAdapter(GroupDetailActivity.this,
								GroupDetailActivity.this.groupMemberInfo);
						lv_member.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					// When the response can't be parsed or has no result, the device section gets
					// just one blank row.
					GroupDetailActivity.this.groupMemberInfo.get(1).add(
							new GroupMemberInfo());
					if (adapter == null) {
						adapter = new GroupMemberAdapter(GroupDetailActivity.this,
								GroupDetailActivity.this.groupMemberInfo);
						lv_member.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (tag.toString().equals(GETUSERINFO)) {
				UserInfoBean userInfoBean = (UserInfoBean) JsonParseUtil
						.json2Object(response.toString(), UserInfoBean.class);
				if (userInfoBean != null && userInfoBean.getUserInfo() != null
						&& userInfoBean.getUserInfo().size() > 0) {
					// Each user-info batch first removes the last entry of section 0, which is the
					// blank row left by the previous batch. It then appends its own users and one
					// new blank row, so successive batches leave a single trailing blank.
					if (groupMemberInfo.get(0).size() > 0) {
						groupMemberInfo.get(0).remove(
								groupMemberInfo.get(0).size() - 1);
					}
					for (UserInfo userInfoItem : userInfoBean.getUserInfo()) {
						GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
						groupMemberInfo.setAvatarURL(userInfoItem
								.getAvatarURL());
						groupMemberInfo
								.setNickName(userInfoItem.getNickName());
						// The owner's row is inserted at position 0, so the owner stays first even
						// when its record arrives in a later batch.
						if (group.getOwner().equals(
								userInfoItem.getKarAccount())) {
							GroupDetailActivity.this.groupMemberInfo.get(0).add(
									0, groupMemberInfo);
						} else {
							GroupDetailActivity.this.groupMemberInfo.get(0).add(
									groupMemberInfo);
						}
					}
					groupMemberInfo.get(0).add(new GroupMemberInfo());
					if (adapter == null) {
						adapter = new GroupMemberAdapter(
								GroupDetailActivity.this,
								GroupDetailActivity.this.groupMemberInfo);
						lv_member.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}else{
					Toaster.showShortToast(GroupDetailActivity.this, "获取成员信息失败");
				}
			}else if(tag.toString().equals(DELETEGROUP)){
				BaseResponseBean bean = (BaseResponseBean) JsonParseUtil
						.json2Object(response.toString(), BaseResponseBean.class);
			}
		}

		@Override
		public void onError(Call call, Response response, Exception e,
				Object tag) {
		}
	};

	/**
	 * Sends the device query once, then splits the comma-joined accounts and sends one user-info
	 * request per batch. All of these report to okCallBack.
	 */
	private void getUserInfo(String karAccount) {
		HttpUtils.queryDevice(this, QUERY_DEVICE, groupId, okCallBack);
		if(null != karAccount){
			String[] karAccount_list = karAccount.split(",");
			if(null != karAccount_list && karAccount_list.length > 0){
				// Accounts are sent in batches of at most 100. For example, 250 accounts give
				// 3 requests of 100, 100 and 50.
				int count = (karAccount_list.length + 99) / 100;
				for(int i = 0;i < count;i++){
					String karAccount_info = "";
					for(int j = 0;j < 100;j++){
						if(i*100+j < karAccount_list.length){
							karAccount_info = karAccount_info + karAccount_list[i*100+j]+",";
						}else{
							break;
						}
					}
					// Drops the comma that follows the last account in the batch.
					karAccount_info = karAccount_info.substring(0, karAccount_info.length()-1);
					HttpUtils.searchUserInfo(GroupDetailActivity.this, GETUSERINFO,
							karAccount_info, okCallBack);
				}
			}
		}
	}

	public void back(View view) {
		finish();
	}

	public void onDestroy() {
		super.onDestroy();
		// Pending device and user-info requests are cancelled by their tags when the screen is
		// destroyed.
		OkHttpUtils.getInstance().cancelTag(QUERY_DEVICE);
		OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_exit:
			showExitDialog();
			break;
		case R.id.img_right:
			Intent intent = new Intent(this, GroupInfoActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Confirmation popup built from the dialog_wifi_unable layout. Confirm sends a leave notice
	 * (non-owners only) and then calls exitGroup. Cancel, or any touch on the popup's root view,
	 * just dismisses it.
	 */
	private void showExitDialog() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_wifi_unable, null);
		final PopupWindow dialog = new PopupWindow(view);

		Button btn_set = (Button) view.findViewById(R.id.btn_set);
		btn_set.setText(R.string.exit_dialog_sure);
		btn_set.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
					// The notice is sent before exitGroup runs, while the user is still a member
					// of the group.
					sendTextMessage(
							UserInfoUtils.getUserInfo(GroupDetailActivity.this).getNickName()+
							"退出了群组", group);
				}
				exitGroup();
				dialog.dismiss();
			}
		});
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {//群主
			tv_title.setText(R.string.delete_dialog_title);
		} else {
			tv_title.setText(R.string.exit_dialog_title);
		}
		
		TextView text_back = (TextView) view.findViewById(R.id.text_back);
		text_back.setText(R.string.exit_dialog_cancel);
		text_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return true;
			}
		});
		// The popup fills the screen and has a transparent background, so the root view's touch
		// listener catches taps anywhere around the dialog content.
		dialog.setWidth(LayoutParams.MATCH_PARENT);
		dialog.setHeight(LayoutParams.MATCH_PARENT);
		dialog.setTouchable(true);
		dialog.setFocusable(true);
		dialog.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0);
		dialog.setBackgroundDrawable(dw);
		dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	private void exitGroup() {
		// The group-manager calls run on a worker thread. setResult and finish are also called
		// from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The owner destroys the group and other members leave it. Errors are only logged,
				// and result 1001 is returned only when the group call succeeds.
				if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
					try {
						EMClient.getInstance().groupManager()
								.destroyGroup(groupId);
					} catch (HyphenateException e) {
						e.printStackTrace();
						return;
					}
					// Result 1001 tells the calling screen that the group is gone for this user.
					setResult(1001);
					finish();
					// Runs after a successful destroy and finish(). The server-side group record
					// is then deleted through this request.
					HttpUtils.deleteGroup(GroupDetailActivity.this, DELETEGROUP,
							groupId, okCallBack);
				} else {
					try {
						EMClient.getInstance().groupManager()
								.leaveGroup(groupId);
					} catch (HyphenateException e) {
						e.printStackTrace();
						return;
					}
					setResult(1001);
					finish();
				}
			}

		}).start();

	}
	
	/**
	 * Sends a group text message carrying the attributes nickName "系统" and type "cmd_cg", so it is
	 * marked apart from ordinary member messages.
	 */
	protected void sendTextMessage(String content,EMGroup mEMGroup) {
		EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
		message.setAttribute("nickName", "系统");
		message.setAttribute("type", "cmd_cg");
		if (message != null) {
			message.setChatType(ChatType.GroupChat);
			EMClient.getInstance().chatManager().sendMessage(message);
		}
	}

	@Override
	protected void receivedMsg(String message) {
	}

	AlertDialog mManage;

	/**
	 * Top-aligned manage menu whose three entries do the same as inviteMember, addDevice and
	 * removeDevice. Each entry closes the dialog after starting its screen, and tapping ll_view or
	 * "complete" just closes it.
	 */
	private void managePopup() {
		mManage = new AlertDialog.Builder(this).create();
		mManage.show();
		// Content is set after show(), because AlertDialog installs its own content when first
		// shown and would replace anything set earlier.
		Window window = mManage.getWindow();
		window.setGravity(Gravity.TOP);
		window.setContentView(R.layout.em_group_manage);

		Button btn_complete = (Button) window.findViewById(R.id.btn_complete);
		btn_complete.setText(R.string.complete);

		btn_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mManage.dismiss();
			}
		});

		window.findViewById(R.id.ll_view).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mManage.dismiss();
					}
				});
		RelativeLayout rl_invite = (RelativeLayout) window
				.findViewById(R.id.rl_invite);
		rl_invite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupDetailActivity.this,
						InviteActivity.class);
				intent.putExtra("groupId", groupId);
				startActivity(intent);
				mManage.dismiss();
			}
		});
		RelativeLayout rl_add = (RelativeLayout) window.findViewById(R.id.rl_add);
		rl_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupDetailActivity.this,
						ManagerDeviceActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("type", 0);
				intent.putStringArrayListExtra("device_list",
						(ArrayList<String>) device_list);
				startActivityForResult(intent, 1000);
				mManage.dismiss();
			}
		});
		RelativeLayout rl_remove = (RelativeLayout) window
				.findViewById(R.id.rl_remove);
		rl_remove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupDetailActivity.this,
						ManagerDeviceActivity.class);
				intent.putExtra("groupId", groupId);
				intent.putExtra("type", 1);
				intent.putStringArrayListExtra("device_list",
						(ArrayList<String>) device_list);
				startActivityForResult(intent, 1000);
				mManage.dismiss();
			}
		});
	}

	// 邀请好友入群
	public void inviteMember() {
		Intent intent = new Intent(GroupDetailActivity.this,
				InviteActivity.class);
		intent.putExtra("groupId", groupId);
		startActivity(intent);
	}

	// 添加设备入群
	public void addDevice() {
		// Type 0 opens ManagerDeviceActivity to add devices and type 1 to remove them. Request
		// code 1000 pairs with the check in onActivityResult.
		Intent intent = new Intent(GroupDetailActivity.this,
				ManagerDeviceActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("type", 0);
		intent.putStringArrayListExtra("device_list",
				(ArrayList<String>) device_list);
		startActivityForResult(intent, 1000);
	}

	// 删除群成员（设备）
	public void removeDevice() {
		Intent intent = new Intent(GroupDetailActivity.this,
				ManagerDeviceActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("type", 1);
		intent.putStringArrayListExtra("device_list",
				(ArrayList<String>) device_list);
		startActivityForResult(intent, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 1001 from request 1000 reloads the screen. The reload rebuilds both sections
		// and sends every request again.
		if (requestCode == 1000 && resultCode == 1001) {
			updateGroupInfo();
		}
	}
	
	/**
	 * 群二维码弹窗
	 */
	public void showQRDialog(){

		// Full-screen popup showing the group name and a QR image. Any touch on its root view
		// closes it.
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_qr_code, null);
		final PopupWindow qr_dialog = new PopupWindow(view);
		TextView tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
		tv_group_name.setText(group.getGroupName());
		final ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The QR payload is the JSON of a QRCodeInfo with version "1.0.0", data type
				// "groupInfo", the group name and the group id. It is drawn as a 200 by 200 bitmap
				// off the UI thread.
				QRCodeInfo qRCodeInfo = new QRCodeInfo();
				qRCodeInfo.setVersion("1.0.0");
				qRCodeInfo.setDataType("groupInfo");
				QRCodeData qrCodeData = new QRCodeData();
				qrCodeData.setContent(group.getGroupName());
				qrCodeData.setGroupId(groupId);
				qRCodeInfo.setData(qrCodeData);
				final Bitmap bitmap = QRCodeUtil.createQRImage(JsonParseUtil.object2Json(qRCodeInfo), 200, 200, null);
				// The ImageView may only be touched on the UI thread, hence runOnUiThread. If no
				// bitmap is produced, the image stays empty.
				if(bitmap != null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							iv_qr.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				qr_dialog.dismiss();
				return true;
			}
		});
		qr_dialog.setWidth(LayoutParams.MATCH_PARENT);
		qr_dialog.setHeight(LayoutParams.MATCH_PARENT);
		qr_dialog.setTouchable(true);
		qr_dialog.setFocusable(true);
		qr_dialog.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0);
		qr_dialog.setBackgroundDrawable(dw);
		qr_dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	
	}

}
