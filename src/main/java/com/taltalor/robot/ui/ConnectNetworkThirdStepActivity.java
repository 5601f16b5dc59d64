/*
 * Shows the third connection step. The layout is placed into the body container of the base
 * activity screen. The Next button stays disabled while a guide audio clip plays through the
 * shared MediaPlayerUtils player, and Next then opens the fourth step with the Wi-Fi string
 * received from the previous screen. Results 1001 and 1002 from the fourth step are passed on to
 * this screen's caller, and this screen closes. If surfaceChanged is called, it also plays a
 * looping video asset on a separate MediaPlayer and restarts the audio; onDestroy releases that
 * player.
 */
package com.taltalor.robot.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltalor.robot.R;
import com.taltalor.robot.util.MediaPlayerUtils;

/**
 * 连接网络，第三步页面
 */
public class ConnectNetworkThirdStepActivity extends BaseActivity implements SurfaceHolder.Callback {

    private LinearLayout btn_back;
    private Button btn_next;
    /**
     * Value of the ssidAndPassword extra, or null when it is absent; it is never parsed here, only
     * forwarded unchanged to the fourth step.
     */
    private String ssidAndPassword;

    private SurfaceHolder surfaceHolder;

    TextView text_title;
    /**
     * Video player created by surfaceChanged; it stays null until then, which onDestroy checks
     * before releasing it.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the explicit MATCH_PARENT params below decide its size
        // inside rl_body. rl_body is looked up on the activity window and must already exist
        // there.
        View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network_third_step, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        ssidAndPassword = getIntent().getStringExtra("ssidAndPassword");
        initView();
    }

    private void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.connect_network_third_step_title);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(clickListener);
        // Next starts disabled and is re-enabled by whichever comes first: the audio finishing, a
        // player error, a failed prepare, or the 9000 ms timer below. The user therefore waits at
        // most nine seconds.
        btn_next.setEnabled(false);
        playSplashVideo();
        // The Handler binds to the calling thread's looper, here the UI thread in onCreate, so the
        // runnable touches the button on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_next.setEnabled(true);
            }
        }, 9000);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    // Back closes this step without a result, using the same transition as the
                    // hardware back key and onBackPressed.
                    finish();
                    leftToRight();
                    break;

                case R.id.btn_next:
                    Intent next_intent = new Intent(ConnectNetworkThirdStepActivity.this, ConnectNetworkFourthStepActivity.class);
                    next_intent.putExtra("ssidAndPassword", ssidAndPassword);

                    // Request code 1000 is the only one onActivityResult reacts to.
                    startActivityForResult(next_intent, 1000);
                    rightToLeft();
                    break;
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Loads and starts the guide audio on the shared player. reset() returns that player to its
     * idle state, so a new data source is accepted even after an earlier clip. Any failure while
     * loading only logs and enables Next. start() sits outside the try, so it is still called
     * after a failed prepare, and both listeners are attached after start.
     */
    private void playSplashVideo() {
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            // openFd gives a region of the packaged file, so the player must be given its start
            // offset and length rather than the whole descriptor.
            AssetFileDescriptor fileDescriptor = this.getAssets().openFd("miniu05_lwbz_03.mp3");
            MediaPlayerUtils.getInstance().reset();
            MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());

            MediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
            btn_next.setEnabled(true);
        }
        MediaPlayerUtils.getInstance().start();
        //添加音频播放完成事件
        MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                btn_next.setEnabled(true);
            }
        });
        MediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                btn_next.setEnabled(true);
                // Returning false lets the player also invoke the completion listener; both paths
                // enable Next.
                return false;
            }
        });

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Each call assigns a fresh player to the field. It plays on surfaceHolder with looping
        // on, so its completion listener is not expected to fire.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        player.setDisplay(surfaceHolder);
        player.setLooping(true);
        try {
            AssetFileDescriptor fileDescriptor = this.getAssets().openFd("wifi_set960.mp4");
            player.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });

        // Same sequence as playSplashVideo: the guide audio restarts from the beginning and
        // re-enables Next when done, but Next is not disabled again here.
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            AssetFileDescriptor fileDescriptor = this.getAssets().openFd("miniu05_lwbz_03.mp3");
            MediaPlayerUtils.getInstance().reset();
            MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            MediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
            btn_next.setEnabled(true);
        }
        MediaPlayerUtils.getInstance().start();
        //添加音频播放完成事件
        MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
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
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the shared audio is paused; the video player keeps its state until onDestroy.
        if (MediaPlayerUtils.getInstance().isPlaying()) {
            MediaPlayerUtils.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // player stays null when surfaceChanged never ran, so there is nothing to release.
            if (null == player) {
                return;
            } else {
                // Exceptions from stop() or release() are swallowed so destruction finishes, for
                // example stop() on a player that never reached a prepared or started state.
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void receivedMsg(String msg) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back is handled here on key down without calling super, closing the step with
        // the same transition as the on-screen back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            leftToRight();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result codes from the fourth step also close this step and forward the result. 1001
        // copies edit_udid when data is present, and 1002 sends an empty Intent. Any other result
        // leaves this screen open.
        if (requestCode == 1000 && resultCode == 1001) {
            Intent intent = new Intent();
            if (null != data)
                intent.putExtra("edit_udid", data.getStringExtra("edit_udid"));
            setResult(1001, intent);
            finish();
            leftToRight();
        } else if (requestCode == 1000 && resultCode == 1002) {
            setResult(1002, new Intent());
            finish();
            leftToRight();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, and the transition then runs as on the other back paths.
        super.onBackPressed();
        leftToRight();
    }
}
