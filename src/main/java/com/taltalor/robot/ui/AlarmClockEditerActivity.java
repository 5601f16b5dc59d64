/*
 * Creates or edits one alarm for the device named by the "udid" extra, then sends it to the server
 * and closes when the server accepts it. onCreate reads the extras and adds the editor layout into
 * rl_body. It builds seven weekday rows starting from today and binds the views. For a new alarm
 * it makes a default item, computes the next alarm date and its label, and fetches the ring list.
 * Two pieces of state are shared across the class: testDates, which is the weekday rows, and
 * alarmEditMgItem, which is the alarm being edited. The time picker listener, the date popup and
 * setDateForItem all rewrite the item's time string and week days. clickBtnComplete turns the item
 * into an AlarmClockListBean for an add or edit request, and every server reply comes back through
 * okCallBack, sorted by its request tag.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TimePicker;

import com.altemex.unikar.karlibrary.model.AlarmInfoBean;
import com.altemex.unikar.karlibrary.model.AlarmMusicInfosBean;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.AlarmEditItem;
import com.taltalor.robot.model.AlarmEditMgItem;
import com.taltalor.robot.model.AlarmEditMusicItem;
import com.taltalor.robot.model.ResponseCommonBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.view.PopupWindowFromBottomAlarmEdit;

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
 * 编辑闹钟
 */
public class AlarmClockEditerActivity extends BaseActivity {

    /**
     * Request tags handed to HttpUtils with each call; okCallBack.onResponse compares the returned
     * tag against these to tell which request a reply answers.
     */
    private static final String ADD_ALARM = "add_alarm";
    private static final String UPDATE_ALARM = "update_alarm";
    private static final String DELETE_ALARM = "delete_alarm";
    private static final String SEARCH_MUSIC_LIST = "search_music_list";

    private final static String TAG = "tyz123456";
    private Context mContext;
    private TextView text_title;
    private LinearLayout btn_back;

    private ImageView iv_alarm_clock_edite_next;
    private RelativeLayout rl_alarm_clock_edite;
    private EditText et_alarm_clock_edite_maker;
    private TimePicker tp_alarm_clock_edit;
    private TextView tv_alarm_clock_edite_time;
    private TextView tv_alarm_clock_edite_bell_name;
    private Button btn_alarm_clock_delete;
    private RelativeLayout rl_alarm_clock_bell;

    /**
     * Seven weekday rows with ids 0 (Sunday) to 6 (Saturday), rotated so today comes first; the
     * same list is shared with the date popup, the picker listener and setDateForItem.
     */
    private List<AlarmEditItem> testDates;
    /**
     * The alarm being edited, taken from the "datas" extra or built by createNewDates when that
     * extra is absent, so later steps find it set once onCreate has run.
     */
    private AlarmEditMgItem alarmEditMgItem;
    private AlarmMusicInfosBean mAlarmMusicInfosBean;

    /**
     * Request body for add or edit, rebuilt from scratch on each press of the complete button.
     */
    private AlarmInfoBean.ResultBean.AlarmClockListBean alarmClockListBean;

    private PopupWindowFromBottomAlarmEdit popupWindowFromBottomAlarmEdit;
    private String udid;
    private AlarmEditMusicItem mAlarmEditMusicItem;
    /**
     * Request code for the ring picker; the picked ring is taken only when the picker also returns
     * RESULT_CODE_ALARM_EDIT_MUSIC.
     */
    public static final int REQUEST_CODE_ALARM_EDIT_MUSIC = 1000;
    public static final int RESULT_CODE_ALARM_EDIT_MUSIC = 1001;

    /**
     * Set in initView from whether an alarm was passed in; it decides between add and edit on
     * complete, and whether delete calls the server or only closes.
     */
    private boolean isCreateAlarm = false;//判断是创建闹钟还是编辑闹钟

