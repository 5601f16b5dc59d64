/*
 * Offers two ways to add a device: binding by code in AddDeviceActivity, or network setup in
 * ConnectNetworkFirstStepActivity, each started with request code 1000. When either returns 1001
 * or 1002, the edit_udid extra is passed on as result 1001 and this screen closes. Result 1002
 * also saves a "change" value under chang_flag in the karrobot_shared preferences.
 */
package com.taltalor.robot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.R;

public class AddNewDeviceActivity extends BaseActivity {

    TextView text_title;
    private LinearLayout btn_back;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                // Both children use request code 1000, so onActivityResult handles their results
                // the same way.
                case R.id.btn_bind: {
                    Intent bind_intent = new Intent(AddNewDeviceActivity.this, AddDeviceActivity.class);
                    startActivityForResult(bind_intent, 1000);
                    rightToLeft();
                }
                break;
                case R.id.btn_connect_wifi: {
                    Intent connect_intent = new Intent(AddNewDeviceActivity.this, ConnectNetworkFirstStepActivity.class);
                    startActivityForResult(connect_intent, 1000);
                    rightToLeft();
                }
                break;
            }

        }
    };

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_add_new_device, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.add_new_device_title);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        findViewById(R.id.btn_connect_wifi).setOnClickListener(clickListener);
        findViewById(R.id.btn_bind).setOnClickListener(clickListener);
    }

    //监听back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            leftToRight();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, AddDeviceActivity returns 1002 with a null edit_udid after a 3012 bind
        // reply. The flag is then saved, and this screen still returns 1001 carrying that null
        // extra.
        if (requestCode == 1000 && (resultCode == 1001 || resultCode == 1002)) {
            Intent intent = new Intent();
            // With no data, the returned intent carries no edit_udid extra.
            if (data != null) {
                intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
            }

            if (resultCode == 1002) {
                SharedPreferencesHelper.getInstance(getApplicationContext(), "karrobot_shared").saveStringValue("chang_flag", "change");
            }
            // Both child results are reported to the caller as 1001, so only the saved flag tells
            // them apart.
            setResult(1001, intent);

            finish();
            leftToRight();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }
}
