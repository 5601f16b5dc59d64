/*
 * Shows the first step of the network-connection flow. A guide audio clip from the app assets
 * plays through the shared MediaPlayerUtils player, and the step layout is placed inside the base
 * screen's body. The next button opens ConnectNetworkSecondStepActivity with request code 1000,
 * and a 1001 result from it is passed straight back to this screen's caller along with any
 * edit_udid extra. A help popup explains the step. As a SurfaceHolder.Callback, the screen can
 * also play a looping video asset on a surface. Back navigation finishes the screen and runs
 * leftToRight.
 */
package com.taltalor.robot.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.util.MediaPlayerUtils;

public class ConnectNetworkFirstStepActivity extends BaseActivity implements SurfaceHolder.Callback {
    TextView text_title;                //标题
    private LinearLayout btn_back;           //返回
    PopupWindow mHelpPopBottom;         //弹出框
    private Button btn_next;                 //下一步
    private ImageView im;
    private SurfaceHolder surfaceHolder;
    MediaPlayer player;

    /**
     * Single listener shared by the back, next and help views; it dispatches on the clicked view's
     * id, so a view with any other id that gets this listener does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.btn_next:
                    Intent next_intent = new Intent(ConnectNetworkFirstStepActivity.this, ConnectNetworkSecondStepActivity.class);
                    // Request code 1000 is the value onActivityResult checks for when the second
                    // step reports back.
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                    break;
                case R.id.tv_help:
                    //帮助弹框
                    showHelpPop(v);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The step layout is inflated without a parent and added into rl_body, which must already
        // exist after super.onCreate, since this class sets no content view of its own; the
        // right-hand header area rl_right is hidden on this screen.
        View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network_first_step, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        //初始化界面
        initView();
    }

    //初始化界面
    private void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.connect_one);
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(clickListener);
        btn_next.setEnabled(true);

        im = (ImageView) findViewById(R.id.surface);
        findViewById(R.id.tv_help).setOnClickListener(clickListener);
        // Guide audio starts as soon as the views are bound, so btn_next is assigned before the
        // playback listeners refer to it.
        playSplashVideo();
    }

    private void playSplashVideo() {
        // Stream type and looping are set, then reset, setDataSource and prepare run on the shared
        // player; the asset is read through its file descriptor with start offset and length
        // because assets are stored inside the package file rather than as standalone files.
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd("miniu05_lwbz_01.mp3");
            MediaPlayerUtils.getInstance().reset();
            MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor
                    .getStartOffset(), fileDescriptor.getLength());
            MediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
            btn_next.setEnabled(true);
        }
        MediaPlayerUtils.getInstance().start();
        // Completion and error both enable btn_next; returning false from onError makes the player
        // go on to call the completion listener as well.
        MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //播放完成需要做的事情
                btn_next.setEnabled(true);
            }
        });
        MediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                btn_next.setEnabled(true);
                return false;
            }
        });

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each surfaceChanged call builds a new looping MediaPlayer for the video asset and shows
        // it on surfaceHolder, then repeats the guide audio setup from playSplashVideo on the
        // shared player.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setDisplay(surfaceHolder);
        player.setLooping(true);
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd("wifi_start960.mp4");
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor
                    .getStartOffset(), fileDescriptor.getLength());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.start();

        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd("miniu05_lwbz_01.mp3");
            MediaPlayerUtils.getInstance().reset();
            MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor
                    .getStartOffset(), fileDescriptor.getLength());
            MediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
            btn_next.setEnabled(true);
        }
        MediaPlayerUtils.getInstance().start();
        MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //播放完成需要做的事情
                btn_next.setEnabled(true);
            }
        });
        MediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                btn_next.setEnabled(true);
                return false;
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the shared guide audio is paused here; the looping video player keeps its state
        // until onDestroy.
        if (MediaPlayerUtils.getInstance().isPlaying()) {
            MediaPlayerUtils.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The video player is stopped, released and cleared so a later call finds it null; any
        // exception thrown while doing so is ignored.
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    /**
     * Builds a full-screen popup from dialog_connect_wifi_help, filled with this step's question
     * and answer strings; the answer scrolls inside its own TextView when it is longer than the
     * view.
     */
    private void showHelpPop(View view) {
        View popView = LayoutInflater.from(this).inflate(R.layout.dialog_connect_wifi_help, null);
        TextView tvCancel = (TextView) popView.findViewById(R.id.tvCancel);//取消按钮
        TextView tv_anwser = (TextView) popView.findViewById(R.id.tv_anwser);//答案
        TextView tv_question = (TextView) popView.findViewById(R.id.tv_question);//问题
        tv_anwser.setText(getString(R.string.dialog_connect_wifi_one_context));
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(getString(R.string.dialog_connect_wifi_one_title));
        mHelpPopBottom = new PopupWindow(popView);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHelpPopBottom.dismiss();
            }
        });
        // 点击弹框任意位置关闭
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mHelpPopBottom.dismiss();
                return true;
            }
        });
        mHelpPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mHelpPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 使其聚集
        mHelpPopBottom.setTouchable(true);
        mHelpPopBottom.setFocusable(true);
        // 设置允许在外点击消失
        mHelpPopBottom.setOutsideTouchable(true);
        // 透明背景
        ColorDrawable dw = new ColorDrawable(0);
        mHelpPopBottom.setBackgroundDrawable(dw);
        // 设置动画
        mHelpPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // 在底部显示
        mHelpPopBottom.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here: the screen finishes, runs leftToRight and returns false,
        // while every other key goes to the default handling.
        boolean up = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                leftToRight();
                up = false;
                break;
            default:
                up = super.onKeyDown(keyCode, event);
        }
        return up;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 1001 result for request 1000 is forwarded: edit_udid is copied into a new intent
        // when data is present, and this screen returns 1001 and closes, so the chain of step
        // screens unwinds. Any other result leaves this screen open.
        if(requestCode==1000&&resultCode==1001){
            Intent intent = new Intent();
            if(data!=null){
                intent.putExtra("edit_udid",data.getStringExtra("edit_udid"));
            }
            setResult(1001,intent);
            finish();
            leftToRight();

        }
    }
    @Override
    public void onBackPressed() {
        // The default handling finishes the activity first, then leftToRight runs.
        super.onBackPressed();
        leftToRight();
    }
}
