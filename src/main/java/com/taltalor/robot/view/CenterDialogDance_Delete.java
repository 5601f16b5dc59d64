/*
 * Shows a dialog listing saved dance actions and lets the user send one or delete one. When
 * created, it sizes its window, reads two lists from SharedPreferences ("actionname" and
 * "actiontable"), and copies them into mutable lists that back a ListDanceAdapter. The two lists
 * are index-aligned: a delete removes the same position from both, writes both back to storage and
 * refreshes the list. Sending an action and tapping the image are reported to the
 * IButtonClickListerner given to the constructor. Sending passes the chosen table entry as JSON
 * together with its position.
 */
package com.taltalor.robot.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.adapter.ListDanceAdapter;
import com.taltalor.robot.model.Actions;
import com.taltalor.robot.model.SaveAction;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class CenterDialogDance_Delete extends Dialog {
    private Context mContext;
    private String mRightBtnText;
    private IButtonClickListerner mClickListenerInterface;

    private String mTitleText;
    private ListDanceAdapter mListDanceAdapter;
    private String mLeftBtnText;
    private LinearLayout mLinearLayout;
    private TextView tis;
    private String mString = "";
    private int mBkBtnLeft = 0;
    private int mBkBtnRight = 0;
    private TextView textname_shi;
    private TextView textname_for;
    private LinearLayout delete_lin;
    private final String TAG = "CenterDialogContent";
    private List<SaveAction> mlistName;
    private List<SaveAction> mlistNames;
    private List<Actions> mActionsList;
    private List<Actions> mActionsLists;
    int positon = 0;
    /**
     * Holds the position of the most recent successful delete, or -1 if none has happened.
     */
    int delpos = -1; //获取按钮点击的哪个
    int actionpos = -1;
    /**
     * Only this constructor stores a click listener; the other leaves it null, so sending an
     * action or tapping the image then notifies no one.
     */
    public CenterDialogDance_Delete(Context context, int themeResId, IButtonClickListerner clickListener) {
        super(context, themeResId);
        this.mContext = context;
        this.mClickListenerInterface = clickListener;
    }

    /**
     * This constructor keeps a title and button text but no listener.
     */
    public CenterDialogDance_Delete(Context context, int centerdialogdance, String titleText, String sureText) {
        super(context, centerdialogdance);
        this.mContext = context;
        this.mTitleText = titleText;
        this.mLeftBtnText = sureText;

    }

    // 供同包内独立的监听器类访问
    static TextView getTipView(CenterDialogDance_Delete dialog) {
        return dialog.tis;
    }

    static IButtonClickListerner getClickListener(CenterDialogDance_Delete dialog) {
        return dialog.mClickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initView();

    }

    private void initView() {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_content_dance_delete, null);
        setContentView(mView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        // The window is sized as a fraction of the display; for example, a 1920x1080 display gives
        // 1152 x 864 pixels.
        lp.width = (int) (d.widthPixels * 0.6); // 宽度
        lp.height = (int) (d.heightPixels * 0.8); // 高度
        // Shifts the window 60 pixels along x from the position its gravity gives it.
        lp.x = 60; //新位置X坐标
        lp.alpha = 0.9f; // 透明度
        dialogWindow.setAttributes(lp);
        ListView mList = (ListView) findViewById(R.id.list_dance);
        mlistName = SharedPreferencesUtils.getDataList(mContext, "actionname", SaveAction[].class);
        mActionsList = SharedPreferencesUtils.getDataList(mContext, "actiontable", Actions[].class);
        // Deletes remove entries from these copies, never from the lists that getDataList
        // returned; the copies are the ones the adapter shows and the ones written back.
        mlistNames = new ArrayList<>();
        mActionsLists = new ArrayList<>();
        for (SaveAction actionTable : mlistName) {
            mlistNames.add(actionTable);
        }
        for (Actions actionTablesa : mActionsList) {
            mActionsLists.add(actionTablesa);
        }
        tis = (TextView) mView.findViewById(R.id.tis);
        mListDanceAdapter = new ListDanceAdapter(mContext, mlistNames,mActionsLists);
        mListDanceAdapter.setOnCliclDelete(new ListDanceAdapter.OnCliclDelete() {


            @Override
            public void sendAction(int position) {
                mListDanceAdapter.notifyDataSetChanged();
                // Re-reads the table from storage, so the position indexes the stored order, which
                // already reflects any earlier deletes.
                mActionsList = SharedPreferencesUtils.getDataList(mContext, "actiontable", Actions[].class);
                if (mClickListenerInterface != null) {
                    mClickListenerInterface.doGetName(JsonParseUtil.object2Json(mActionsList.get(position)).toString(),position);
                }
            }
            @Override
            public void delete(int positon) {
                // Refuses to delete the last remaining entry, so at least one action always stays
                // stored; only the size of the name list is checked.
                if (mlistNames.size() > 1) {
                    delpos = positon;
                    // Removing the same index from both lists keeps names and tables paired, and
                    // both are saved before the adapter redraws.
                    mlistNames.remove(positon);
                    mActionsLists.remove(positon);
                    SharedPreferencesUtils.setDataList(mContext, "actionname", mlistNames);
                    SharedPreferencesUtils.setDataList(mContext, "actiontable", mActionsLists);
                    mListDanceAdapter.notifyDataSetChanged();
                }
            }
        });
        mList.setAdapter(mListDanceAdapter);
        ImageView imageView = (ImageView) mView.findViewById(R.id.img_click);

        // Tapping the image is reported as the right-button callback.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListenerInterface != null) {
                    mClickListenerInterface.doBtnRight();
                }
            }
        });

    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * A click handler that cancels the dialog.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            //隐藏dialog
            cancel();

            view.getId();
        }
    }
}
