/*
 * Shows the bound-user management screen inside the base activity's shared frame. onCreate
 * inflates this screen's own layout into the rl_body container, shows the back button and the
 * right-hand area, then sets the title. Tapping back closes the screen with a left-to-right
 * transition.
 */
package com.taltalor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

public class BindUserManageActivity extends BaseActivity {

    private TextView versonName;
    private LinearLayout button_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the match-parent layout parameters are supplied when it is
        // added to rl_body below.
        View v = getLayoutInflater().inflate(R.layout.activity_bind_user_manage, null);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(v, param);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        // The click is handled by this class's onClick, which reacts only to btn_back.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);

        initView();
    }

    private void initView() {
        setTitle(getString(R.string.bind_user_manage_title));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;

            default:
                break;
        }
    }

    @Override
    protected void receivedMsg(String msg) {

    }
}
