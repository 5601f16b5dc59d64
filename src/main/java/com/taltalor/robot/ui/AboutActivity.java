/*
 * Shows the about screen inside the base activity's shared frame. It inflates its own layout into
 * the rl_body container, shows the back button, hides the right-hand area and fills in the app
 * version with a "V" prefix. Tapping back is the only handled click, and it finishes the screen.
 */
package com.taltalor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.util.Utils;

public class AboutActivity extends BaseActivity {

    private LinearLayout button_back;
    private TextView versonName;

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_about, null);
        // rl_body is looked up in the activity's current content, so super.onCreate must already
        // have set that content; contentView is not attached at this point.
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        initView();
    }

    private void initView() {
        setTitle(this.getString(R.string.about));
        versonName = (TextView) findViewById(R.id.tv_verson_name);
        versonName.setText("V"+ Utils.getVersionName(this));
        button_back = (LinearLayout) findViewById(R.id.btn_back);
        // The activity itself is the listener, so back taps reach onClick below.
        button_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
        }
    }
}
