/*
 * Lets the user build a robot dance as a sequence of moves, then send it to the bound device, save
 * it, or reload a saved one. Each move button appends a display Motion to motionList and a
 * matching Action to actionList at the same index. The drag, slide and delete callbacks edit both
 * lists at the same index so they stay aligned. The chosen music is kept as an index into list and
 * written as a string into every Actions option. Sends go through transferOrder, and the shared
 * okCallBack re-enables the send button; on error code app_40001 it schedules a logout through
 * MyHandler. Saved dances live in two SharedPreferences lists, "actionname" and "actiontable", and
 * every write updates both together.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.ItemMotionAdapter;
import com.taltalor.robot.model.Action;
import com.taltalor.robot.model.Actions;
import com.taltalor.robot.model.BackGroudAudioUtils;
import com.taltalor.robot.model.Condition;
import com.taltalor.robot.model.DeviceStatusBean;
import com.taltalor.robot.model.ErrorCode;
import com.taltalor.robot.model.KarAccountBean;
import com.taltalor.robot.model.Motion;
import com.taltalor.robot.model.ResponseBean;
import com.taltalor.robot.model.SaveAction;
import com.taltalor.robot.model.UserInfo;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.SharedPreferencesUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.UserInfoUtils;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.CenterDialog;
import com.taltalor.robot.view.CenterDialogContent;
import com.taltalor.robot.view.CenterDialogDance;
import com.taltalor.robot.view.CenterDialogDance_Delete;
import com.taltalor.robot.view.CommonDialog;
import com.taltalor.robot.view.IButtonClickListerner;
import com.taltalor.robot.view.ImageButtonWithText;
import com.taltalor.robot.view.Menu;
import com.taltalor.robot.view.MenuItem;
import com.taltalor.robot.view.SlideAndDragListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The activity is itself the listener for clicks, scrolling and every drag, slide and delete event
 * of the list view, so those callbacks work directly on its fields.
 */
