/*
 * Help screen built as an accordion of four sections. onCreate inflates activity_help into the
 * rl_body container, hides rl_right and then wires the headers and the back button to this
 * activity's onClick. Tapping a closed header opens its detail and closes the other three; tapping
 * the open header closes all four, so at most one section is ever open. The header button finishes
 * the screen with leftToRight, and the system back key does the same after setting RESULT_OK.
 */
package com.taltalor.robot.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;

/**
 * 帮助界面
 */
public class HelpActivity extends BaseActivity {

    /**
     * The header's back control; it closes the screen without setting a result.
     */
    private LinearLayout btn_back; // 左上角返回

    private TextView text_title; // 标题

    /**
     * Clickable section headers; their selected state follows whether the section is open.
     */
    private RelativeLayout layout_help_one, layout_help_two,
            layout_help_three, layout_help_four;

    /**
     * Section titles; yellow when open and black when closed.
     */
    private TextView tv_help_one, tv_help_two, tv_help_three, tv_help_four;

    /**
     * Section bodies; a body's visibility is the only record of whether its section is open.
     */
    private TextView text_help_one_detail, text_help_two_detail,
            text_help_three_detail, text_help_four_detail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 添加主布局
        super.onCreate(savedInstanceState);
        // The view is inflated without a parent, so the MATCH_PARENT params are passed explicitly
        // when it is added to rl_body.
        View view = getLayoutInflater().inflate(R.layout.activity_help, null);
        RelativeLayout body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        body.addView(view, params);
        // rl_body and rl_right are found in the activity's own view tree, not inside the inflated
        // help view.
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        // Runs after addView, because initLayout finds the help controls through the activity's
        // findViewById.
        initLayout();

    }

    /**
     * 初始化界面控件，包括按钮监听，控件属性参数设置等。
     */
    private void initLayout() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        // All five click targets share this activity's onClick, which tells them apart by view id.
        btn_back.setOnClickListener(this);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getString(R.string.help));

        layout_help_one = (RelativeLayout) findViewById(R.id.layout_help_one);
        layout_help_one.setOnClickListener(this);
        text_help_one_detail = (TextView) findViewById(R.id.text_help_one_detail);
        // This VISIBLE is overwritten by hideHelpOne below, so every section still starts closed.
        text_help_one_detail.setVisibility(View.VISIBLE);

        layout_help_two = (RelativeLayout) findViewById(R.id.layout_help_two);
        layout_help_two.setOnClickListener(this);
        text_help_two_detail = (TextView) findViewById(R.id.text_help_two_detail);

        layout_help_three = (RelativeLayout) findViewById(R.id.layout_help_three);
        layout_help_three.setOnClickListener(this);
        text_help_three_detail = (TextView) findViewById(R.id.text_help_three_detail);

        layout_help_four = (RelativeLayout) findViewById(R.id.layout_help_four);
        layout_help_four.setOnClickListener(this);
        text_help_four_detail = (TextView) findViewById(R.id.text_help_four_detail);

        tv_help_one = (TextView) findViewById(R.id.tv_help_one);
        tv_help_two = (TextView) findViewById(R.id.tv_help_two);
        tv_help_three = (TextView) findViewById(R.id.tv_help_three);
        tv_help_four = (TextView) findViewById(R.id.tv_help_four);

        // Puts all four sections into the closed state: black title, unselected header, hidden
        // body.
        hideHelpOne();
        hideHelpTwo();
        hideHelpThree();
        hideHelpFour();
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // Each header tests its own body: open means close everything, closed means open it alone.
        // With section two open, tapping three hides two and shows three; tapping three again
        // hides all.
        switch (v.getId()) {
            case R.id.btn_back: // 返回
                // Unlike onBackPressed, no result is set before finishing here.
                finish();
                leftToRight();
                break;
            case R.id.layout_help_one:
                if (text_help_one_detail.getVisibility() == View.VISIBLE) {
                    hideHelpOne();
                    hideHelpTwo();
                    hideHelpThree();
                    hideHelpFour();
                } else {
                    showHelpOne();
                    hideHelpTwo();
                    hideHelpThree();
                    hideHelpFour();
                }
                break;
            case R.id.layout_help_two:
                if (text_help_two_detail.getVisibility() == View.VISIBLE) {
                    hideHelpOne();
                    hideHelpTwo();
                    hideHelpThree();
                    hideHelpFour();
                } else {
                    hideHelpOne();
                    showHelpTwo();
                    hideHelpThree();
                    hideHelpFour();
                }
                break;
            case R.id.layout_help_three:
                if (text_help_three_detail.getVisibility() == View.VISIBLE) {
                    hideHelpOne();
                    hideHelpTwo();
                    hideHelpThree();
                    hideHelpFour();
                } else {
                    hideHelpOne();
                    hideHelpTwo();
                    showHelpThree();
                    hideHelpFour();
                }
                break;
            case R.id.layout_help_four:
                if (text_help_four_detail.getVisibility() == View.VISIBLE) {
                    hideHelpOne();
                    hideHelpTwo();
                    hideHelpThree();
                    hideHelpFour();
                } else {
                    hideHelpOne();
                    hideHelpTwo();
                    hideHelpThree();
                    showHelpFour();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Messages handed to this screen are ignored.
     */
    @Override
    protected void receivedMsg(String msg) {
    }

    /**
     * 显示帮助one
     */

    private void showHelpOne() {
        // The open state sets all three parts together, and each hide method undoes exactly these
        // three.
        tv_help_one.setTextColor(getResources().getColor(R.color.color_yellow));
        layout_help_one.setSelected(true);
        text_help_one_detail.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭帮助one
     */
    private void hideHelpOne() {
        tv_help_one.setTextColor(getResources().getColor(R.color.color_black));
        layout_help_one.setSelected(false);
        text_help_one_detail.setVisibility(View.GONE);
    }

    /**
     * 显示帮助two
     */
    private void showHelpTwo() {
        tv_help_two.setTextColor(getResources().getColor(R.color.color_yellow));
        layout_help_two.setSelected(true);
        text_help_two_detail.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭帮助two
     */
    private void hideHelpTwo() {
        tv_help_two.setTextColor(getResources().getColor(R.color.color_black));
        layout_help_two.setSelected(false);
        text_help_two_detail.setVisibility(View.GONE);
    }

    /**
     * 显示帮助three
     */
    private void showHelpThree() {
        tv_help_three.setTextColor(getResources()
                .getColor(R.color.color_yellow));
        layout_help_three.setSelected(true);
        text_help_three_detail.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭帮助three
     */
    private void hideHelpThree() {
        tv_help_three
                .setTextColor(getResources().getColor(R.color.color_black));
        layout_help_three.setSelected(false);
        text_help_three_detail.setVisibility(View.GONE);
    }

    /**
     * 显示帮助four
     */
    private void showHelpFour() {
        tv_help_four.setTextColor(getResources().getColor(R.color.color_yellow));
        layout_help_four.setSelected(true);
        text_help_four_detail.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭帮助four
     */
    private void hideHelpFour() {
        tv_help_four.setTextColor(getResources().getColor(R.color.color_black));
        layout_help_four.setSelected(false);
        text_help_four_detail.setVisibility(View.GONE);

    }


    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed(), which finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
        leftToRight();
    }

}