    /**
     * True after the date popup opens and false again on complete. When the chosen day is today
     * and the time has already passed, true moves the alarm a week ahead while false moves it one
     * day ahead.
     */
    private boolean isDateChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            alarmEditMgItem = (AlarmEditMgItem) intent.getSerializableExtra("datas");
            udid = intent.getStringExtra("udid");
        }


        LayoutInflater mLayoutInflater = getLayoutInflater();
        View contentView = mLayoutInflater.inflate(R.layout.activity_alarm_clock_edit, null);
        // rl_body is looked up right after super.onCreate, so the layout holding it must already
        // be set by then; the editor view fills it completely.
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout_body.addView(contentView, params);


        // Order matters here. initData builds testDates, which initView's picker listener and
        // createNewDates read. createNewDates must run before updateDaysView because
        // setDateForItem parses alarmEditMgItem's time. getMusicList runs last because its reply
        // reads the item's music id.
        initData();
        initView();
        createNewDates();
        updateDaysView(testDates);
        getMusicList();

    }

    /**
     * One listener serves the back button, the date row, the complete text, the delete button and
     * the ring row, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.rl_alarm_clock_edite:
                    showDatesPop();
                    break;
                case R.id.text_right:
                    Log.d(TAG, "text_right");
                    clickBtnComplete();
                    break;
                case R.id.btn_alarm_clock_delete:
                    // A new alarm has no id yet: deleting it only leaves the editor.
                    if (isCreateAlarm) {
                        finish();
                        break;
                    }
                    // An existing alarm is removed on the server; the activity finishes only after
                    // okCallBack sees a successful reply.
                    deleteAlarm(alarmEditMgItem.getAlarmClockId());
                    break;
                case R.id.rl_alarm_clock_bell:
                    // Opens the ring picker with the device id and the current music id; the
                    // chosen ring returns through onActivityResult.
                    Intent intent = new Intent(AlarmClockEditerActivity.this, AlarmClockEditerMusicActivity.class);
                    intent.putExtra("udid", udid);
                    intent.putExtra("musicId", alarmEditMgItem.getMusicId());
                    startActivityForResult(intent, REQUEST_CODE_ALARM_EDIT_MUSIC);
                    rightToLeft();
                    break;

            }
        }
    };


    /**
     * Builds the weekday rows, rotates them to start from today and marks which days are checked.
     */
    private void initData() {
        testDates = new ArrayList<>();
        testDates.add(new AlarmEditItem("星期日", false, 0));
        testDates.add(new AlarmEditItem("星期一", false, 1));
        testDates.add(new AlarmEditItem("星期二", false, 2));
        testDates.add(new AlarmEditItem("星期三", false, 3));
        testDates.add(new AlarmEditItem("星期四", false, 4));
        testDates.add(new AlarmEditItem("星期五", false, 5));
        testDates.add(new AlarmEditItem("星期六", false, 6));

        // The rotation starts at today's id. For example, a Wednesday (3) gives Wednesday,
        // Thursday, Friday, Saturday, Sunday, Monday, Tuesday. With seven rows the result is never
        // empty, so the list is always replaced.
        List<AlarmEditItem> dd = sortDates(testDates, getDaysId());
        if (dd != null && dd.size() > 0) {
            testDates.clear();
            testDates.addAll(dd);
        }

        // Marks each row whose Chinese day name equals one of the alarm's stored week days.
        // Matching is by exact string, and the inner break stops at the first equal row.
        if (alarmEditMgItem != null) {
            for (int i = 0; i < alarmEditMgItem.getWeekDays().size(); i++) {
                for (int j = 0; j < testDates.size(); j++) {
                    if (alarmEditMgItem.getWeekDays().get(i).equals(testDates.get(j).getName())) {
                        testDates.get(j).setChecked(true);
                        break;
                    }
                }
            }
        } else {
            // A new alarm starts with row 0 checked, which after the rotation is today.
            testDates.get(0).setChecked(true);
        }


    }


    /**
     * 初始化控件
     */
    private void initView() {
        // Finds and wires the title bar and editor views, and fills them from the passed alarm or
        // with defaults for a new one.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        text_title = (TextView) findViewById(R.id.text_title);


        et_alarm_clock_edite_maker = (EditText) findViewById(R.id.et_alarm_clock_edite_maker);

        btn_alarm_clock_delete = (Button) findViewById(R.id.btn_alarm_clock_delete);
        btn_alarm_clock_delete.setOnClickListener(clickListener);

        rl_alarm_clock_bell = (RelativeLayout) findViewById(R.id.rl_alarm_clock_bell);
        rl_alarm_clock_bell.setOnClickListener(clickListener);

        tv_alarm_clock_edite_bell_name = (TextView) findViewById(R.id.tv_alarm_clock_edite_bell_name);


        text_title.setText(getResources().getString(R.string.alarm_clock_nomal_edit_alarm));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getResources().getString(R.string.alarm_clock_nomal_complete));
        text_right.setOnClickListener(clickListener);




        tp_alarm_clock_edit = (TimePicker) findViewById(R.id.tp_alarm_clock_edit);

        // Each time the picker changes, this recomputes the alarm's next date from the first
        // checked day and the new time, then writes the item's time string, am/pm text and week
        // day.
        tp_alarm_clock_edit.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                ArrayList<String> weekList = new ArrayList<>();
                StringBuffer buffer = new StringBuffer();
                Date currentDate = new Date();
                int id = -1;
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // day is the day of the month. Calendar is lenient by default, so setting DATE
                // past the month's end rolls into the next month; for example, day 30 plus 3 in a
                // 30-day month gives the 3rd.
                int day = c.get(Calendar.DATE);

                for (int i = 0; i < testDates.size(); i++) {
                    if (testDates.get(i).isChecked()) {
                        id = testDates.get(i).getId();
                        break;
                    }
                }
                if (id >= 0) {
                    // Only the first checked day is used. Ids run 0 (Sunday) to 6 (Saturday), so
                    // an id ahead of today adds the gap in days (Sunday too, so id 0 lands here). For example, today Wednesday (3)
                    // and Friday (5) chosen gives day + 2.
                    if ((id - getDaysId()) > 0) {
                        c.set(Calendar.DATE, Math.abs(id - getDaysId()) + day);
                    } else if ((id - getDaysId()) < 0) {
                        c.set(Calendar.DATE, (id - getDaysId()) + 7 + day);
                    } else if (currentDate.getHours() == hourOfDay) {
                        if (currentDate.getMinutes() >= minute) {

                            if (isDateChange) {
                                c.set(Calendar.DATE, day + 7);
                            } else {
                                c.set(Calendar.DATE, day + 1);
                            }


                        }
                    } else if (currentDate.getHours() > (hourOfDay)) {
                        if (isDateChange) {
                            c.set(Calendar.DATE, day + 7);
                        } else {
                            c.set(Calendar.DATE, day + 1);
                        }

                    }

                } else if (id == 0) {
                    if (currentDate.getHours() == hourOfDay) {
                        if (currentDate.getMinutes() >= minute) {

                            if (isDateChange) {
                                c.set(Calendar.DATE, day + 7);
                            } else {
                                c.set(Calendar.DATE, day + 1);
                            }

                        }
                    } else if (currentDate.getHours() > (hourOfDay)) {

                        if (isDateChange) {
                            c.set(Calendar.DATE, day + 7);
                        } else {
                            c.set(Calendar.DATE, day + 1);
                        }

                    }
                }


                // Keeps the one row name whose id equals the computed date's DAY_OF_WEEK minus 1
                // (Sunday 1 becomes 0), so the item ends up with a single week day.
                for (int i = 0; i < testDates.size(); i++) {
                    if (testDates.get(i).getId() == (c.get(Calendar.DAY_OF_WEEK) - 1)) {
                        weekList.add(testDates.get(i).getName());
                    }
                }

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dayAfter = simpleDateFormat.format(c.getTime());

                if (alarmEditMgItem != null) {
                    alarmEditMgItem.setWeekDays(weekList);
                    if (alarmEditMgItem != null) {
                        // Hours 12 to 23 give pm.
                        if (hourOfDay >= 12) {
                            alarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_pm));
                        } else {
                            alarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_am));
                        }
                        // Pads the minute to two digits but not the hour; for example, 7 and 5
                        // give "<date> 7:05:00".
                        if (minute < 10) {
                            buffer.append(dayAfter + " " + hourOfDay + ":0" + minute + ":00");
                        } else {
                            buffer.append(dayAfter + " " + hourOfDay + ":" + minute + ":00");
                        }
                        alarmEditMgItem.setAlarmClockTime(buffer.toString());
                    }
                }


            }
        });
        // Editing mode fills in the label, the ring name and the picker's hour and minute from the
        // stored time.
        if (alarmEditMgItem != null) {
            isCreateAlarm = false;
            et_alarm_clock_edite_maker.setText(alarmEditMgItem.getMark());
            tv_alarm_clock_edite_bell_name.setText(alarmEditMgItem.getRingMusicName());
            // Hides the soft keyboard when the label field loses focus; this listener is set only
            // when editing.
            et_alarm_clock_edite_maker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                }
            });
            // The stored time must match "yyyy-MM-dd HH:mm:ss"; its hour and minute go into the
            // picker.
            String time = alarmEditMgItem.getAlarmClockTime();
            Date date = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = formatter.parse(time);
                System.out.print("data getHours = " + date.getHours() + " ; " + date.getMinutes());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tp_alarm_clock_edit.setCurrentHour(date.getHours());
            tp_alarm_clock_edit.setCurrentMinute(date.getMinutes());


        } else {
            // Creation mode shows the default label string in the label field.
            isCreateAlarm = true;
            et_alarm_clock_edite_maker.setText(getResources().getString(R.string.alarm_clock_nomal_alarm));
        }

        // Tapping the date row opens the weekday popup through clickListener.
        rl_alarm_clock_edite = (RelativeLayout) findViewById(R.id.rl_alarm_clock_edite);
        rl_alarm_clock_edite.setOnClickListener(clickListener);
        iv_alarm_clock_edite_next = (ImageView) findViewById(R.id.iv_alarm_clock_edite_next);
        iv_alarm_clock_edite_next.setOnClickListener(clickListener);

        tv_alarm_clock_edite_time = (TextView) findViewById(R.id.tv_alarm_clock_edite_time);
    }

    /**
     * Runs only when no alarm was passed in. It builds a default alarm: music id -1, switched on,
     * time set to now, today checked as its only week day, and am/pm from the current hour.
     */
    private void createNewDates() {
        if (alarmEditMgItem == null) {
            testDates.get(0).setChecked(true);
            alarmEditMgItem = new AlarmEditMgItem();
            // initAlarmMusic later replaces any music id missing from the fetched ring list with
            // the first ring.
            alarmEditMgItem.setMusicId(-1);
            alarmEditMgItem.setChecked(true);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String alarmClockTime = simpleDateFormat.format(c.getTime());
            Date date = c.getTime();
            // Hours 12 to 23 give pm, the same rule as the picker listener.
            if (date.getHours() >= 12) {
                alarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_pm));
            } else {
                alarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_am));
            }
            alarmEditMgItem.setAlarmClockTime(alarmClockTime);
            tp_alarm_clock_edit.setCurrentHour(date.getHours());
            tp_alarm_clock_edit.setCurrentMinute(date.getMinutes());
            // Collects the names of the checked rows; at this point that is today's row.
            ArrayList<String> days = new ArrayList<>();
            for (int i = 0; i < testDates.size(); i++) {
                if (testDates.get(i).isChecked()) {
                    days.add(testDates.get(i).getName());
                }
            }
            alarmEditMgItem.setWeekDays(days);


        }
    }

    /***
     * 日期设置POP
     */
    private void showDatesPop() {

        // Marks that the date was chosen by the user, then shows the popup over the same testDates
        // list. When the popup reports a change, it is dismissed and the label and alarm date are
        // recomputed from its alarmDatas.
        isDateChange = true;
        popupWindowFromBottomAlarmEdit = new PopupWindowFromBottomAlarmEdit(mContext, testDates);
        popupWindowFromBottomAlarmEdit.showAtLocation((View) findViewById(R.id.iv_alarm_clock_edite_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        popupWindowFromBottomAlarmEdit.setListener(new PopupWindowFromBottomAlarmEdit.PopAlarmEditListener() {
            @Override
            public void listDatasChanged() {
                popupWindowFromBottomAlarmEdit.dismiss();
                updateDaysView(popupWindowFromBottomAlarmEdit.alarmDatas);
            }
        });
    }


    /**
     * 判断提否是工作日
     */
    private boolean judgeIsWorkDay(List<AlarmEditItem> alarmDatas) {
        int days = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            if (alarmDatas.get(i).isChecked()) {
                days++;
            }
            if (("星期六".equals(alarmDatas.get(i).getName()) && alarmDatas.get(i).isChecked()) || "星期日".equals(alarmDatas.get(i).getName()) && alarmDatas.get(i).isChecked()) {
                return false;
            }
        }

        return days == 5;
    }

    /**
     * 根据返回的日期设置闹钟时间
     */
    private void setDateForItem(List<AlarmEditItem> alarmDatas) {
        int hours = -1;
        int minutes = -1;
        int id = 0;
        Date currentDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        int day = c.get(Calendar.DATE);
        StringBuffer buffer = new StringBuffer();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<String> weekList = new ArrayList<>();

        try {
            // If the stored time does not parse, hours and minutes stay -1.
            Date date = simpleDateFormat.parse(alarmEditMgItem.getAlarmClockTime());
            hours = date.getHours();
            minutes = date.getMinutes();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Id stays 0 when nothing is checked, so an empty selection counts as Sunday.
        for (int k = 0; k < alarmDatas.size(); k++) {
            if (alarmDatas.get(k).isChecked()) {
                id = alarmDatas.get(k).getId();
                break;
            }
        }

        // Only the chosen day stays checked in testDates; every other row is cleared.
        for (int i = 0; i < testDates.size(); i++) {
            if (testDates.get(i).getId() == id) {
                testDates.get(i).setChecked(true);
            } else {
                testDates.get(i).setChecked(false);
            }
        }
        if (id >= 0) {
            if ((id - getDaysId()) > 0) {
                c.set(Calendar.DATE, Math.abs(id - getDaysId()) + day);
            } else if ((id - getDaysId()) < 0) {
                // The chosen day is earlier in the week, so the date wraps into next week. For
                // example, today Friday (5) and Monday (1) chosen gives 1 - 5 + 7 = 3, so day + 3.
                c.set(Calendar.DATE, (id - getDaysId()) + 7 + day);
            } else if (currentDate.getHours() == hours) {
                if (currentDate.getMinutes() >= minutes) {
                    if (isDateChange) {
                        c.set(Calendar.DATE, day + 7);
                    } else {
                        c.set(Calendar.DATE, day + 1);
                    }
                }

            } else if (currentDate.getHours() > (hours)) {
                if (isDateChange) {
                    c.set(Calendar.DATE, day + 7);
                } else {
                    c.set(Calendar.DATE, day + 1);
                }

            }
        } else if (id == 0) {
            if (currentDate.getHours() == hours) {
                if (currentDate.getMinutes() >= minutes) {
                    if (isDateChange) {
                        c.set(Calendar.DATE, day + 7);
                    } else {
                        c.set(Calendar.DATE, day + 1);
                    }
                }
            } else if (currentDate.getHours() > (hours)) {
                if (isDateChange) {
                    c.set(Calendar.DATE, day + 7);
                } else {
                    c.set(Calendar.DATE, day + 1);
                }


            }
        }
        // As in the picker listener, the week day kept is the one matching the computed date.
        for (int i = 0; i < testDates.size(); i++) {
            if (testDates.get(i).getId() == (c.get(Calendar.DAY_OF_WEEK) - 1)) {
                weekList.add(testDates.get(i).getName());
            }
        }


        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        String dayAfter = simpleDateFormat1.format(c.getTime());
        // Builds the same "<date> H:mm:00" string as the picker listener, with only the minute
        // padded.
        if (minutes < 10) {
            buffer.append(dayAfter + " " + hours + ":0" + minutes + ":00");
        } else {
            buffer.append(dayAfter + " " + hours + ":" + minutes + ":00");
        }


        alarmEditMgItem.setAlarmClockTime(buffer.toString());
        alarmEditMgItem.setWeekDays(weekList);

    }


    /**
     * 更新日期展示
     */
    private void updateDaysView(List<AlarmEditItem> alarmDatas) {
        setDateForItem(alarmDatas);

        StringBuffer sb = new StringBuffer();


        int isCheckedContent = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            if (alarmDatas.get(i).isChecked()) {
                sb.append(alarmDatas.get(i).getName() + "、");
                isCheckedContent++;

            }
        }
        boolean isWorkday = judgeIsWorkDay(alarmDatas);
        if (isCheckedContent == alarmDatas.size()) {
            tv_alarm_clock_edite_time.setText(getResources().getString(R.string.alarm_clock_nomal_everyday));
        } else if (isWorkday) {
            tv_alarm_clock_edite_time.setText(getResources().getString(R.string.alarm_clock_nomal_workday));
        } else {
            // Drops the trailing "、", so Monday and Wednesday read "星期一、星期三". With nothing checked
            // the label is empty.
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            } else {
                sb.append("");
            }
            tv_alarm_clock_edite_time.setText(sb.toString());
        }


    }

    /**
     * 点击完成按钮
     */
    private void clickBtnComplete() {

        // isDateChange is reset so later date calculations use the one-day rule again.
        isDateChange = false;

        alarmClockListBean = new AlarmInfoBean.ResultBean.AlarmClockListBean();
        List<Integer> weeks = new ArrayList<>();

        // Maps each Chinese day name to its number, with Sunday as 0 and Monday to Saturday as 1
        // to 6. Names that match none are skipped.
        if (alarmEditMgItem.getWeekDays().size() > 0) {
            for (int i = 0; i < alarmEditMgItem.getWeekDays().size(); i++) {
                if (alarmEditMgItem.getWeekDays().get(i).equals("星期一")) {
                    weeks.add(1);
                }
                if (alarmEditMgItem.getWeekDays().get(i).equals("星期二")) {
                    weeks.add(2);
                }
                if (alarmEditMgItem.getWeekDays().get(i).equals("星期三")) {
                    weeks.add(3);
                }
                if (alarmEditMgItem.getWeekDays().get(i).equals("星期四")) {
                    weeks.add(4);
                }
                if (alarmEditMgItem.getWeekDays().get(i).equals("星期五")) {
                    weeks.add(5);
                }
                if (alarmEditMgItem.getWeekDays().get(i).equals("星期六")) {
                    weeks.add(6);
                }
                if (alarmEditMgItem.getWeekDays().get(i).equals("星期日")) {
                    weeks.add(0);
                }
            }
        }

        alarmClockListBean.setWeekList(weeks);
        // The label field's text is saved both on the item and in the request.
        alarmEditMgItem.setMark(et_alarm_clock_edite_maker.getText().toString());
        alarmClockListBean.setLabel(et_alarm_clock_edite_maker.getText().toString());

        alarmClockListBean.setRingAudioId(alarmEditMgItem.getMusicId());
        alarmClockListBean.setRingAudioName(alarmEditMgItem.getRingMusicName());
        // A ring picked in this session overrides the ring name taken from the item.
        if (mAlarmEditMusicItem != null) {
            alarmEditMgItem.setRingMusicName(mAlarmEditMusicItem.getName());
            alarmClockListBean.setRingAudioName(mAlarmEditMusicItem.getName());

        }
        // Repeat count is fixed at 1 and the expire time is the item's computed alarm time string.
        alarmEditMgItem.setRepeatTimes(String.valueOf(1));
        alarmClockListBean.setRepeatTimes(1);

        alarmClockListBean.setExpireTime(alarmEditMgItem.getAlarmClockTime());

        Log.e(TAG, "alarmEditMgItem.getAlarmClockTime() = " + alarmEditMgItem.getAlarmClockTime());

        if (alarmEditMgItem.isChecked()) {
            alarmClockListBean.setIsOpen(1);
        } else {
            alarmClockListBean.setIsOpen(0);
        }
        alarmClockListBean.setIsOpen(1);
        alarmClockListBean.setRingAudioId(alarmEditMgItem.getMusicId());

        if (isCreateAlarm) {
            addAlarm();
        } else {
            // The alarm id is kept as a string on the item; Integer.valueOf throws
            // NumberFormatException if it is not a number.
            alarmClockListBean.setAlarmClockId(Integer.valueOf(alarmEditMgItem.getAlarmClockId()));

            updateAlarm();
        }


    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ALARM_EDIT_MUSIC && resultCode == RESULT_CODE_ALARM_EDIT_MUSIC) {
            if (data != null) {
                mAlarmEditMusicItem = (AlarmEditMusicItem) data.getSerializableExtra("data");
                if (mAlarmEditMusicItem != null) {
                    updateMusicData(mAlarmEditMusicItem);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the picked ring's name and stores its id on the item; the name is copied onto the item
     * later, in clickBtnComplete.
     */
    private void updateMusicData(AlarmEditMusicItem data) {
        if (data == null) {
            return;
        }
        tv_alarm_clock_edite_bell_name.setText(data.getName());
        if (alarmEditMgItem != null) {

            alarmEditMgItem.setMusicId(data.getMusicId());
        }
    }


    /**
     * Handles replies for all four requests; only onResponse acts. Each reply is parsed as
     * ResponseCommonBean, and errorCode 0 means success. An error reply shows the server's
     * message, and a reply that does not parse shows a local error string.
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


            ResponseCommonBean responseCommonBean;
            if (tag.toString().equals(ADD_ALARM)) {
                responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    Intent in = new Intent();

                    // Each successful branch sets its own result code before finishing: 1003 for
                    // add, 1001 for update, 1004 for delete.
                    setResult(1003, in);
                    finish();
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_add_err));
                }
            }
            if (tag.toString().equals(UPDATE_ALARM)) {
                responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    Intent in = new Intent();
                    setResult(1001, in);
                    finish();
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_edit_err));
                }
            }

            if (tag.toString().equals(DELETE_ALARM)) {
                responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    setResult(1004);
                    finish();
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_delete_err));
                }
            }
            // Stores the ring list and checks that the item's music id is one of its rings.
            if (tag.toString().equals(SEARCH_MUSIC_LIST)) {
                mAlarmMusicInfosBean = JsonParseUtil.json2Object(response.toString(), AlarmMusicInfosBean.class);
                initAlarmMusic(alarmEditMgItem.getMusicId());
            }
        }
    };

    /**
     * Sends the built request with the device id; the reply arrives in okCallBack under ADD_ALARM.
     */
    private void addAlarm() {
        HttpUtils.addAlarm(udid, alarmClockListBean, mContext, ADD_ALARM, okCallBack);
    }

    private void updateAlarm() {
        // Sends the edit with the device id; the reply arrives under UPDATE_ALARM.
        HttpUtils.editAlarm(udid, this.alarmClockListBean, mContext, UPDATE_ALARM, this.okCallBack);
    }

    private void deleteAlarm(String alarmId) {
        // The delete call takes an array of ids; here it holds only this alarm's id.
        String[] alarms = {alarmId};
        HttpUtils.deleteAlarm(udid, alarms, mContext, DELETE_ALARM, okCallBack);
    }

    private void getMusicList() {
        // Requests the device's ring list; the reply arrives under SEARCH_MUSIC_LIST.
        HttpUtils.searchAlarmMusicList(udid, this, SEARCH_MUSIC_LIST, okCallBack);
    }

    /**
     * Keeps the current ring if its id is in the fetched list. Otherwise it switches the item and
     * the label to the first ring. It does nothing when the reply is missing, has a non-zero
     * errorCode or holds no rings.
     */
    private void initAlarmMusic(int musicId) {
        if (mAlarmMusicInfosBean == null || mAlarmMusicInfosBean.getErrorCode() != 0) {
            return;
        }
        boolean isTrue = false;
        List<AlarmMusicInfosBean.ResultBean.RingListBean> mRingListBean = mAlarmMusicInfosBean.getResult().getRingList();
        if (mRingListBean != null && mRingListBean.size() > 0) {
            for (int i = 0; i < mRingListBean.size(); i++) {
                if (mRingListBean.get(i).getId() == musicId) {
                    isTrue = true;
                }
            }
            if (!isTrue) {
                alarmEditMgItem.setMusicId(mRingListBean.get(0).getId());
                alarmEditMgItem.setRingMusicName(mRingListBean.get(0).getName());
                tv_alarm_clock_edite_bell_name.setText(alarmEditMgItem.getRingMusicName());
            }
        }
    }

    /**
     * 排序
     */
    private List<AlarmEditItem> sortDates(List<AlarmEditItem> alarmEditItems, int id) {
        List<AlarmEditItem> datas = new ArrayList<>();
        for (int i = id; i < alarmEditItems.size(); i++) {
            datas.add(alarmEditItems.get(i));
        }

        for (int j = 0; j < id; j++) {
            datas.add(alarmEditItems.get(j));
        }

        return datas;
    }

    /**
     * Converts DAY_OF_WEEK (Sunday 1 to Saturday 7) into 0 to 6, which matches the row ids and the
     * indexes that sortDates uses.
     */
    private int getDaysId() {
        int id;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        id = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (id < 0) {
            id = 0;
        }
        return id;
    }

}