public class MotionEditingActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener,
		SlideAndDragListView.OnDragDropListener, AdapterView.OnItemClickListener, SlideAndDragListView.OnSlideListener,
		SlideAndDragListView.OnItemDeleteListener, SlideAndDragListView.OnItemScrollBackListener {

	private static final String TAG = "MotionEditingActivity";
	private RelativeLayout rlturnright;
	private RelativeLayout rlturnleft;
	private RelativeLayout rltowardsright;
	private RelativeLayout rltowardsleft;
	private RelativeLayout rlbackward;
	private RelativeLayout rlforward;
	private Context mContext;
	/**
	 * Backs the adapter and holds the rows the user sees; index i here always pairs with index i
	 * in actionList.
	 */
	private List<Motion> motionList = new ArrayList<>();
	/**
	 * Holds the commands that are serialized and sent; it is kept in step with motionList by every
	 * add, move and remove below.
	 */
	private List<Action> actionList = new ArrayList<>();
	private List<String> list = new ArrayList<>();
	private String mMusicPath = "";
	/**
	 * Index of the selected music in list, with -1 for none; it is turned into a string such as
	 * "2" or "-1" for the audio option.
	 */
	private int position = -1;
	/**
	 * Set true after a successful send response and false after an error; while true, the next
	 * send tap shows a pause prompt instead of sending.
	 */
	private boolean isplayMusicStop = false;
	private ImageView msend_motion_server;
	private SlideAndDragListView mListView;
	private ItemMotionAdapter mAdapter;
	private Motion mDraggedEntity;
	private Action mActionEntity;
	private Menu mMenu;
	/**
	 * Five built-in titles; initData copies them in order, so a stored music index refers to this
	 * order.
	 */
	private String[] music = new String[] { "大家一起跳", "花仙子", "彩虹的约定", "大花猫和大脸猫",
			"爱我你就抱抱我" };
	private RelativeLayout displayMusic;
	private TextView musicTitle;
	private ImageButtonWithText btnSelectedMusic;
	private ImageButtonWithText ib_save;
	private ImageButtonWithText ib_list;
	private CenterDialogContent mCenterDialogContents;
	private CenterDialogDance mCenterDialogDance;
	/**
	 * Snapshot of the saved names, reloaded whenever the saved-dance dialogs need it.
	 */
	private List<SaveAction> mNameListss;
	private List<Actions> mActionsListss;
	/**
	 * Set by the saved-dance dialog's left button and read once by its doGetName, which then
	 * resets it to false.
	 */
	private boolean isaddAction = false;
	private CenterDialogDance_Delete mCenterDialogDance_Delete;
	private CenterDialog mCenterDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motion_editing);
		this.mContext = this;
		// The handler must exist before any request is sent, because okCallBack posts to it when
		// the token has expired.
		myHandler = new MyHandler(this);
		// initView must run first because initMenu's result and initEvent both depend on the views
		// it looks up.
		initView();
		initMenu();
		initEvent();
		// The music titles are filled after the listeners are registered; selectMusic and the
		// dance loader read them later.
		this.list = initData();
	}

	private void initEvent() {

		this.rlforward.setOnClickListener(this);
		this.rlbackward.setOnClickListener(this);
		this.rltowardsleft.setOnClickListener(this);
		this.rltowardsright.setOnClickListener(this);
		this.rlturnleft.setOnClickListener(this);
		this.rlturnright.setOnClickListener(this);
		// The menu is attached before the adapter, so rows are built with their slide buttons.
		mListView.setMenu(mMenu);

		// The adapter is built over motionList; the code below changes that list and then calls
		// notifyDataSetChanged.
		mAdapter = new ItemMotionAdapter(this, motionList);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnDragDropListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnSlideListener(this);
		mListView.setOnItemDeleteListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnItemScrollBackListener(this);
		msend_motion_server.setOnClickListener(this);
	}

	public void initMenu() {

		// The two items share width and background and differ only in their direction value, 1 and
		// -1.
		mMenu = new Menu(true);
		mMenu.addItem(new MenuItem.Builder()
				.setWidth(
						(int) getResources().getDimension(
								R.dimen.slv_item_bg_btn_width_img))
				.setBackground(Utils.getDrawable(this, R.drawable.btn_right1))
				.setDirection(1).build());
		mMenu.addItem(new MenuItem.Builder()
				.setWidth(
						(int) getResources().getDimension(
								R.dimen.slv_item_bg_btn_width_img))
				.setBackground(Utils.getDrawable(this, R.drawable.btn_right1))
				.setDirection(-1).build());
	}

	private void initView() {
		rlturnright = (RelativeLayout) findViewById(R.id.rl_turn_right);
		rlturnleft = (RelativeLayout) findViewById(R.id.rl_turn_left);
		rltowardsright = (RelativeLayout) findViewById(R.id.rl_towards_right);
		rltowardsleft = (RelativeLayout) findViewById(R.id.rl_towards_left);
		rlbackward = (RelativeLayout) findViewById(R.id.rl_backward);
		rlforward = (RelativeLayout) findViewById(R.id.rl_forward);
		mListView = (SlideAndDragListView) findViewById(R.id.lv_motion_add_content);
		displayMusic = (RelativeLayout) findViewById(R.id.rl_music_title_display);
		musicTitle = (TextView) findViewById(R.id.tv_music_title);
		musicTitle.setSelected(true);// 跑马灯
		btnSelectedMusic = (ImageButtonWithText) findViewById(R.id.ib_music);
		msend_motion_server = (ImageView) findViewById(R.id.send_motion_server);
		ib_save = (ImageButtonWithText) findViewById(R.id.ib_save);
		ib_list = (ImageButtonWithText) findViewById(R.id.ib_list);
	}

	/**
	 * Asks for confirmation before leaving: the left button finishes the activity, and the right
	 * one just closes the dialog.
	 */
	public void back(View view) {

		mCenterDialog = new CenterDialog(mContext, R.style.MyDialogStyle,
				new IButtonClickListerner() {

					@Override
					public void doBtnRight() {
						mCenterDialog.dismiss();
					}

					@Override
					public void doBtnLeft() {
						finish();
					}

					@Override
					public void doGetName(String name, int postion) {

					}
				});
		mCenterDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Each move button adds a step with a numeric id from 1 to 6 and an English key; the key
		// becomes the Action's command.
		switch (v.getId()) {
		case R.id.rl_forward:
			addMotion(1, getString(R.string.motionforward), "forward");
			break;
		case R.id.rl_backward:
			addMotion(2, getString(R.string.motionbackward), "backward");
			break;
		case R.id.rl_towards_left:
			addMotion(3, "向左走", "turnLeft");
			break;
		case R.id.rl_towards_right:
			addMotion(4, "向右走", "turnRight");
			break;
		case R.id.rl_turn_left:
			addMotion(5, getString(R.string.motionrotationLeft), "rotationLeft");
			break;
		case R.id.rl_turn_right:
			addMotion(6, getString(R.string.motionrotationRight),
					"rotationRight");
			break;

		case R.id.send_motion_server:
			// Sending needs a bound device; its udId is read from the same preferences file that
			// logout clears.
			SharedPreferences sharedPreferences = getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			String udid = sharedPreferences.getString("udId", "");
			if (udid == null || udid.equals("")) {
				Toaster.showShortToast(this, "请先绑定设备");
				return;
			}
			// The cached device status JSON is checked, and an entry for this udid with online
			// value 2 counts as offline. A missing entry or a null list is treated as online.
			List<DeviceStatusBean.DeviceStatus> deviceStatusList = JsonParseUtil
					.json2DeviceStatusArray(SharedPreferencesUtils
							.getDeviceStatus(this));
			boolean isOffLine = false;
			if (deviceStatusList != null) {
				for (DeviceStatusBean.DeviceStatus deviceStatus : deviceStatusList) {
					if (udid.equals(deviceStatus.getUdid())
							&& deviceStatus.getOnline() == 2) {
						isOffLine = true;
						break;
					}
				}
			}
			if (isOffLine) {

				Toaster.showShortToast(this, getString(R.string.device_off_line));
				return;
			}

			// There are three outcomes: an empty sequence only shows a toast. After a successful
			// send, one tap shows a pause prompt, restores the button image and clears the flag.
			// Otherwise the sequence is sent.
			if (actionList.size() > 0) {
				if (!isplayMusicStop) {
					Log.e("MotionEditingActivity", "onClick setBackGroudAudioURL postion =="
									+ position);
					BackGroudAudioUtils mbackGroudAudioUtils = new BackGroudAudioUtils();
					// With no music selected, position is -1, so the option carries "-1".
					mbackGroudAudioUtils.setBackGroudAudioURL(position + "");

					Actions mActions = new Actions();
					mActions.setActionSeq(actionList);
					mActions.setOption(mbackGroudAudioUtils);

					byte[] buff = JsonParseUtil.object2Json(mActions)
							.toString().getBytes();
					int length = buff.length;
					Log.i("ssss", JsonParseUtil.object2Json(mActions)
							.toString());

					// An empty udid makes transferOrder target the stored udId. The button stays
					// unclickable until the response or error callback re-enables it.
					transferOrder("", "actionProgram",
							JsonParseUtil.object2Json(mActions).toString());
					// Set after the request is issued, so the callback's setClickable(true) is
					// what unlocks it again.
					msend_motion_server.setClickable(false);
				} else {

					Toast.makeText(this, "正在执行动作，请先暂停", Toast.LENGTH_SHORT)
							.show();

					msend_motion_server
							.setBackgroundResource(R.drawable.selector_motion_implement);

					isplayMusicStop = false;
				}
			} else {
				Toast.makeText(this, "数据不能为空", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true marks the long press as handled, and nothing else is done with it.
		return true;
	}

	/**
	 * Saves the current sequence under a name from a dialog, but only when at least one action
	 * exists.
	 */
	public void save_dance(View view) {
		if (actionList.size() > 0) {
			mCenterDialogContents = new CenterDialogContent(this,
					R.style.MyDialogStyle, new IButtonClickListerner() {

						@Override
						public void doBtnRight() {
							mCenterDialogContents.dismiss();
						}

						@Override
						public void doBtnLeft() {

						}

						@Override
						public void doGetName(String name, int postion) {
							// Built when the name is confirmed, so the music index in effect at
							// that moment is stored with the dance.
							BackGroudAudioUtils mbackGroudAudioUtils = new BackGroudAudioUtils();
							mbackGroudAudioUtils.setBackGroudAudioURL(position
									+ "");
							SaveAction saveAction = new SaveAction();
							saveAction.setMotions(motionList);
							saveAction.setName(name);
							Actions mActions = new Actions();
							mActions.setActionSeq(actionList);
							mActions.setOption(mbackGroudAudioUtils);
							List<SaveAction> mNameList = new ArrayList<>();
							List<SaveAction> mNameLists = SharedPreferencesUtils
									.getDataList(mContext, "actionname",
											SaveAction[].class);
							List<Actions> mNameListTable = new ArrayList<>();
							List<Actions> mNameListTables = SharedPreferencesUtils
									.getDataList(mContext, "actiontable",
											Actions[].class);
							// i tracks the index in the stored name list, so each kept name is
							// paired with the table entry at the same index.
							int i = -1;

							// Any stored entry with the same name is left out, so saving under an
							// existing name replaces it. For example, with A, B, C stored, saving
							// as B keeps A and C and then stores B, A, C.
							if (mNameLists != null && mNameLists.size() > 0) {
								for (SaveAction s : mNameLists) {
									i++;
									if (!(name.equals(s.getName()))) {
										mNameList.add(s);
										mNameListTable.add(mNameListTables
												.get(i));
									}
								}
							}

							// The limit of 20 is checked after same-named entries are dropped.
							// With 20 stored, re-saving an existing name still works because 19
							// remain, while a new name is refused.
							if (mNameList.size() >= 20) {

								Toast.makeText(mContext, "舞蹈程序列表已满！",
										Toast.LENGTH_SHORT).show();
							} else {

								// New entries go to the front of both lists, so index 0 is always
								// the latest save.
								mNameList.add(0, saveAction);
								mNameListTable.add(0, mActions);
								SharedPreferencesUtils.setDataList(mContext,
										"actionname", mNameList);
								SharedPreferencesUtils.setDataList(mContext,
										"actiontable", mNameListTable);
								mCenterDialogContents.dismiss();
							}

						}
					});
			mCenterDialogContents.show();
		} else {
			Toast.makeText(mContext, "小主人，您还没有添加动作哟！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Opens the saved-dance dialog. Its left button clears the editor and sets isaddAction, and
	 * its doGetName may auto-save and then opens the picker of stored dances.
	 */
	public void get_dance(View view) {
		mCenterDialogDance = new CenterDialogDance(mContext,
				R.style.MyDialogStyle, new IButtonClickListerner() {

					@Override
					public void doBtnRight() {
						mCenterDialogDance.dismiss();
					}

					@Override
					public void doBtnLeft() {
						// Both lists are cleared together and the adapter is refreshed, so the
						// rows and the commands stay paired.
						isaddAction = true;
						if (actionList != null && actionList.size() > 0) {

							actionList.clear();
						}

						if (motionList != null && motionList.size() > 0) {

							motionList.clear();
						}

						mAdapter.notifyDataSetChanged();
						mCenterDialogDance.dismiss();
					}

					@Override
					public void doGetName(String name, int postion) {
						List<SaveAction> mNameList = new ArrayList<SaveAction>();
						// An auto-save happens only when the left button armed it and at least
						// five moves are present.
						if (motionList.size() >= 5 && isaddAction) {
							BackGroudAudioUtils mbackGroudAudioUtils = new BackGroudAudioUtils();
							mbackGroudAudioUtils.setBackGroudAudioURL(position
									+ "");
							Actions mActions = new Actions();
							mActions.setActionSeq(actionList);
							mActions.setOption(mbackGroudAudioUtils);
							List<SaveAction> mNameLists = SharedPreferencesUtils
									.getDataList(mContext, "actionname",
											SaveAction[].class);
							List<Actions> mNameListTable = new ArrayList<Actions>();
							List<Actions> mNameListTables = SharedPreferencesUtils
									.getDataList(mContext, "actiontable",
											Actions[].class);
							int i = -1;
							// k is a stored counter used for default names. For example, k = 3
							// gives the suffix 4 and stores num = 4.
							int k = SharedPreferencesUtils.getActionNum(
									mContext, "num");
							if (mNameLists != null && mNameLists.size() > 0) {
								for (SaveAction s : mNameLists) {
									i++;
									mNameList.add(s);
									mNameListTable.add(mNameListTables.get(i));
								}
							}
							// The limit is checked before inserting, so the stored lists never
							// grow past 20 through this path.
							if (mNameList.size() < 20) {

								SaveAction saveAction = new SaveAction();
								saveAction.setMotions(motionList);
								saveAction.setName("我的舞蹈" + (k + 1));
								saveAction.setK(k);
								mNameList.add(0, saveAction);
								mNameListTable.add(0, mActions);
								SharedPreferencesUtils.setActionNum(mContext,
										"num", k + 1);
								SharedPreferencesUtils.setDataList(mContext,
										"actionname", mNameList);
								SharedPreferencesUtils.setDataList(mContext,
										"actiontable", mNameListTable);
							} else {

								Toast.makeText(mContext, "舞蹈程序列表已满！",
										Toast.LENGTH_SHORT).show();
							}
						}
						// The flag is cleared whether or not a save happened, so the next call
						// only reloads.
						isaddAction = false;
						mNameListss = SharedPreferencesUtils.getDataList(
								mContext, "actionname", SaveAction[].class);
						mActionsListss = SharedPreferencesUtils.getDataList(
								mContext, "actiontable", Actions[].class);
						// A null list means nothing has been stored yet, and the picker is not
						// shown.
						if (mNameListss == null) {
							Toast.makeText(mContext, "小主人，您还没有保存的舞蹈！",
									Toast.LENGTH_SHORT).show();
							return;
						}

						// Picking a stored dance sends its name with the actionProgram command and
						// then loads that entry into the editor.
						mCenterDialogDance_Delete = new CenterDialogDance_Delete(
								mContext, R.style.MyDialogStyle,
								new IButtonClickListerner() {

									@Override
									public void doBtnRight() {
										mCenterDialogDance_Delete.dismiss();
									}

									@Override
									public void doBtnLeft() {

									}

									@Override
									public void doGetName(String name,
											int postion) {
										Log.e("MotionEditingActivity", "doGetName 歌曲名字name=="+name);
										transferOrder("", "actionProgram", name);
										if (actionList != null
												&& actionList.size() > 0) {

											actionList.clear();
										}

										if (motionList != null
												&& motionList.size() > 0) {

											motionList.clear();
										}
										// postion indexes both stored lists as they are now, after
										// any deletes in this dialog; every save writes them together.
										mNameListss = SharedPreferencesUtils.getDataList(mContext, "actionname", SaveAction[].class);
										mActionsListss = SharedPreferencesUtils.getDataList(mContext, "actiontable", Actions[].class);
										// Only add is used here after the clears above, so the
										// editor shows exactly the chosen entry and the two lists
										// stay aligned.
										motionList.addAll(mNameListss.get(
												postion).getMotions());
										actionList.addAll(mActionsListss.get(
												postion).getActionSeq());
										String option = mActionsListss.get(
												postion).getOption()
												.getBackGroudAudioURL();
										// 未选音乐时保存的位置为 -1
										int musicIndex = Integer.parseInt(option);
										// The range check keeps -1 or a stale index from reaching
										// list.get. For example, "2" shows the third title and
										// sets position to 2, while "-1" leaves the music panel
										// and position unchanged.
										String s = musicIndex >= 0 && musicIndex < list.size()
												? list.get(musicIndex) : null;
										if (s != null && !s.isEmpty()) {
											MotionEditingActivity.this.position = musicIndex;
											displayMusic
													.setVisibility(View.VISIBLE);
											musicTitle.setText(s);
										}
										mAdapter.notifyDataSetChanged();
										mCenterDialogDance_Delete.dismiss();
										// Both dialogs are closed, which returns the user straight
										// to the editor.
										mCenterDialogDance.dismiss();

									}
								});
						mCenterDialogDance_Delete.show();

					}
				});
		mCenterDialogDance.show();
	}

	/**
	 * 点击添加音乐时出现对话框，让用户选择音乐，ib_music为初始按钮
	 *
	 * @param view
	 */
	public void selectMusic(View view) {
		// The dialog lists the same titles, and onEnsure receives the chosen index within them.
		CommonDialog dialog = new CommonDialog(this, list);
		dialog.hintDialog(new CommonDialog.OnSelectListener() {

			@Override
			public void onCancle(View view) {
			}

			@Override
			public void onEnsure(View view, int position) {

				String music = list.get(position);
				mMusicPath = music;
				Log.d(TAG,
						"当前选择的位置" + position + "当前选择的音乐" + music);

				// The index is stored first so later sends, saves and onResume use it. The -1
				// branch hides the panel and restores the add-music icon.
				MotionEditingActivity.this.position = position;

				if (position != -1) {
					displayMusic.setVisibility(View.VISIBLE);
					musicTitle.setText(music + "");
					btnSelectedMusic
							.setPicture(R.drawable.selector_motion_added_music);
				} else {
					displayMusic.setVisibility(View.GONE);
					btnSelectedMusic
							.setPicture(R.drawable.selector_motion_add_music);
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfoUtils.getUserInfo(this);
		// The music panel's visibility is restored from position each time the activity comes back
		// to the front.
		if (position != -1) {
			displayMusic.setVisibility(View.VISIBLE);
		} else {
			displayMusic.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both lists are emptied together when the activity is destroyed.
		if (actionList != null && actionList.size() > 0) {

			actionList.clear();
		}

		if (motionList != null && motionList.size() > 0) {

			motionList.clear();
		}
	}

	private ArrayList<String> initData() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < music.length; i++) {
			list.add(music[i]);
		}
		return list;

	}

	/**
	 * Holds the activity only weakly, so a delayed logout message does not keep a finished
	 * activity alive. If the activity is already gone, the message is ignored.
	 */
	private static class MyHandler extends Handler {
		WeakReference<MotionEditingActivity> motionEditingActivityWeakReference = null;

		MyHandler(MotionEditingActivity motionEditingActivity) {
			motionEditingActivityWeakReference = new WeakReference<>(
					motionEditingActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MotionEditingActivity mMotionEditingActivity = motionEditingActivityWeakReference
					.get();
			if (mMotionEditingActivity != null) {
				switch (msg.what) {

				// This message is sent by okCallBack 2000 ms after an app_40001 response.
				case regettoken:
					mMotionEditingActivity.logout();
					break;
				}

			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 屏幕停止滚动。
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			// 屏幕正在滚动。
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// 用户由于之前划动屏幕并抬起手指，屏幕产生惯性滚动。
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 在滚动时一直会被调用。
	}

	@Override
	public void onDragViewStart(int beginPosition) {
		// The dragged row's Motion and Action are recorded so onViewDown can write them at the
		// final index.
		mDraggedEntity = this.motionList.get(beginPosition);
		mActionEntity = this.actionList.get(beginPosition);
	}

	@Override
	public void onDragDropViewMoved(int fromPosition, int toPosition) {
		// Each move removes the entry and reinserts it in both lists. For example, moving from 0
		// to 2 in A, B, C gives B, C, A.
		Motion applicationInfo = this.motionList.remove(fromPosition);
		Action applicationAction = this.actionList.remove(fromPosition);
		this.motionList.add(toPosition, applicationInfo);
		this.actionList.add(toPosition, applicationAction);

	}

	@Override
	public void onDragViewDown(int finalPosition) {
		// The recorded entities overwrite the final slot in both lists, which holds the dragged
		// pair after the moves above.
		this.motionList.set(finalPosition, this.mDraggedEntity);
		this.actionList.set(finalPosition, this.mActionEntity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onSlideOpen(View view, View parentView, int position,
			int direction) {
		// Opening a row's slide menu in either direction removes that step from both lists at
		// once.
		this.motionList.remove(position);
		this.actionList.remove(position);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSlideClose(View view, View parentView, int position,
			int direction) {

	}

	@Override
	public void onItemDeleteAnimationFinished(View view, int position) {
		// Positions here include header rows, so the header count is subtracted. With one header,
		// position 3 removes index 2.
		this.motionList.remove(position
				- this.mListView.getHeaderViewsCount());
		this.actionList.remove(position
				- this.mListView.getHeaderViewsCount());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollBackAnimationFinished(View view, int position) {

	}

	private final String GETTOKENREQUEST = "get_token_request";

	private MyHandler myHandler;

	private static final int regettoken = 1;
	/**
	 * Clears the stored token, its timestamp and the bound udId, resets user info, and signs out
	 * of the chat client. It then opens the login screen with show_user_name and finishes this
	 * activity.
	 */
	private void logout() {
		Log.i("ssssss", Utils.isBackground(this) + "");
		SharedPreferences sharedPreferences = getSharedPreferences(
				"karrobot_shared", Context.MODE_PRIVATE);
		sharedPreferences.edit().putString("flushToken", "").commit();
		sharedPreferences.edit().putLong("flushToken_timestamp", 0).commit();
		sharedPreferences.edit().putString("udId", "").commit();
		UserInfoUtils.setUserInfo(this, new UserInfo());
		SharedPreferencesUtils.setUserUdid(this, "");

		EMClient.getInstance().logout(true);
		Intent logout_intent = new Intent(this, LoginActivity.class);
		logout_intent.putExtra("show_user_name", true);
		startActivity(logout_intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	private String key_access_token;
	/**
	 * One callback serves every request. The tag decides the branch: "tag" for commands,
	 * GETTOKENREQUEST for a token, and GETKAR for the account.
	 */
	private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

		@Override
		public void onBefore(Request request, Object tag) {
		}

		@Override
		public void onAfter(Object tag) {
		}

		@Override
		public void onError(Call call, Response response, Exception e,
				Object tag) {
			// On failure the button is unlocked and the flag cleared, so the next tap sends again.
			isplayMusicStop = false;
			msend_motion_server.setClickable(true);
		}

		@Override
		public void onResponse(Object response, Object tag) {
			// Any successful response marks the sequence as played, switches the button image and
			// unlocks it.
			isplayMusicStop = true;
			msend_motion_server
					.setBackgroundResource(R.drawable.motion_implement_press_null);
			msend_motion_server.setClickable(true);
			SharedPreferences sharedPreferences = getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			String token = sharedPreferences.getString("flushToken", "");
			String responseMsg = response.toString();
			Log.i("ssssss", responseMsg + "");
			ErrorCode errorCode = JsonParseUtil.json2Object(responseMsg,
					ErrorCode.class);

			// Every response is parsed for an error code. app_40001 posts a toast and schedules a
			// logout 2000 ms later through MyHandler.
			String errcodes = errorCode.getErrorCode();
			Log.i("", errcodes + "");

			if (!TextUtils.isEmpty(errcodes)) {
				if (errcodes.equals("app_40001")) {
					Log.i("sss", "重新获取token ");
					myHandler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(MotionEditingActivity.this,
									"控制失效，需重新登录。", Toast.LENGTH_SHORT).show();

						}
					});

					myHandler.sendEmptyMessageDelayed(regettoken, 2000);
				}

			}

			if (tag.toString().contains("stop")) {
				msend_motion_server.setClickable(true);
			}

			if (tag.toString().equals("tag")) {
			}
			if (tag.toString().equals(GETTOKENREQUEST)) {

				ResponseBean responseBean = JsonParseUtil.json2Object(
						response.toString(), ResponseBean.class);
				if (responseBean != null
						&& responseBean.getReturnCode().equals("0000")) {
					key_access_token = responseBean.getResult()
							.getAccessToken();
					getKar(responseBean.getResult().getAccessToken());

				} else {
					PopupWindowUtils.getInstance().dismissDialog();

				}

			}

			// On err 0, one commit stores the flushToken read at the start of this callback,
			// together with the access token, passport and phone number.
			if (tag.toString().equals(GETKAR)) {

				KarAccountBean karAccountBean = JsonParseUtil.json2Object(
						response.toString(), KarAccountBean.class);
				if (karAccountBean != null && karAccountBean.getErr() == 0) {
					Log.i("sss", "sssssssssjsjjsj重新发送动作");
					SharedPreferences.Editor edit = getSharedPreferences("karrobot_shared",
							Context.MODE_PRIVATE).edit();
					edit.putString("flushToken", token);
					edit.putString("tk", key_access_token);
					edit.putString("passport",
							String.valueOf(karAccountBean.getAccount()));
					edit.putString("phone_num", phone_num);
					edit.commit();
				}

			}

		}

	};

	private String phone_num;

	private final String GETKAR = "get_kar";

	/**
	 * An explicit udid_str is sent as given. The command always targets a single device, and its
	 * reply arrives at okCallBack with the tag "tag".
	 */
	private void transferOrder(String udid_str, String command,
			String extraValue) {
		List<String> udid_list = new ArrayList<String>();
		if (udid_str.equals("")) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			String udid = sharedPreferences.getString("udId", "");
			udid_list.add(udid);
		} else {
			udid_list.add(udid_str);
		}
		HttpUtils.transferOrder(command, extraValue, udid_list, this, "tag",
				okCallBack);
	}

	private void getKar(String accessToken) {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"karrobot_shared", Context.MODE_PRIVATE);
		// phone_num is kept in a field because the GETKAR branch of okCallBack writes it back
		// after the reply.
		phone_num = sharedPreferences.getString("phone_num", "");
		HttpUtils.getKar(accessToken, phone_num, this, GETKAR, okCallBack);
	}

	/**
	 * Builds a step with a fixed duration of "1000" and measures the serialized sequence together
	 * with the current music option. Both lists grow only when that size is below 900 bytes.
	 */
	private void addMotion(int id, String name, String nameeg) {

		Motion motion = new Motion();
		motion.setActionId(id);
		motion.setActionName(name);
		motion.setActionEG(nameeg);
		Action mAction = new Action();
		mAction.setAction(motion.getActionEG());
		Condition mcondition = new Condition();
		mcondition.setDuration("1000");

		// 设置音乐播放位置
		mAction.setCondition(mcondition);
		BackGroudAudioUtils mbackGroudAudioUtils = new BackGroudAudioUtils();
		mbackGroudAudioUtils.setBackGroudAudioURL(position + "");

		Actions mActions = new Actions();
		mActions.setActionSeq(actionList);
		mActions.setOption(mbackGroudAudioUtils);

		// The size is measured on the sequence as it stands before this step is appended. A
		// payload of 899 bytes allows the add, and one of 900 shows the limit toast.
		byte[] buff = JsonParseUtil.object2Json(mActions).toString().getBytes();
		int f = buff.length;
		Log.i("byte", JsonParseUtil.object2Json(mActions).toString() + ":" + f);
		if (f >= 900) {

			Toast.makeText(this, "已超出舞蹈限制", Toast.LENGTH_SHORT).show();
		} else {
			actionList.add(mAction);
			motionList.add(motion);
			mAdapter.notifyDataSetChanged();
		}
	}
}
