/*
 * A ListView whose rows slide left during a horizontal drag to uncover a button behind them. Each
 * row is treated as a ViewGroup whose child 0 is the button and whose child 1 is a foreground with
 * RelativeLayout params. ACTION_DOWN picks the row and widens its foreground. ACTION_MOVE moves
 * the foreground's leftMargin by half the drag, capped at half the button's width. ACTION_UP
 * either snaps the row open or animates it back. The row, its params and that half-width are kept
 * in fields between events, so move and up depend on a preceding down, and an open row is closed
 * on the next down.
 */
package com.taltalor.robot.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltalor.robot.util.Utils;

public class MultiStatusListview extends ListView {
    private final static String TAG = "MultiStatusListview";
    private int mDownX;
    private int mDownY;;
    /**
     * Half the button's width: the furthest the foreground may slide left.
     */
    private int mStatusBtnWidth;
    private RelativeLayout.LayoutParams layoutParams;
    private ViewGroup mPointChild;
    private boolean isStatusBtnShow;
    private Context mContext;
    private int mScreenWidth;
    public MultiStatusListview(Context context, AttributeSet attrs) {
        // Delegates with a default style of 0; that constructor already reads the screen width.
        this(context, attrs, 0);
        mContext = context;
    }

    public MultiStatusListview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        mScreenWidth=width;
    }

    int rawX,rawY;
    int mX,mY;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                rawX=(int)ev.getRawX();
                rawY=(int)ev.getRawY();
                // Any exception from a handler, for example when the touch lands on no row, is
                // printed, and the event still falls through.
                try {
                    handleActionDownEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    handleActionMoveEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    handleActionUpEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mX=(int)ev.getX();
                mY=(int)ev.getY();

                // mX is compared with mDownX, both of which are relative to the list.
                if(Math.abs(mX-mDownX)>Math.abs(mY-mDownY)){
                    return true;
                }
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * @return the isStatusBtnShow
     */
    public boolean isStatusBtnShow() {
        return isStatusBtnShow;
    }
    /**
     * 给点击空白区域的listview提供重置方法
     */
    public void reset2Normal() {
        Log.i(TAG, "layoutParams.leftMargin:" + layoutParams.leftMargin);
        // Animates from the 15 dp base to the absolute current margin. Example, if dip2px(15) is
        // 30 and leftMargin is -70: end is 70 and start is 30, so the margin runs from 30 - 40 =
        // -10 to 30.
        wordListValueAnimator(getLayoutParamsLeftMargin(0), Math.abs(layoutParams.leftMargin), mPointChild.getChildAt(1), layoutParams);
        isStatusBtnShow = false;
    }

    public void wordListValueAnimator(int startValue, final int endValue, View view, final RelativeLayout.LayoutParams layoutParams){
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                Log.i(TAG, "value:" + value);
                //保持margin left的变大，逻辑上和坐标系符合
                int left = 0 - (endValue - Math.round(value));
                //设置Margin Left
                layoutParams.leftMargin = getLayoutParamsLeftMargin(left);
                view.setLayoutParams(layoutParams);
            }
        });
        //从startValue动画过渡到endValue
        valueAnimator.setFloatValues(startValue, endValue);
        // The animation runs for 200 ms with an accelerate-decelerate curve.
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    //为了保持布局美观，leftMargin需要添加15dp
    private int getLayoutParamsLeftMargin(int left){
        // Every margin written here carries the 15 dp base, so a closed row sits at 15 dp, not 0.
        return Utils.dip2px(mContext,15)+left;
    }

    private void handleActionDownEvent(MotionEvent ev) throws Exception {
        if (isStatusBtnShow) {
            reset2Normal();
        }
        //获取按下的时候相对于列表的坐标
        mDownX = (int) ev.getX();
        mDownY = (int) ev.getY();
        //获取按下的是第几个item
        mPointChild = (ViewGroup) getChildAt(pointToPosition(mDownX, mDownY) - getFirstVisiblePosition());
        //获取控制按钮宽度的一半
        mStatusBtnWidth = mPointChild.getChildAt(0).getWidth() / 2;
        //获取前景的LayoutParams
        layoutParams = (RelativeLayout.LayoutParams) mPointChild.getChildAt(1).getLayoutParams();
        //把前景的宽度设置为屏幕宽度减去30dp
        Log.i(TAG, "layoutParams.width:" + mScreenWidth);
        // The foreground is set to the screen width minus 30 dp.
        layoutParams.width = mScreenWidth-Utils.dip2px(mContext,30);
        mPointChild.getChildAt(1).setLayoutParams(layoutParams);
    }

    private boolean handleActionMoveEvent(MotionEvent ev) throws Exception {
        boolean result;
        int movingX = (int) ev.getX();
        int movingY = (int) ev.getY();
        if(Math.abs(movingX - mDownX) > Math.abs(movingY - mDownY)){
            //x轴的移动距离大于y轴的移动距离，判定为scroll状态，并消费掉move事件
            result = true;
            // Only leftward drags move the row; a rightward drag leaves the margin as it is.
            if( movingX < mDownX){
                //得到拖动的距离，这里距离减半，避免越划越偏的情况
                int scroll = (movingX - mDownX) / 2;
                Log.d(TAG,"scroll = "+scroll+", mStatusBtnWidth = "+mStatusBtnWidth);
                // Example: with mStatusBtnWidth 100, a 260-pixel left drag gives -130, which is
                // capped at -100.
                if( -scroll >= mStatusBtnWidth){
                    scroll = -mStatusBtnWidth;
                }
                //拖动距离大于mStatusBtnWidth的时候，物品滑动到最大位置就停止了
                layoutParams.leftMargin = getLayoutParamsLeftMargin(scroll);
                mPointChild.getChildAt(1).setLayoutParams(layoutParams);
            }
        }else{
            //x周移动距离小于y轴移动距离，交给父类处理
            result = super.onTouchEvent(ev);
        }
        return result;
    }

    private void handleActionUpEvent(MotionEvent ev) throws Exception {
        //当 -leftMargin >= mStatusBtnWidth/2 时保持展开，否则复位
        if(-layoutParams.leftMargin >= mStatusBtnWidth/2){
            layoutParams.leftMargin = getLayoutParamsLeftMargin(-mStatusBtnWidth) ;
            mPointChild.getChildAt(1).setLayoutParams(layoutParams);
            isStatusBtnShow = true;
        }else{
            reset2Normal();
        }
    }
}
