/*
 * Shows a device's alarm clocks as a list, fetched from the server for the udid passed in the
 * launching intent, and lets the user switch alarms on or off, delete them, open one for editing,
 * or add a new one. Every server call goes through HttpUtils with a string tag, and okCallBack
 * routes each response by that tag. A successful list fetch rebuilds alarmEditMgDatas from
 * mAlarmInfoBean in initData, refreshes MyAdapter, and starts a Handler loop that recomputes
 * countdowns every five seconds. Switch toggles and deletes only send a request; the rows change
 * when the follow-up fetch rebuilds the list. Both alarmEditMgDatas and
 * mAlarmInfoBean.getResult().getAlarmClockList() are indexed by the same row position.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altemex.unikar.karlibrary.model.AlarmInfoBean;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.AlarmEditMgItem;
import com.taltalor.robot.model.ResponseCommonBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.Toaster;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One Activity acts as the list screen, its item-click handler and the owner of the request
 * callback and refresh handler, so all of them share the fields below.
 */
public class AlarmClockMgActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private TextView text_title;
    private LinearLayout btn_back;
    private TextView text_right;
    private ImageView img_right;
    private LinearLayout ll_alarm_data;
    private LinearLayout ll_alarm_no_data;
    /**
     * Device id read from the launching intent; it is sent with every fetch, edit and delete and
     * passed on to the editor screen.
     */
    private String udid;
    ListView lv_alarm_content;
    /**
     * Row models for the list, built in the same order as the server's alarm list. When non-empty,
     * the last element is an empty placeholder that the adapter does not show.
     */
    private List<AlarmEditMgItem> alarmEditMgDatas;
    private MyAdapter myAdapter;
    private Context mContext;
    /**
     * Last parsed list response. Switch clicks change the isOpen flag of its entries by row
     * position, so the row order must match this list.
     */
    private AlarmInfoBean mAlarmInfoBean;
    /**
     * Request tags: okCallBack compares the tag of each response against these strings to decide
     * how to handle it, and onDestroy cancels the search request by its tag.
     */
    private final String SEARCH_ALARM_LIST = "search_alarm_list";
    private static final String DELETE_ALARM = "delete_alarm";
    public static final String EDIT_ALARM_BY_ID = "edit_alarm_by_id";
    /**
     * True while delete/edit mode is on; row clicks open the editor only in this mode.
     */
    private boolean isAlarmEditing = false;
    public static final String INTENT_PARAMETER_TAG = "datas";
    public static final int REQUEST_CODE_START_ALARM_EDIT = 1000;
    public static final int RESULT_CODE_START_ALARM_EDIT = 1001;
    public static final int REQUEST_CODE_START_ALARM_EDIT_ADD = 1002;
    public static final int RESULT_CODE_START_ALARM_EDIT_ADD = 1003;
    /**
     * Position of the row last sent to the editor in edit mode.
     */
    private int currentItem = -1;
    public static final int RESULT_CODE_START_ALARM_EDIT_DELETE = 1004;
    /**
     * Whether the last rebuild found any alarms; it picks between the data layout and the no-data
     * layout.
     */
    private boolean isDataShow = false;
    private int deletePosition = -1;
    //没有数据的时候显示
    private Button btnAlarmClockMusicNoData;//添加闹铃

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared base layout is filled in by adding this screen's content to rl_body, so
        // initView can then find both base and content views with findViewById.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null){
            udid = intent.getStringExtra("udid");
        }
        mContext = this;
        // Inflated without a parent; the match-parent params are supplied when it is added below.
        View contentView = getLayoutInflater().inflate(R.layout.activity_alarm_clock_nomal, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        initView();
        // The first fetch runs after initView, because the response handler writes into the list
        // and adapter that initView creates.
        getAlarmList(udid);
    }

    /**
     * Turns each alarm in mAlarmInfoBean into a row model, appends the hidden placeholder, and
     * switches between the data and no-data layouts. It expects alarmEditMgDatas to have been
     * cleared by the caller, since it only appends.
     */
    private void initData() {
        if (mAlarmInfoBean != null && mAlarmInfoBean.getResult() != null){
            List<AlarmInfoBean.ResultBean.AlarmClockListBean> datas = mAlarmInfoBean.getResult().getAlarmClockList();
            if (datas != null && datas.size() > 0){
                for (int i = 0; i < datas.size(); i++){
                    AlarmEditMgItem item = new AlarmEditMgItem();
                    item.setRingMusicName(datas.get(i).getRingAudioName());
                    // The server's isOpen value 1 means switched on; any other value shows as off.
                    if (datas.get(i).getIsOpen() == 1){
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                    item.setShowDeleteView(false);
                    datas.get(i).getRepeatTimes();
                    // Every row gets the same fixed repeat label whatever getRepeatTimes returns.
                    item.setRepeatTimes("只响一次");
                    // Day numbers 0 to 6 become weekday names; listToString later turns them into
                    // the text shown under the time.
                    item.setWeekDays(numberToWeekString(datas.get(i).getWeekList()));
                    //示例：2017-08-02 08:15:00
                    Date date = null;
                    // Expiry times are parsed in the "yyyy-MM-dd HH:mm:ss" form, which the AM/PM
                    // label, the countdown and the expiry check all depend on.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        date = formatter.parse(datas.get(i).getExpireTime());
                        System.out.print("data getHours = " + date.getHours() + " ; " + date.getMinutes());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (date != null){
                        // Hours 12 to 23 are afternoon; a failed parse leaves date null and the
                        // AM/PM label unset.
                        if (date.getHours() >= 12){
                            item.setAmOrPm("下午");
                        } else {
                            item.setAmOrPm("上午");
                        }
                    }
                    // The raw time string is kept so that getView and updateDate can parse it
                    // again.
                    item.setAlarmClockTime(datas.get(i).getExpireTime());
                    Log.e("tyz123456", "datas.get(i).getExpireTime() = " + datas.get(i).getExpireTime());
                    item.setMusicId(datas.get(i).getRingAudioId());
                    item.setMark(datas.get(i).getLabel());
                    item.setAlarmClockId(datas.get(i).getAlarmClockId() + "");
                    //计算闹铃事态
                    if (datas.get(i).getWeekList() != null && datas.get(i).getWeekList().size() > 0){
                        // A countdown is set only for alarms that have week days; others keep no
                        // countdown text until the first updateDate run fills one in.
                        String timeDo = getAlarmTimeDo(date);
                        if (!TextUtils.isEmpty(timeDo)){
                            Log.e("tyz123456", "setCountdownTimer = " + timeDo);
                            item.setCountdownTimer(timeDo);
                        }
                    }
                    /**
                     * 过期的闹钟显示为未开启
                     */
                    if (isTimeout(datas.get(i).getExpireTime())){
                        // An expiry time at or before now forces the row off and empties the
                        // countdown, overriding the server's isOpen flag.
                        item.setChecked(false);
                        item.setCountdownTimer("");
                    }
                    alarmEditMgDatas.add(item);
                }
            }
        }
        // The placeholder is added only when there is at least one real alarm. With two alarms the
        // list holds three items and getCount reports two.
        if (alarmEditMgDatas != null && alarmEditMgDatas.size() > 0){
            isDataShow = true;
            alarmEditMgDatas.add(new AlarmEditMgItem());//末尾的空项，不显示在列表中
        } else {
            isDataShow = false;
        }
        // Empty data hides both the edit icon and its text so edit mode cannot be entered with
        // nothing to edit.
        if (!isDataShow){
            ll_alarm_data.setVisibility(View.GONE);
            ll_alarm_no_data.setVisibility(View.VISIBLE);
            img_right.setVisibility(View.GONE);
            text_right.setVisibility(View.GONE);
        } else {
            img_right.setVisibility(View.VISIBLE);
            text_right.setVisibility(View.GONE);
            ll_alarm_data.setVisibility(View.VISIBLE);
            ll_alarm_no_data.setVisibility(View.GONE);
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 计算距离闹铃响起的倒计时文字
     * 时间间隔达到一天时，显示一个提示语句；
     * 一天以内时，按时、分显示
     */
    private String getAlarmTimeDo(Date date){
        // Builds the text for how long until the alarm rings. A gap of at least one whole day
        // gives a fixed message; otherwise only the hour and minute fields of the two times are
        // compared, and a negative result is wrapped to the next day.
        Date currentTime = new Date();
        String countdownText = null;//计时
        // Whole days are truncated toward zero: an alarm 36 hours ahead gives 1 and the fixed
        // message, while 20 hours ahead gives 0 and falls through to the hour and minute count.
        if (getDaysBetween(date, currentTime) >= 1){
            countdownText = getResources().getString(R.string.alarm_clock_nomal_time_to_long);
        } else {
            //在一天以内的情况
            if (date != null){
                //遍历闹钟的时分，得到相差的值
                int hours  = date.getHours() - currentTime.getHours();
                int minutes = date.getMinutes() - currentTime.getMinutes();
                // Same hour. Alarm 8:40 with now 8:10 gives 30 minutes. Alarm 8:10 with now 8:30
                // gives minutes of -20, which is taken to be tomorrow.
                if (hours == 0){
                    if (minutes >= 0){
                        countdownText = String.format(
                                getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                    } else {
                        // -20 minutes within the same hour wraps to 23 hours and 40 minutes.
                        hours = 23;
                        minutes += 60;                        countdownText = String.format(
                                getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                    }

                } else if (hours > 0){
                    // Alarm hour later today. Alarm 10:30 with now 8:10 gives 2 hours 20 minutes;
                    // alarm 10:00 with now 8:00 gives exactly 2 hours.
                    if (minutes > 0){
                        countdownText = String.format(
                                getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                    }
                    if (minutes == 0){
                        countdownText = String.format(
                                getResources().getString(R.string.alarm_clock_no_hours), "" + hours);
                    }
                    if (minutes < 0){
                        // Borrow an hour when the minutes are behind. Alarm 10:05 with now 9:50
                        // gives 1 hour and -45 minutes, then 0 hours and 15 minutes, shown with
                        // the minutes-only text.
                        hours -= 1;
                        minutes = minutes + 60;
                        if (hours > 0){
                            countdownText = String.format(
                                    getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                        } else {
                            countdownText = String.format(
                                    getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                        }
                    }

                } else if (hours < 0){
                    // Alarm hour already passed today, so it is counted to tomorrow. Alarm 7:10
                    // with now 9:00 gives -2 hours, which becomes 22 hours, and 10 minutes. Since
                    // the hour difference lies between -23 and -1, hours is 1 to 23 from here on.
                    hours += 24;
                    if (minutes > 0){
                        if (hours > 0){
                            countdownText = String.format(
                                    getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                        } else {
                            countdownText = String.format(
                                    getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                        }
                    }
                    if (minutes == 0){
                        if (hours > 0){
                            countdownText = String.format(
                                    getResources().getString(R.string.alarm_clock_no_hours), "" + hours);
                        }
                    }
                    if (minutes < 0){
                        if (hours > 0){
                            // Alarm 8:10 with now 9:30 gives -1 hour, which becomes 23, and -20
                            // minutes. The general branch gives 22 hours and 40 minutes; only a
                            // wrapped hour count of 1 drops to minutes alone.
                            if (hours == 1){
                                minutes += 60;
                                countdownText = String.format(
                                        getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                            } else {
                                hours -= 1;
                                minutes += 60;
                                countdownText = String.format(
                                        getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                            }
                        }
                    }
                }
            }
        }
        // Null if none of the branches above produced text.
        return countdownText;
    }

    public static Long getDaysBetween(Date startDate, Date endDate) {
        // Millisecond difference divided by 86,400,000 using long arithmetic; positive when
        // startDate is later than endDate, and truncated toward zero, so any time in the past
        // gives zero or less.
        Long between_days = (startDate.getTime() - endDate.getTime()) / (1000 * 3600 * 24);

        return between_days;
    }


    /**
     * 格式化周几
     * @param datas
     * @return
     */
    private ArrayList<String> numberToWeekString(List<Integer> datas){
        // Maps 0 to Sunday through 6 to Saturday, keeping the input order; numbers outside 0 to 6
        // add nothing and duplicates are kept. This matches the numbering that getDaysId derives
        // from Calendar.
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++){
            if (datas.get(i) == 0){
                data.add("星期天");
            }
            if (datas.get(i) == 1){
                data.add("星期一");
            }
            if (datas.get(i) == 2){
                data.add("星期二");
            }
            if (datas.get(i) == 3){
                data.add("星期三");
            }
            if (datas.get(i) == 4){
                data.add("星期四");
            }
            if (datas.get(i) == 5){
                data.add("星期五");
            }
            if (datas.get(i) == 6){
                data.add("星期六");
            }
        }
        return data;
    }

    /**
     * Creates the list and adapter before anything can fetch, wires the footer, the title bar
     * buttons and the no-data add button, and starts with the data layout visible.
     */
    private void initView() {
        alarmEditMgDatas = new ArrayList<>();//放入items的容器
        myAdapter = new MyAdapter();//数据容器的适配器
        lv_alarm_content = (ListView) findViewById(R.id.lv_alarm_content);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is a normal row layout with only its "add" section shown and the delete icon
        // hidden, so it looks like the other rows.
        View convertView = inflater.inflate(R.layout.activity_alarm_clock_item, null, false);
        LinearLayout ll_alarm_item_content_last = (LinearLayout)convertView.findViewById(R.id.ll_alarm_item_content_last);
        ImageView iv_alarm_clock_delete = (ImageView) convertView.findViewById(R.id.iv_alarm_clock_delete);
        iv_alarm_clock_delete.setVisibility(View.GONE);
        ll_alarm_item_content_last.setVisibility(View.VISIBLE);
        // The footer is added before setAdapter, which older Android versions require. Its list
        // position equals the adapter count, which onItemClick tests for.
        lv_alarm_content.addFooterView(convertView);//末尾的添加闹铃
        lv_alarm_content.setOnItemClickListener(this);
        lv_alarm_content.setAdapter(myAdapter);
        // These title-bar views belong to the base layout that was filled in onCreate.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.alarm_clock_nomal_title));//闹钟的页面题目
        btn_back = (LinearLayout) findViewById(R.id.btn_back);//返回
        btn_back.setOnClickListener(clickListener);//监听控件
        img_right = (ImageView) findViewById(R.id.img_right);//编辑按钮
        text_right = (TextView) findViewById(R.id.text_right);//编辑按钮的文字
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.icon_edit);//编辑图标
        img_right.setOnClickListener(clickListener);//出现删除键的监听控件
        text_right.setOnClickListener(clickListener);//编辑完毕的监听
        btnAlarmClockMusicNoData = (Button) findViewById(R.id.btnAlarmClockMusicNoData);//没有数据的时候
        btnAlarmClockMusicNoData.setOnClickListener(clickListener);//监听控件
        /**容器**/
        ll_alarm_data = (LinearLayout) findViewById(R.id.ll_alarm_data);
        ll_alarm_no_data = (LinearLayout) findViewById(R.id.ll_alarm_no_data);
        // Whether data exists is decided later by initData once the first response arrives.
        ll_alarm_data.setVisibility(View.VISIBLE);
        ll_alarm_no_data.setVisibility(View.GONE);
    }

    /**
     * Left empty: this screen does not react to the base class's message hook.
     */
    @Override
    protected void receivedMsg(String message) {

    }

    /**
     * Holds the views of one row layout so recycled rows skip findViewById; getView stores it as
     * the view tag.
     */
    class ViewHolder {
        /**
         * 是否开启闹铃
         */
        ImageView iv_alarm_switch;
        TextView tv_alarm_time;
        TextView tv_alarm_morning_after;
        ImageView iv_delete;
        LinearLayout ll_delete;
        LinearLayout ll_body;
        TextView tv_alarm_time_do;
        TextView tv_alarm_repeat_times;
        TextView tv_alarm_days;
        TextView tv_alarm_function;
        ImageView iv_alarm_next;
        LinearLayout ll_alarm_item_content_last;
    }

    /**
     * Shows every row model except the trailing placeholder. In edit mode each row shows a delete
     * control; otherwise it shows an on/off switch that sends an edit request.
     */
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Subtracting one hides the placeholder appended by initData, updateViewState and
            // completeViewEdit.
            return alarmEditMgDatas.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            return alarmEditMgDatas.get(position);
        }


        @Override
        public long getItemId(int position) {
            // Row position doubles as the id; nothing else identifies rows here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row is the same layout used for the footer, so every bind has to reset the
            // footer-only section and the mode-dependent icons.
            final ViewHolder mViewHolder;
            // New views get a fresh ViewHolder stored as their tag, and recycled views reuse the
            // one they carry.
            if (convertView == null){
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_alarm_clock_item, parent, false);
                mViewHolder.iv_alarm_next = (ImageView)convertView.findViewById(R.id.iv_alarm_next);//管理的时候出现右键
                mViewHolder.iv_alarm_switch = (ImageView)convertView.findViewById(R.id.iv_alarm_switch);//开关按钮
                mViewHolder.iv_delete = (ImageView)convertView.findViewById(R.id.iv_alarm_clock_delete);//删除按钮
                mViewHolder.ll_delete = (LinearLayout)convertView.findViewById(R.id.ll_delete);//闹钟删除按钮
                mViewHolder.ll_body = (LinearLayout)convertView.findViewById(R.id.ll_body);//闹钟内容
                mViewHolder.tv_alarm_time = (TextView) convertView.findViewById(R.id.tv_alarm_time);//闹钟时间
                mViewHolder.tv_alarm_morning_after = (TextView) convertView.findViewById(R.id.tv_alarm_morning_after);//早上或下午
                mViewHolder.tv_alarm_days = (TextView) convertView.findViewById(R.id.tv_alarm_days);//一周几天
                mViewHolder.tv_alarm_function = (TextView) convertView.findViewById(R.id.tv_alarm_function);//闹铃的说明
                mViewHolder.ll_alarm_item_content_last = (LinearLayout) convertView.findViewById(R.id.ll_alarm_item_content_last);//最后添加
                mViewHolder.tv_alarm_time_do = (TextView) convertView.findViewById(R.id.tv_alarm_time_do);//闹铃的时长
                mViewHolder.tv_alarm_repeat_times = (TextView) convertView.findViewById(R.id.tv_alarm_repeat_times);//几次或者是1次
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // Recycled views may carry any earlier state, so visibility is reset on every bind.
            mViewHolder.ll_alarm_item_content_last.setVisibility(View.GONE);
            mViewHolder.ll_body.setVisibility(View.VISIBLE);
            mViewHolder.iv_alarm_switch.setVisibility(View.VISIBLE);
            mViewHolder.iv_alarm_next.setVisibility(View.GONE);

            // Starting at -1 means a failed parse leaves these values at -1 instead of the
            // previous row's time.
            int hours = -1;//时
            int minutes = -1;//分
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = simpleDateFormat.parse(alarmEditMgDatas.get(position).getAlarmClockTime());
                hours = date.getHours();
                minutes = date.getMinutes();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            StringBuffer buffer = new StringBuffer();
            // 12-hour display: 13:05 shows as 1:05, while 12:30 and 0:30 keep their hour; the
            // AM/PM label is shown separately.
            if (hours > 12){
                hours = hours - 12;
            }
            buffer.append(hours + ":" );
            // Single-digit minutes get a leading zero, so 7 becomes "07" and the time reads 1:07.
            if (minutes > 9){
                buffer.append(minutes);
            } else {
                buffer.append("0" + minutes);
            }
            mViewHolder.tv_alarm_time.setText(buffer.toString());//设置时间
            mViewHolder.tv_alarm_days.setText(listToString(alarmEditMgDatas.get(position).getWeekDays()));//一周中用、隔开
            mViewHolder.tv_alarm_function.setText(alarmEditMgDatas.get(position).getMark());//闹铃用途
            mViewHolder.tv_alarm_morning_after.setText(alarmEditMgDatas.get(position).getAmOrPm());//上下午
            // An off row shows the "not open" text when it still has a countdown or has expired;
            // an on row shows its countdown.
            if (!alarmEditMgDatas.get(position).isChecked()){
                if (!TextUtils.isEmpty(alarmEditMgDatas.get(position).getCountdownTimer())){//闹钟执行
                    mViewHolder.tv_alarm_time_do.setText(getResources().getString(R.string.alarm_clock_not_open));
                } else if (isTimeout(alarmEditMgDatas.get(position).getAlarmClockTime())){
                    mViewHolder.tv_alarm_time_do.setText(getResources().getString(R.string.alarm_clock_not_open));
                }
            } else {
                mViewHolder.tv_alarm_time_do.setText(alarmEditMgDatas.get(position).getCountdownTimer());
            }
            mViewHolder.tv_alarm_repeat_times.setText(alarmEditMgDatas.get(position).getRepeatTimes());
            // Edit mode: the switch gives way to the delete icon and the arrow, and tapping the
            // delete area deletes this row's alarm.
            if (alarmEditMgDatas.get(position).isShowDeleteView()){//管理的时候，是否有右键
                mViewHolder.iv_alarm_switch.setVisibility(View.GONE);
                mViewHolder.iv_delete.setVisibility(View.VISIBLE);
                mViewHolder.iv_alarm_next.setVisibility(View.VISIBLE);
                // The listener is replaced on each bind so it always holds the current position.
                mViewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteAlarm(position);
                    }
                });
            } else {
                mViewHolder.iv_delete.setVisibility(View.GONE);
                mViewHolder.iv_alarm_next.setVisibility(View.GONE);//管理时有右键出现
                mViewHolder.iv_alarm_switch.setVisibility(View.VISIBLE);
                if (alarmEditMgDatas.get(position).isChecked()){//闹钟开关
                    mViewHolder.iv_alarm_switch.setImageResource(R.drawable.btn_lock_on);//开
                } else {
                    mViewHolder.iv_alarm_switch.setImageResource(R.drawable.btn_lock_off);//关
                }
                mViewHolder.iv_alarm_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggle flips isOpen on the server model at the same index and sends
                        // the whole entry; the row model is not changed here, and the switch image
                        // follows once the edit succeeds and the list is fetched again.
                        if (alarmEditMgDatas.get(position).isChecked()){
                            //设置零，表示关闭闹铃
                            mAlarmInfoBean.getResult().getAlarmClockList().get(position).setIsOpen(0);
                            // Stops the five-second refresh while switching off; a successful list
                            // fetch starts it again.
                            handler.removeMessages(1000);//关闭闹铃的时候，要删除更新时间
                            editAlarm(position);
                        } else {
                            //设置1，表示开启闹铃
                            mAlarmInfoBean.getResult().getAlarmClockList().get(position).setIsOpen(1);
                            editAlarm(position);
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * One listener for the back button, the edit icon, the "complete" text and the no-data add
     * button, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Adding from the empty screen uses the same request code as the footer row, so
            // onActivityResult reloads the list in both cases.
            switch (view.getId()){
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.img_right:
                    updateViewState();
                    break;
                case R.id.text_right:
                    completeViewEdit();
                    break;
                case R.id.btnAlarmClockMusicNoData:
                    Intent connect_intent = new Intent(AlarmClockMgActivity.this, AlarmClockEditerActivity.class);//点击后进数据页面
                    connect_intent.putExtra("udid", udid);//传递的数据
                    startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);//待返回结果
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the pending list request by its tag, and removes the refresh messages so
        // updateDate cannot run on a destroyed screen.
        OkHttpUtils.getInstance().cancelTag(SEARCH_ALARM_LIST);
        handler.removeMessages(1000);//取消数据更新
    }

    /**
     * Enters edit mode: swaps the edit icon for the "complete" text and marks every real row to
     * show its delete control.
     */
    private void updateViewState() {
        img_right.setVisibility(View.GONE);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getResources().getString(R.string.alarm_clock_nomal_complete));
        /**
         * 判断是否符合条件
         */
        List<AlarmEditMgItem> datas = new ArrayList<>();
        // Items without an alarm id are dropped, which removes the old placeholder; a new one is
        // appended below so getCount stays correct.
        for (AlarmEditMgItem item : alarmEditMgDatas){
            if (!TextUtils.isEmpty(item.getAlarmClockId())){
                item.setShowDeleteView(true);
                datas.add(item);
            }
        }
        // The list is rebuilt in place because the adapter reads this same list object.
        alarmEditMgDatas.clear();
        alarmEditMgDatas.addAll(datas);
        alarmEditMgDatas.add(new AlarmEditMgItem());
        myAdapter.notifyDataSetChanged();
        isAlarmEditing = true;
        // With no data, the no-data layout stays shown but the "complete" text is left visible.
        if (!isDataShow){
            ll_alarm_data.setVisibility(View.GONE);
            ll_alarm_no_data.setVisibility(View.VISIBLE);
            img_right.setVisibility(View.GONE);
            text_right.setVisibility(View.VISIBLE);
        } else {
            ll_alarm_data.setVisibility(View.VISIBLE);
            ll_alarm_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves edit mode: the reverse of updateViewState, hiding every row's delete control and
     * showing the edit icon again.
     */
    private void completeViewEdit() {
        text_right.setVisibility(View.GONE);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.icon_edit);
        List<AlarmEditMgItem> datas = new ArrayList<>();
        // Same rebuild as updateViewState: real rows are kept and exactly one placeholder is put
        // back at the end.
        for (AlarmEditMgItem item : alarmEditMgDatas){
            if (!TextUtils.isEmpty(item.getAlarmClockId())){
                item.setShowDeleteView(false);
                datas.add(item);
            }
        }
        alarmEditMgDatas.clear();
        alarmEditMgDatas.addAll(datas);
        alarmEditMgDatas.add(new AlarmEditMgItem());
        myAdapter.notifyDataSetChanged();
        isAlarmEditing = false;
        if (!isDataShow){
            ll_alarm_data.setVisibility(View.GONE);
            ll_alarm_no_data.setVisibility(View.VISIBLE);
            img_right.setVisibility(View.GONE);
            text_right.setVisibility(View.VISIBLE);
        } else {
            ll_alarm_data.setVisibility(View.VISIBLE);
            ll_alarm_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * 显示是周一到周五时变成：每个工作日
     * 判断当前的闹钟时间是否为工作日
     * @param alarmDatas
     * @return
     */
    private boolean judgeIsWorkDay(List<String> alarmDatas){
        // Returns false as soon as Saturday or Sunday appears, and otherwise true only for exactly
        // five names. Monday to Friday gives true; Monday and Tuesday give false.
        boolean isWorkDay = false;
        for (int i = 0;i < alarmDatas.size(); i++){
            if ("星期六".equals(alarmDatas.get(i))){
                return  isWorkDay;
            }
            if ("星期天".equals(alarmDatas.get(i))){
                return  isWorkDay;
            }
        }
        // The count is of entries, not distinct days.
        if (alarmDatas.size() == 5){
            isWorkDay = true;
        }
        return isWorkDay;
    }

    /**
     * 转换成用户显示的数据
     * @param alarmDatas
     * @return
     */
    private String listToString(List<String> alarmDatas){
        // Turns weekday names into the shown text: seven names give the every-day string, a
        // working-day set gives the working-day string, and anything else is joined with the 、
        // mark.
        String result = "";
        StringBuffer sb = new StringBuffer();
        int isCheckedContent = 0;
        // Each name is appended with a trailing 、, so Monday and Wednesday first build "星期一、星期三、".
        for (int i = 0; i < alarmDatas.size(); i++){
            sb.append(alarmDatas.get(i) + "、");
            isCheckedContent++;
        }
        // Only the number of entries is checked, so any seven entries count as every day.
        if (isCheckedContent == 7){//闹钟一周7天
            result = getResources().getString(R.string.alarm_clock_nomal_everyday);//每天
        } else if (judgeIsWorkDay(alarmDatas)){
            result = getResources().getString(R.string.alarm_clock_nomal_workday);//工作日
        } else {
            // Removing the last character drops the trailing mark. An empty list leaves the buffer
            // empty and gives an empty string.
            if (sb.length() > 1){
                sb.deleteCharAt(sb.length() - 1);
            } else {
                sb.append("");
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * The footer always opens the editor in add mode with only the device id; real rows open it
     * only in edit mode, carrying the row model.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder sits at size() - 1, one past the last visible row: the position of the
        // "add alarm" footer row.
        if (position == alarmEditMgDatas.size() - 1){//列表的最后一个，是点击添加闹铃
            Intent connect_intent = new Intent(this, AlarmClockEditerActivity.class);//添加闹铃
            connect_intent.putExtra("udid", udid);
            startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
        } else {
            // Outside edit mode a tap on a real row does nothing; the switch handles on/off.
            if (isAlarmEditing){//当前为编辑状态
                // The position is kept before the editor opens so it is known when the result
                // comes back.
                currentItem = position;//点击以后，传递给下一个页面
                Intent connect_intent = new Intent(this, AlarmClockEditerActivity.class);
                connect_intent.putExtra(INTENT_PARAMETER_TAG, alarmEditMgDatas.get(position));
                connect_intent.putExtra("udid", udid);
                startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT);/**回传结果**/
                rightToLeft();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**执行哪个操作，执行哪个更新**/
        if (requestCode == REQUEST_CODE_START_ALARM_EDIT){
            if (resultCode == RESULT_CODE_START_ALARM_EDIT) {
                getAlarmList(udid);//闹铃的编辑
            } else if (resultCode == RESULT_CODE_START_ALARM_EDIT_DELETE){//执行删除操作
                // The list is fetched again, so the rows and the alarms behind their switches
                // stay in step.
                getAlarmList(udid);//移除没有的闹钟
            }
            // Returning from an edit re-shows the data view at once; the reload shows the empty
            // view if no alarms are left.
            isDataShow = true;
            completeViewEdit();
        } else if (requestCode == REQUEST_CODE_START_ALARM_EDIT_ADD){
            // Only a result that reports an added alarm reloads the list; cancelling the add
            // leaves the list as it is.
            if (resultCode == RESULT_CODE_START_ALARM_EDIT_ADD) {
                getAlarmList(udid);//闹铃的更新
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 编辑闹铃的开关
     */
    private void editAlarm(int position) {
        // Sends the server entry at this position, whose isOpen flag the switch click has just
        // changed; the reply arrives in okCallBack under EDIT_ALARM_BY_ID.
        HttpUtils.editAlarm(udid,
                mAlarmInfoBean.getResult().getAlarmClockList().get(position),
                mContext, EDIT_ALARM_BY_ID, okCallBack);
    }

    /**
     * Deletes one alarm by the id stored in its row model; a successful reply triggers a fresh
     * list fetch, which removes the row.
     */
    private void deleteAlarm(int position){
        deletePosition = position;
        // The request takes an array of ids, here with one element.
        String[] alarms = {alarmEditMgDatas.get(position).getAlarmClockId()};//待删除的闹铃id
        HttpUtils.deleteAlarm(udid, alarms, mContext, DELETE_ALARM, okCallBack);
    }

    /**
     * Today's day of the week in the 0 for Sunday to 6 for Saturday numbering that
     * numberToWeekString uses.
     */
    private int getDaysId(){
        int id = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar numbers days 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6; a
        // Wednesday gives 3.
        id = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (id < 0){
            id = 0;
        }
        return id;
    }

    /**
     * Every reload of the screen goes through this call; its reply is handled under
     * SEARCH_ALARM_LIST.
     */
    private void getAlarmList(String udid){
        HttpUtils.searchAlarmByUdid(udid, AlarmClockMgActivity.this, SEARCH_ALARM_LIST, okCallBack);
    }

    /**
     * A single callback serves all three request kinds; only onResponse acts, choosing its branch
     * by the tag the request was sent with.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Tags are compared with toString, so each request must be sent with one of the three
            // tag strings.
            if (tag.toString().equals(DELETE_ALARM)){
                ResponseCommonBean responseCommonBean =
                        JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                // Error code 0 means success. A parsed failure shows the server's message, and an
                // unparseable reply shows a generic delete error.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0){
                    text_right.setVisibility(View.GONE);
                    getAlarmList(udid);
                } else if (responseCommonBean != null){
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(mContext,
                            getResources().getString(R.string.alarm_clock_delete_err));
                }
            } else if (tag.toString().equals(SEARCH_ALARM_LIST)){
                // The field is replaced even on failure, so later switch clicks use this
                // response's list.
                mAlarmInfoBean = JsonParseUtil.json2Object(response.toString(), AlarmInfoBean.class);
                // On success the rows are rebuilt from scratch and a countdown refresh is posted
                // for five seconds later.
                if (mAlarmInfoBean != null && mAlarmInfoBean.getErrorCode() == 0){
                    if (alarmEditMgDatas != null && alarmEditMgDatas.size() > 0){
                        alarmEditMgDatas.clear();
                    }
                    initData();
                    handler.sendEmptyMessageDelayed(1000, 5000);
                } else if (mAlarmInfoBean != null){
                    // Error code 3018 goes the same way as success: the rows are rebuilt from
                    // whatever the response holds, and initData shows the no-data layout if there
                    // are none. Other codes only show the server's message and keep the current
                    // rows.
                    if (mAlarmInfoBean.getErrorCode() != 3018){
                        Toaster.showShortToast(AlarmClockMgActivity.this, mAlarmInfoBean.getMessage());
                    } else {
                        alarmEditMgDatas.clear();
                        initData();
                        handler.sendEmptyMessageDelayed(1000, 5000);
                    }
                    Log.e("tyz123456", "alarmInfoBean.getErrorCode() = " + mAlarmInfoBean.getErrorCode());
                } else {
                    Toaster.showShortToast(AlarmClockMgActivity.this,
                            getResources().getString(R.string.alarm_clock_get_alarm_err));
                }
            } else if (tag.toString().equals(EDIT_ALARM_BY_ID)){
                // A successful switch change is followed by a full reload so that rows, switch
                // images and countdowns reflect the server.
                ResponseCommonBean responseCommonBean =
                        JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0){
                    getAlarmList(udid);
                } else if (responseCommonBean != null){
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(mContext,
                            getResources().getString(R.string.alarm_clock_update_err));
                }
            }
        }
    };

    /**
     * Drives the countdown refresh: message 1000 runs updateDate and, unless every alarm has
     * expired, posts itself again five seconds later.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 1000){
                // Removing pending copies first keeps a single refresh chain, even if a list fetch
                // has already posted another message 1000.
                handler.removeMessages(1000);
                updateDate();//更新数据
                // needStopHandler is set when every alarm has expired during an update; it ends the
                // chain once and is then reset.
                if (!needStopHandler){
                    handler.sendEmptyMessageDelayed(1000, 5000);
                } else {//不再需要更新
                    needStopHandler = false;
                }
            }
        }
    };

    /**
     * Recomputes the countdown and expiry of every real row from its stored time string, and
     * records whether all of them have expired so the handler can stop.
     */
    private void updateDate() {
        if (alarmEditMgDatas != null && alarmEditMgDatas.size() > 0){
            boolean allTimeout = true;
            // The loop bound skips the trailing placeholder. If only the placeholder is present,
            // the loop does not run and allTimeout stays true, which stops the refresh.
            for (int i = 0; i < alarmEditMgDatas.size() - 1; i++){
                //示例：2017-08-02 08:15:00
                Date date = null;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = formatter.parse(alarmEditMgDatas.get(i).getAlarmClockTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Unlike initData, every row gets a countdown here, whether or not it has week
                // days.
                alarmEditMgDatas.get(i).setCountdownTimer(getAlarmTimeDo(date));
                if (isTimeout(alarmEditMgDatas.get(i).getAlarmClockTime())){
                    alarmEditMgDatas.get(i).setChecked(false);//闹铃不在被选
                    alarmEditMgDatas.get(i).setCountdownTimer("");
                } else {
                    allTimeout = false;
                }
            }
            // One row that has not expired is enough to keep the refresh running.
            needStopHandler = allTimeout;//停止掉闹铃的Handler
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Written by updateDate and read by the handler right after it.
     */
    private boolean needStopHandler = false;

    /**
     * 判断是否过期
     * @param time
     * @return
     */
    private boolean isTimeout(String time) {
        // An alarm counts as expired when its time is not after now, so a time equal to now is
        // expired. The result depends only on this comparison.
        boolean isTimeout = false;
        Date date = null;
        Date currentDate = new Date();
        //示例：2017-08-02 08:15:00
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /**用来判断是否为当天**/
        Calendar cal = Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(currentDate);
        try {
            date = formatter.parse(time);
            cal.setTime(date);
            System.out.print("data getHours = " + date.getHours() + " ; " + date.getMinutes());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The whole date and time are compared; if parsing failed, date stays null and this throws.
        if (!date.after(currentDate)){//判断是否过期
            isTimeout = true;
        }
        return isTimeout;
    }
}
