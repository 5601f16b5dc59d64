/*
 * Builds and shows a dialog that lists strings, each row drawn with a music icon. Tapping a row
 * passes the AdapterView and the row position to OnSelectListener.onEnsure, then dismisses the
 * dialog. The back image calls onCancle, then dismisses. hintDialog shows the dialog at once, sets
 * its sizes after showing it, and returns the Dialog. The constructor's list is handed to the
 * adapter by reference, so rows reflect its contents whenever they are drawn.
 */
package com.taltalor.robot.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CommonDialog {

    private Context context;
    /**
     * The empty list is replaced by the constructor argument.
     */
    private List<String> list = new ArrayList<String>();
    private AlertDialog.Builder builder;
    private Dialog mDialogialog;
    private MyAdapter adapter;

    public CommonDialog(Context context,List<String> list) {
        this.list = list;
        this.context = context;
    }

    //普通列表 确定
    public Dialog hintDialog(final OnSelectListener onSelect ) {

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_warn,
                null);
        //初始化控件
        RelativeLayout llhintDialog = (RelativeLayout) view
                .findViewById(R.id.ll_warnDialog);
        ListView myListView = view.findViewById(R.id.lv_dialog_content);
        adapter = new MyAdapter(context, list);
        myListView.setAdapter(adapter);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Log.d("CommonDialog", "您点击的是" + list.get(position));
                // The dialog is assigned before show(), so by the time a row can be tapped the
                // check passes; the listener is notified before the dismiss.
                if (mDialogialog != null) {
                   onSelect.onEnsure(arg0,position);
                    mDialogialog.dismiss();
                }

            }
        });

        mDialogialog = new Dialog(context, R.style.MyDialogStyle);
        mDialogialog.setContentView(llhintDialog);
        // Cancelable: the back key dismisses the dialog without calling onCancle.
        mDialogialog.setCancelable(true);
        mDialogialog.show();
        ImageView back=view .findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelect.onCancle(v);
                mDialogialog.dismiss();
            }
        });

        // 获取窗口对象及参数对象
        // 修改宽高（宽高失效）
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();  // 获取屏幕宽、高用
        final int width = d.getWidth();
        final int height = d.getHeight();
        ViewGroup.LayoutParams params = llhintDialog.getLayoutParams();
        // The content height and the window width both pass fixed values through
        // ScreenUtil.pxConvertDp; the window keeps its current height.
        params.height = ScreenUtil.pxConvertDp(838);
        llhintDialog.setLayoutParams(params);
        Window dialogWindow = mDialogialog.getWindow();
        WindowManager.LayoutParams params2 = dialogWindow.getAttributes();
        dialogWindow.setLayout(ScreenUtil.pxConvertDp(828), params2.height);
        // The window background is made transparent, so only the layout draws.
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        return this.mDialogialog;
    }

    /**
     * Adapter over the shared string list; each item's id is simply its position.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mlist;

        public MyAdapter(Context context, List<String> list) {
            this.mContext = context;
            mlist = new ArrayList<>();
            mlist = list;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Person person;
            // View holder: a new row stores its looked-up views in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_music_content, null);
                person = new Person();
                person.name = convertView.findViewById(R.id.tv_name);
                person.img_music_icon = convertView.findViewById(R.id.img_music_icon);
                convertView.setTag(person);
            } else {
                person = (Person) convertView.getTag();
            }
            person.img_music_icon.setBackgroundResource(R.drawable.mumic);
            // Reads the outer list, which is the same object the adapter was built with.
            person.name.setText(list.get(position).toString());
            return convertView;
        }

        class Person {
            TextView name;
            ImageView img_music_icon;
        }
    }

    /**
     * onEnsure receives the list view and the tapped position; onCancle receives the back image.
     */
    public interface OnSelectListener {
        void onEnsure(View parent , int position);
        void onCancle(View parent);
    }
    public interface OnEnsureListener {
        void onEnsure(View parent );
    }

}
