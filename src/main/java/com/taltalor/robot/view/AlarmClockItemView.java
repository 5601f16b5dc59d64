/*
 * Displays one alarm entry: the view inflates its layout into itself, binds seven children through
 * ButterKnife, and offers setters for the time, function, days and morning_after texts. The delete
 * area can be shown or hidden. showNextButton shows the next arrow and hides the switch image, and
 * hideNextButton does the reverse, so after either call exactly one of the two is visible. The
 * switch state is drawn only by setAlarmSwitch, and a tap on the switch image flips the state and
 * redraws it.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taltalor.robot.R;

public class AlarmClockItemView extends LinearLayout implements View.OnClickListener{
    @Bind(R.id.ll_delete)
    LinearLayout  ll_delete;
    @Bind(R.id.tv_alarm_time)
    TextView tv_alarm_time;
    @Bind(R.id.tv_alarm_morning_after)
    TextView tv_alarm_morning_after;
    @Bind(R.id.tv_alarm_function)
    TextView tv_alarm_function;
    @Bind(R.id.tv_alarm_days)
    TextView tv_alarm_days;
    @Bind(R.id.iv_alarm_next)
    ImageView iv_alarm_next;
    @Bind(R.id.iv_alarm_switch)
    ImageView iv_alarm_switch;
    /**
     * Starts false; changing it with setSwitchTrue alone leaves the old picture until
     * setAlarmSwitch redraws it.
     */
    private boolean isSwitchTrue=false;
    private Context mContext;
    public AlarmClockItemView(Context context) {
        super(context);
        mContext=context;
        initView();
    }

    public AlarmClockItemView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        initView();
    }

    /**
     * Passes defStyle 0 so the XML inflation path also reaches initView.
     */
    public AlarmClockItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated and attached to this view, so the bound children are drawn as part
     * of this view; ButterKnife searches the inflated tree.
     */
    private void initView(){
        View view=LayoutInflater.from(mContext).inflate(R.layout.activity_alarm_clock_item,this,true);
        // Binding has to come before the listener calls below, since the fields are null until it
        // runs.
        ButterKnife.bind(this, view);
        // All three views share onClick, which acts only on the switch id.
        ll_delete.setOnClickListener(this);
        iv_alarm_next.setOnClickListener(this);
        iv_alarm_switch.setOnClickListener(this);
    }
    public void hideDeleteView(){
        ll_delete.setVisibility(GONE);
    }
    public void showDeleteView(){
        ll_delete.setVisibility(VISIBLE);
    }

    public void setAlarmTime(String text){
        tv_alarm_time.setText(text);
    }

    public void hideNextButton(){
        iv_alarm_next.setVisibility(GONE);
        iv_alarm_switch.setVisibility(VISIBLE);
    }
    public void showNextButton(){
        iv_alarm_next.setVisibility(VISIBLE);
        iv_alarm_switch.setVisibility(GONE);
    }
    public void setAlarmFunction(String text_function){
        tv_alarm_function.setText(text_function);
    }
    public void setAlarmDays(String days){
        tv_alarm_days.setText(days);
    }
    public void setAlarmMorningAfter(String morning_after_alarm){
        tv_alarm_morning_after.setText(morning_after_alarm);
    }
    public void setAlarmSwitch() {
        // true draws btn_lock_on, false draws btn_lock_off.
        if(isSwitchTrue()){
            iv_alarm_switch.setImageResource(R.drawable.btn_lock_on);
        }else{
            iv_alarm_switch.setImageResource(R.drawable.btn_lock_off);
        }
    }
    public boolean isSwitchTrue() {
        return isSwitchTrue;
    }

    public void setSwitchTrue(boolean switchTrue) {
        isSwitchTrue = switchTrue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_alarm_switch:
                // Example: the state is false, a tap calls setSwitchTrue(true), then
                // setAlarmSwitch shows btn_lock_on; a second tap returns it to btn_lock_off.
                if(isSwitchTrue()){
                    setSwitchTrue(false);
                }else{
                    setSwitchTrue(true);
                }
                setAlarmSwitch();
                break;
        }
    }
}
