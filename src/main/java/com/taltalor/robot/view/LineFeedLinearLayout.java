/*
 * Lays views out in rows, starting a new horizontal row whenever the next view would push the
 * current row past the usable width. The views are kept in order in container, and every add or
 * remove rebuilds all rows from that list. The usable width is the screen width minus 28 dp,
 * computed once at construction.
 */
package com.taltalor.robot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class LineFeedLinearLayout extends FlowLayout {
    /**
     * Margin in dp, taken off the screen width to give the row width.
     */
    private  static  final int MARGIN_DIMEN=28;
    private LinkedList<View> container=new LinkedList<>();
    private int mWidth = 0;
    public LineFeedLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public LineFeedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        //获取屏幕宽度
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Example: at density 2, dipToPixels gives (int)(28*2+0.5) = 56, so a 1080-pixel screen
        // leaves 1024 pixels per row.
        mWidth = display.getWidth() - dipToPixels(getContext(), MARGIN_DIMEN);
    }

    /**
     * Replaces any previous views instead of appending to them.
     */
    public void addView(List<View> view){
        container.clear();
        for(View view1:view){
            // Views go into container; refreshLayout then packs them into rows, and removeView
            // acts on container.
            container.add(view1);
        }
        refreshLayout();
    }
    /**
     * Removes only the first view whose tag equals the key; every view in container needs a
     * non-null String tag, or the cast or the equals call throws.
     */
    public  void  removeView(String key){
        int size=container.size();
        for(int i=0;i<size;i++){
            if(((String) container.get(i).getTag()).equals(key)){
                deleteFromContainer(i);
                break;
            }
        }
    }

    private void deleteFromContainer(int location) {
        if(location < 0 || location >= container .size()) return;
        container.remove(location);
        refreshLayout();
    }

    public  void refreshLayout(){
        // Each view is first detached from its old row, because a view that still has a parent
        // cannot be added to a new row.
        for (int i = 0; i < getChildCount(); i++)
            ((LinearLayout) getChildAt(i)).removeAllViews();
        removeAllViews();
        int len = container.size();
        LinearLayout row = null;
        // UNSPECIFIED specs let measure report each view's natural width.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for(int i=0;i<len;i++){
            // The first view always opens a row and is never measured, so it is placed even if it
            // is wider than mWidth.
            if(i==0){
                row=new LinearLayout(getContext());
                row.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT));
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.addView(container.get(i));
                super.addView(row);
            }else{
                container.get(i).measure(w,h);
                int width=container.get(i).getMeasuredWidth();
                //如果宽度超出屏幕则换行
                if(getChildItemWidth(row)+width>mWidth){
                    row=new LinearLayout(getContext());
                    row.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LayoutParams.WRAP_CONTENT));
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.addView(container.get(i));
                    super.addView(row);
                }else{
                    row.addView(container.get(i));
                }
            }
        }
    }

    /**
     * 计算一行中子项总宽度
     */
    private int getChildItemWidth(LinearLayout linearLayout) {
        int count=linearLayout .getChildCount();
        int width=0;
        for(int i=0;i<count;i++){
            // Sums getWidth, the width from the last layout pass, not the measured width.
            width+=linearLayout.getChildAt(i).getWidth();
        }
        return  width;
    }

    /**
     * 清空布局
     */
    public void clearAllViews(){
        // Both the stored list and the displayed rows are cleared, so a later refreshLayout shows
        // nothing.
        container .clear();
        removeAllViews();
    }

    /**
     * dip to pixels
     */
    private int dipToPixels(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
