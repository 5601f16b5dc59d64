/*
 * Walks the user through a four-step network setup wizard, with each step's fragment in its own
 * container and a progress row of icons, labels and spacers above them. Each fragment reports its
 * end through one shared listener, which marks the step done, opens the next fragment and hides
 * the finished one. Wi-Fi scans feed one shared list of "SSID#!#type" entries for step two, along
 * with the SSID of the current connection. Step two's SSID-and-password string is stored and
 * handed to step four. A final dialog either retries from step two or leaves the wizard, possibly
 * through AddDeviceActivity.
 */
package com.taltalor.robot.ui;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.application.KarApplication;
import com.taltalor.robot.interfaces.IConnectNetworkListener;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * 网络连接向导Activity
 *
 */
public class ConnectNetworkActivity  extends BaseActivity {

	private LinearLayout btn_back;
	
	private TextView text_title;
	private TextView text_right;

	/**
	 * An icon is set selected and its label text changes when its step ends.
	 */
	private ImageView img_conntect1, img_conntect2, img_conntect3, img_conntect4;
	private TextView text_step1, text_step2, text_step3, text_step4;
	
	/**
	 * Each spacer stays hidden until the step above it ends, which reveals the next step's area.
	 */
	private View space1, space2, space3;
	
	/**
	 * The retry path of the done dialog reads this. When it is non-empty, it is used in place of
	 * currentSSID as the preselected network. It is public and is not assigned within this class.
	 */
	public String select_ssid;
	public String select_password;
	/**
	 * -1 means no matching saved network was found. Otherwise it holds the getSecurity code of the
	 * connected network.
	 */
	public int currentType = -1;
	private PopupWindow dialog, wifi_dialog;
	private SharedPreferences preferences;
	private WifiManager wifiManager;

	/**
	 * ssidAndPassword is filled by stepTwoEnd and passed on to step four under
	 * "ssid_and_password".
	 */
	private String currentSSID, ssidAndPassword;
	/**
	 * Each entry is "SSID#!#type", with type 0 for WPA, 1 for WEP, 2 for open, and -1 when the
	 * scan gave no capabilities.
	 */
	private ArrayList<String> ssids;
	
	private ConnectOneFragment oneFragment;
	private ConnectTwoFragment twoFragment;
	private ConnectThreeFragment threeFragment;
	private ConnectFourFragment fourFragment;

	/**
	 * Holds a fragment whose hide transaction threw. onRestart hides it again.
	 */
	Fragment needHideFragment;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		preferences = getSharedPreferences("karrobot_shared", MODE_PRIVATE);
		
