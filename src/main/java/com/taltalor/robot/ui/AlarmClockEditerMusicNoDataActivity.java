/*
 * Shown in place of the ring picker when a device has no rings. It puts a title and back button
 * into the shared rl_body container and offers a button that opens AlarmClockEditerActivity for
 * the same device, forwarding the udid from its own launching intent.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

public class AlarmClockEditerMusicNoDataActivity extends BaseActivity {
    private Context mContext;

    private TextView text_title;
    private LinearLayout btn_back;
    private Button btnAlarmClockMusicNoData;
    /**
     * Request code used when the add-music button opens AlarmClockEditerActivity.
     */
    public static final int REQUEST_CODE_START_ALARM_EDIT_ADD = 1002;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated without a parent and added to rl_body before initView runs, so
        // initView can then find the add-music button.
        View view = inflater.inflate(R.layout.activity_alarm_clock_edit_music_no_data, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(view, layoutParams);
        initView();

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btnAlarmClockMusicNoData://添加音乐
                    Intent connect_intent = new Intent(AlarmClockEditerMusicNoDataActivity.this, AlarmClockEditerActivity.class);
                    // udid is read from this activity's intent at click time and passed through
                    // unchanged; it is null if that intent had none.
                    connect_intent.putExtra("udid", getIntent().getStringExtra("udid"));
                    startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
                    // This screen closes right after starting the editor, so going back from the
                    // editor does not return here.
                    finish();
                default:
                    break;
            }
        }
    };

    private void initView(){
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        // Unlike the picker, the right-side action area is hidden here, since this screen has
        // nothing to confirm.
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.alarm_clock_nomal_title));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        btnAlarmClockMusicNoData = (Button) findViewById(R.id.btnAlarmClockMusicNoData);
        btnAlarmClockMusicNoData.setOnClickListener(clickListener);
    }

    @Override
    protected void receivedMsg(String msg) {

    }

}
