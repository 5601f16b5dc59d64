/*
 * Lets the user scan a group QR code, parse its text into a QRCodeInfo, show it in a one-row list
 * and then ask to join that group. onCreate sets up the header and either starts the camera
 * scanner right away or asks for camera permission, and onRequestPermissionsResult starts it once
 * granted. The analyze callback switches between the camera container and the result panel and
 * stores the parsed info in mQRCodeInfo, which the join button later reads on a worker thread. A
 * scan that fails or does not parse puts a fresh capture fragment back so scanning resumes.
 */
package com.taltalor.robot.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.altemex.unikar.karlibrary.model.UserInfo;
import com.altemex.unikar.karlibrary.util.UserInfoUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.adapter.ApplyAdapter;
import com.taltalor.robot.model.QRCodeInfo;
import com.taltalor.robot.ui.chat.BaseChatActivity;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.StatusBarUtil;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.ExpandListView;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.List;

public class ScanQRCodeActivity extends BaseChatActivity implements View.OnClickListener {
	private ExpandListView lv_scan;
	private RelativeLayout rl_scan_result;
	private FrameLayout fl_my_container;
	/**
	 * Overwritten by every decoded scan, including with null when the text does not parse, and
	 * read by the background join thread.
	 */
	private QRCodeInfo mQRCodeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_qr_code);

		// A zero result selects the black background; any other value selects the header colour.
		int result = StatusBarUtil.StatusBarLightMode(this);

		LinearLayout ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		if (result == 0) {
			ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
		} else {
			ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
		}
		((TextView) findViewById(R.id.text_title)).setText(getString(R.string.scan_qr_code));
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_join).setOnClickListener(this);

		// Without camera permission the scanner is not created here; request code 1 ties the
		// user's answer to onRequestPermissionsResult.
		if (!Utils.selfPermissionGranted(this, Manifest.permission.CAMERA)) {
			Toaster.showShortToast(this, "请打开相机权限");
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
		} else {
			initView();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The scanner starts only if the first entry is granted and is the camera permission; on
		// denial nothing is created.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
					initView();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void initView() {
		// Hides the result panel and shows the camera container, so a fresh start always begins in
		// scanning mode.
		rl_scan_result = (RelativeLayout) findViewById(R.id.rl_scan_result);
		rl_scan_result.setVisibility(View.GONE);
		fl_my_container = (FrameLayout) findViewById(R.id.fl_my_container);
		fl_my_container.setVisibility(View.VISIBLE);
		lv_scan = (ExpandListView) findViewById(R.id.lv_scan);
		CaptureFragment captureFragment = new CaptureFragment();
		// 为二维码扫描界面设置定制化界面
		CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_scan_camera);
		// The callback is attached before the fragment is added, so the first decoded result
		// already reaches analyzeCallback.
		captureFragment.setAnalyzeCallback(analyzeCallback);
		// replace removes whatever fragment the container held before adding this one.
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment)
				.commitAllowingStateLoss();
	}

	CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
		@Override
		public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
			// A null result is treated as "not a group code" and takes the retry branch below.
			mQRCodeInfo = JsonParseUtil.json2Object(result, QRCodeInfo.class);
			List<QRCodeInfo> mQRCodeInfoList = new ArrayList<>();
			if (mQRCodeInfo != null) {
				// The list always holds exactly one entry, the code just scanned.
				mQRCodeInfoList.add(mQRCodeInfo);
				lv_scan.setAdapter(new ApplyAdapter(ScanQRCodeActivity.this, mQRCodeInfoList));
				fl_my_container.setVisibility(View.GONE);
				rl_scan_result.setVisibility(View.VISIBLE);
			} else {
				fl_my_container.setVisibility(View.VISIBLE);
				rl_scan_result.setVisibility(View.GONE);
				Toaster.showShortToast(ScanQRCodeActivity.this, "请扫描正确的群组二维码");
				// A new capture fragment with the same callback replaces the current one, so the
				// camera restarts for another attempt.
				CaptureFragment captureFragment = new CaptureFragment();
				// 为二维码扫描界面设置定制化界面
				CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_scan_camera);
				captureFragment.setAnalyzeCallback(analyzeCallback);
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
			}
		}

		@Override
		public void onAnalyzeFailed() {
			fl_my_container.setVisibility(View.VISIBLE);
			rl_scan_result.setVisibility(View.GONE);
			Toaster.showShortToast(ScanQRCodeActivity.this, "请扫描正确的群组二维码");
			CaptureFragment captureFragment = new CaptureFragment();
			// 为二维码扫描界面设置定制化界面
			CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_scan_camera);
			captureFragment.setAnalyzeCallback(analyzeCallback);
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			// Called right after finish so the closing screen uses the slide-right animation.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_join:
			applyJoinToGroup();
			break;
		}
	}

	private void applyJoinToGroup() {
		// The progress dialog is shown on the UI thread first; each of the three outcomes below
		// dismisses it again via runOnUiThread.
		PopupWindowUtils.getInstance().showDialog("申请中...", ScanQRCodeActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (mQRCodeInfo != null) {
						UserInfo userInfo = UserInfoUtils.getUserInfo(ScanQRCodeActivity.this);
						// Fallback name used when there is no stored user info or its nickname is
						// null.
						String name = "KAR User";
						if (userInfo != null) {
							if (userInfo.getNickName() == null) {
								name = "KAR User";
							} else {
								name = userInfo.getNickName();
							}
						}
						// Runs on the worker thread; any exception from this call or from reading
						// the group id goes to the catch block, which reports failure.
						EMClient.getInstance().groupManager().applyJoinToGroup(mQRCodeInfo.getData().getGroupId(), name);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PopupWindowUtils.getInstance().dismissDialog();
								Toaster.showShortToast(ScanQRCodeActivity.this, "申请成功");
								// The screen closes only after a successful request; failures
								// leave the user on the result panel.
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PopupWindowUtils.getInstance().dismissDialog();
								Toaster.showShortToast(ScanQRCodeActivity.this, "申请失败");
							}
						});
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							PopupWindowUtils.getInstance().dismissDialog();
							Toaster.showShortToast(ScanQRCodeActivity.this, "申请失败");
						}
					});
				}
			}
		}).start();
	}
}