		View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network, null);

		// findViewById needs a content view holding rl_body to be in place after super.onCreate.
		// Otherwise layoutBody is null and addView throws.
		RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutBody.addView(contentView, params);
		
		findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Registered here and removed in onDestroy, so the callback can touch wifi_dialog only
		// while the activity exists.
		KarApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
		
		initLayout();

		// Runs after initLayout. The receiver calls getWifiList before getScanResultsInfo, so
		// ssids is never null there.
		registerReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The delay lets the window attach before the popup is shown. The runnable re-checks the
		// activity state because it may have finished during the 800 ms.
		if (!Utils.getWifiState(this)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && !isDestroyed()) {
						showWIFIUnableDialog();
					}
				}
			}, 800);
		} else {
			// Permission is asked only when both location permissions are missing. The answer
			// comes back with request code 1 in onRequestPermissionsResult.
			if (!Utils.selfPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION) && !Utils.selfPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				//判断是否具有权限
				//请求权限
				ActivityCompat.requestPermissions(this, new String[]{
						// 弹出一个窗口提示用户授予权限
						Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

			} else {
				// startScan returns before results exist. The two calls below work on the results
				// already cached, and newer ones arrive through SCAN_RESULTS_AVAILABLE_ACTION.
				// getWifiList must come first because it creates ssids.
				wifiManager.startScan();
				
				getWifiList();
				
				getScanResultsInfo();
			}
		}
	}
	
	/**
	 * Any earlier Wi-Fi popup is dismissed and dropped first, so repeated calls never stack two
	 * popups.
	 */
	private void showWIFIUnableDialog() {
		if (wifi_dialog != null) {
			if (wifi_dialog.isShowing()) {
				wifi_dialog.dismiss();
			}
			wifi_dialog = null;
		}
		
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_unable, null);
		wifi_dialog = new PopupWindow(view);
		
		Button btn_set = (Button)view.findViewById(R.id.btn_set);
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(wifiIntent);
				leftToRight();
				wifi_dialog.dismiss();
			}
		});
		
		TextView text_back = (TextView) view.findViewById(R.id.text_back);
		text_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wifi_dialog.dismiss();
			}
		});
		
		// The root gets only touches its buttons don't take, so tapping the dimmed area closes the
		// popup.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				wifi_dialog.dismiss();
				return true;
			}
		});
		wifi_dialog.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		wifi_dialog.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
		wifi_dialog.setTouchable(true);
		wifi_dialog.setFocusable(true);
		wifi_dialog.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0);
		wifi_dialog.setBackgroundDrawable(dw);
		wifi_dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * 初始化Layout
	 */
	private void initLayout() {
		btn_back = (LinearLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getString(R.string.connect_network));
		
		text_right = (TextView) findViewById(R.id.text_right);
		text_right.setVisibility(View.VISIBLE);
		text_right.setText(getString(R.string.need_help));
		text_right.setOnClickListener(this);
		
		img_conntect1 = (ImageView) findViewById(R.id.img_conntect1);
		img_conntect2 = (ImageView) findViewById(R.id.img_conntect2);
		img_conntect3 = (ImageView) findViewById(R.id.img_conntect3);
		img_conntect4 = (ImageView) findViewById(R.id.img_conntect4);

		text_step1 = (TextView) findViewById(R.id.text_step1);
		text_step2 = (TextView) findViewById(R.id.text_step2);
		text_step3 = (TextView) findViewById(R.id.text_step3);
		text_step4 = (TextView) findViewById(R.id.text_step4);

		space1 = findViewById(R.id.space1);
		space2 = findViewById(R.id.space2);
		space3 = findViewById(R.id.space3);

		oneFragment = new ConnectOneFragment();
		oneFragment.setConnectNetworkListener(networkListener);
		
		// Only step one is shown at start. Later steps are created when the step before them ends.
		updateFragment(oneFragment, R.id.layout_window1); 
		
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Cleared on every stop, so onRestart only retries a hide that failed after the activity
		// stopped, such as a commit rejected once state was saved.
		needHideFragment = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (needHideFragment != null) {
			removeFragment(needHideFragment);
			needHideFragment = null;
		}
	}

	/**
	 * The callbacks must arrive in order one to four. Each one relies on the fragment field set by
	 * the step before it, and removeFragment ignores a null one.
	 */
	private IConnectNetworkListener networkListener = new IConnectNetworkListener() {

		@Override
		public void stepTwoEnd(String ssidAndPassword) {
			img_conntect2.setSelected(true);
			text_step2.setText(getString(R.string.connect_two_done));
			
			ConnectNetworkActivity.this.ssidAndPassword = ssidAndPassword;
			
			threeFragment = new ConnectThreeFragment();
			threeFragment.setConnectNetworkListener(networkListener);
			updateFragment(threeFragment, R.id.layout_window3); 
			
			// The new step is committed before the old one is hidden. Hidden fragments stay
			// attached in their containers.
			removeFragment(twoFragment);

			space2.setVisibility(View.VISIBLE);
		}

		@Override
		public void stepThreeEnd() {
			img_conntect3.setSelected(true);
			text_step3.setText(getString(R.string.connect_three_done));

			fourFragment = new ConnectFourFragment();
			fourFragment.setConnectNetworkListener(networkListener);
			
			Bundle bundle = new Bundle();
			bundle.putString("ssid_and_password", ssidAndPassword);
			fourFragment.setArguments(bundle);
			
			updateFragment(fourFragment, R.id.layout_window4); 

			removeFragment(threeFragment);
			
			space3.setVisibility(View.VISIBLE);
		}


		@Override
		public void stepOneEnd() {

			if (!Utils.getWifiState(ConnectNetworkActivity.this)) {
				showWIFIUnableDialog();
			} else {
				img_conntect1.setSelected(true);
				text_step1.setText(getString(R.string.connect_one_done));

				twoFragment = new ConnectTwoFragment();
				twoFragment.setConnectNetworkListener(networkListener);

				Bundle bundle = new Bundle();
				// If no scan or connection lookup has run yet, for example while location
				// permission is pending, both values put here are still null.
				bundle.putStringArrayList("ssid_list", ssids);
				bundle.putString("current_ssid", currentSSID);
				twoFragment.setArguments(bundle);

				updateFragment(twoFragment, R.id.layout_window2);

				removeFragment(oneFragment);

				space1.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void stepFourEnd() {

			img_conntect4.setSelected(true);
			text_step4.setText(getString(R.string.connect_four_done));
			
			showConnectEndDialog();
			
			removeFragment(fourFragment);
		}
		
	};
	
	/**
	 * The dialog has two exits. "Fail" restarts from step two, and "succeed" leaves the wizard.
	 */
	private void showConnectEndDialog() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_connect_done, null);
		dialog = new PopupWindow(view);
		
		TextView text_fail = (TextView) view.findViewById(R.id.text_fail);
		text_fail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Utils.getWifiState(ConnectNetworkActivity.this)) {
					showWIFIUnableDialog();
				} else {
					img_conntect1.setSelected(true);
					text_step1.setText(getString(R.string.connect_one_done));

					twoFragment = new ConnectTwoFragment();
					twoFragment.setConnectNetworkListener(networkListener);

					Bundle bundle = new Bundle();
					bundle.putStringArrayList("ssid_list", ssids);

					// A network chosen earlier wins over the connected one, and an empty string
					// counts as not chosen.
					if (select_ssid != null && !select_ssid.equals("")) {
						bundle.putString("current_ssid", select_ssid);
					} else {
						bundle.putString("current_ssid", currentSSID);
					}

					twoFragment.setArguments(bundle);

					updateFragment(twoFragment, R.id.layout_window2);

					space1.setVisibility(View.VISIBLE);

					leftToRight();

					dialog.dismiss();
				}

			}
		});
		Button btn_succ = (Button) view.findViewById(R.id.btn_succ);
		btn_succ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored value works as an expiry time. With the default 0, any current time
				// is later, so the activity just finishes. With a stored time one hour ahead,
				// AddDeviceActivity opens.
				long flushTokenTimeStamp = preferences.getLong("flushToken_timestamp", 0);
				if (System.currentTimeMillis() <= flushTokenTimeStamp) {
					Intent intent = new Intent(ConnectNetworkActivity.this, AddDeviceActivity.class);
					startActivityForResult(intent, 1000);
					rightToLeft();
				} else {
					finish();
					leftToRight();
				}
				dialog.dismiss();
			}
		});
		
		// Every touch on the background is consumed and outside touches are off, so only the two
		// buttons close this dialog.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		dialog.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		dialog.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
		dialog.setTouchable(true);
		dialog.setFocusable(true);
		dialog.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0);
		dialog.setBackgroundDrawable(dw);
		dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both 1001 and 1002 from AddDeviceActivity become result 1001 here, with edit_udid copied
		// if present. The help screen's request code 0 falls through with no effect.
		if (requestCode == 1000 && (resultCode == 1001 || resultCode == 1002)) {
			Intent intent = new Intent();
			if (data != null) {
				intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
			}
			setResult(1001, intent);
			finish();
			leftToRight();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			leftToRight();
			break;
		case R.id.text_right:
			intent = new Intent(this, HelpActivity.class);
			startActivityForResult(intent, 0);
			rightToLeft();
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// The event still goes to super afterwards, so the tap that hides the keyboard also
			// reaches its target.
			if (Utils.isShouldHideInput(v, ev)) {
				hideKeyboard();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void hideKeyboard() {
		try {
			View currentFocus = getCurrentFocus();
			if (currentFocus != null)
				((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void receivedMsg(String message) {

	}

	@Override
	protected void onDestroy() {
		// Unregistering is done before super.onDestroy. Errors, such as a receiver that was never
		// registered, are swallowed in unRegisterReceiver.
		unRegisterReceiver();
		super.onDestroy();
		KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		leftToRight();
	}

	
	/**
	 * Every step has its own container, so replace only swaps out what was in that one container.
	 * The other steps stay in place.
	 */
	private void updateFragment(Fragment fragment, int id) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(id, fragment);
		rightToLeft();
		ft.commit();
	}

	/**
	 * The step is hidden rather than removed. If commit throws, the fragment is kept for onRestart
	 * and the empty transaction is dropped.
	 */
	private void removeFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (fragment != null) {
			try {
				ft.hide(fragment);
				leftToRight();
				ft.commit();
			} catch (Exception e) {
				needHideFragment = fragment;
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Uses the same codes as the scan list. A WPA-PSK, WPA-EAP or 802.1X network gives 0. A
	 * network with only a first WEP key set gives 1, and any other gives 2.
	 */
	private int getSecurity(WifiConfiguration config) {
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return 0;
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return 0;
		}
		return (config.wepKeys[0] != null) ? 1 : 2;
	}

	private void getWifiList() {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		List<WifiConfiguration> wifiConfigList = wifiManager.getConfiguredNetworks();
		
		currentType = -1;
		currentSSID = wifiInfo.getSSID();

		if (wifiConfigList != null) {
			for (WifiConfiguration item : wifiConfigList) {
				// Matching uses the SSID before it loses its quotes, since the saved
				// configurations hold it in the same form. The network id must match too, so two
				// saved entries with one name are told apart.
				if (currentSSID.equals(item.SSID) && (wifiInfo.getNetworkId() == item.networkId)) {
					currentType = getSecurity(item);
					break;
				}
			}
		}

		Log.i("WIFI名字：", "currentSSID111：" + currentSSID);
		
		// On API 17 and later the SSID comes wrapped in quotes. For example, "\"Home\"" becomes
		// "Home".
		if (Build.VERSION.SDK_INT >= 17){
			if (currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
				currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
			}
		}
		
		// The list is made once and refilled by getScanResultsInfo, so a step-two fragment that
		// was given it in its arguments shows each new scan. getScanResultsInfo must run after
		// this method, because it would throw if the list were still null.
		if (ssids == null) {
			ssids = new ArrayList<String>();
		}
	}
	
	private void registerReceiver(){
		IntentFilter mFilter = new IntentFilter();
		// Four actions are registered, but onReceive acts only on scan results.
		mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(broadcastReceiver, mFilter);
	}
	
	private void unRegisterReceiver(){
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {

		}
	}

	public void getScanResultsInfo(){
		ArrayList<ScanResult> scanResults = (ArrayList<ScanResult>) wifiManager.getScanResults();
		
		Log.i("ScanResult", "WIFI：" + (scanResults != null ? scanResults.size() : 0));
		
		// An empty or null result leaves the previous list in place, so step two keeps its last
		// entries instead of going blank.
		if (scanResults != null && scanResults.size() > 0) {
			ssids.clear();
			for (ScanResult scanResult : scanResults) {
				synchronized (ssids) {
					String capabilities = scanResult.capabilities;
					// 0: WPA, 1: WEP, 2: no password
					int type = -1;
					
					if (!TextUtils.isEmpty(capabilities)) {
						// The checks run in order, so a string with both WPA and WEP counts as 0.
						// A WPA2 string also contains "WPA" and gives 0.
						if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
							type = 0;
						} else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
							type = 1;
						} else {
							type = 2;
						}
					}
					
					// This drops repeats of the same SSID and type, hidden networks, and anything
					// outside 2401 to 2499 MHz. For example, "Home" at 2437 MHz with WPA gives
					// "Home#!#0", while the same name at 5180 MHz is skipped.
					if (ssids.contains(scanResult.SSID + "#!#" + type) || TextUtils.isEmpty(scanResult.SSID) || 2400 >= scanResult.frequency || scanResult.frequency >= 2500) {
						continue;
					} else {
						ssids.add(scanResult.SSID + "#!#" + type);
					}
				}
			}
			
			// The step-two fragment reads the list it was given, so only its adapter needs a
			// refresh.
			if (twoFragment != null) {
				twoFragment.updateAdapter();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults == null || grantResults.length == 0) {
					return;
				}
				// The activity closes only when both location permissions are refused. If either
				// is granted, the same scan sequence as onResume runs.
				if (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
					Toaster.showShortToast(this, "请打开定位权限");
					finish();
				} else {
					wifiManager.startScan();

					getWifiList();

					getScanResultsInfo();

				}
				break;
			default:
				break;

		}
	}

	/**
	 * Fires for each finished scan, including scans started by other apps. The order is needed
	 * because getWifiList creates ssids before it is refilled.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				
				getWifiList();
				
				getScanResultsInfo();
			}
		}
	};

	KarApplication.OnNetWorkChangeListener onNetWorkChangeListener = new KarApplication.OnNetWorkChangeListener() {
		@Override
		public void onNetWorkStatusChange(int network) {
			// Any status other than -1 closes the Wi-Fi popup. The field keeps the dismissed
			// window until showWIFIUnableDialog replaces it.
			if (network != -1 && wifi_dialog != null) {
				wifi_dialog.dismiss();
			}
		}
	};

}
