/*
 * Screen that shows only a titled page about changing the bind manager, inflated into the base
 * shell's body. Its back button is the only control handled, and it closes the screen with a
 * left-to-right animation.
 */
package com.taltalor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

public class BindManagerChangeActivity extends BaseActivity {

    private TextView versonName;
    private LinearLayout button_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_bind_manager_change, null);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(contentView, params);
        // The back button is wired to this activity's own `onClick`, and the header's right-hand
        // area is hidden.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initView();
    }


    private void initView() {
        setTitle(getString(R.string.bind_manager_change_title));
    }

    /**
     * 点击事件
     */

    @Override
    public void onClick(View v) {
        // Only the back button is handled here; it finishes the screen and then plays the
        // left-to-right transition.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
        }
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
