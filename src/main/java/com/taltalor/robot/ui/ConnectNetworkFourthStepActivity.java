/*
 * Runs the fourth connection step, in which the credentials passed in as the ssidAndPassword extra
 * are encoded into PCM audio by WordsHandle and played through MyAudioPlayer as a sound wave. The
 * send area stays disabled until the guide audio on the shared MediaPlayerUtils player finishes or
 * fails. Pressing it raises the music volume, starts playback and shows two wave animations. When
 * MyAudioPlayer reports completion through PlayComplete, the screen shows success and failure
 * buttons. Success returns 1001 or opens AddDeviceActivity, depending on a stored token timestamp,
 * and failure returns 1002. onDestroy restores the saved volume and releases the recorder and
 * player.
 */
package com.taltalor.robot.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.pcmcodedemo.AudioParam;
import com.example.pcmcodedemo.MyAudioPlayer;
import com.example.pcmcodedemo.MyRecorder;
import com.example.pcmcodedemo.PlayComplete;
import com.example.pcmcodedemo.WordsHandle;
import com.altemex.unikar.karlibrary.util.AudioParamUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.util.MediaPlayerUtils;

public class ConnectNetworkFourthStepActivity extends BaseActivity implements PlayComplete {
    TextView text_title;                                    //标题
    private LinearLayout btn_back;                          //返回
    private RelativeLayout rl_send_waves;                   //发送音频按钮
    private TextView tv_send_wave;                          //发送音频文字
    private ImageView img_waves;                            //声音动画1
    private ImageView img_water_waves;                      //声音动画2
    private ImageView iv_send_wave;                         //发送音频按钮
    private RelativeLayout rl_complete;                     //连接成功
    private Button btn_success;                             //成功按钮
    private Button btn_fail;                                //失败按钮
    private TextView tv_tip1;                               //提示1
    private TextView tv_tip2;                               //提示2
    /**
     * Text that gets encoded into sound; onCreate replaces it with the intent extra, which is null
     * if the caller did not set it.
     */
    private String ssidAndPassword = "";
    private TextView tv_tipth;

    /*音频相关*/
    private WordsHandle wHandle;
    private MyAudioPlayer mAudioPlayer;
    private MyRecorder mRecorder;
    private AudioParam audioParam;
    /**
     * Music-stream volume saved just before sending; -1 marks that nothing has been saved yet,
     * which resetVolume checks.
     */
    private int defaultVolume = -1;
    private AnimationDrawable waveWaterAnimationDrawable;
    private AnimationDrawable waveAnimationDrawable;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                // Sending pauses the guide audio and disables the send area so it cannot start a
                // second send, then swaps the label for the wave images and shows the sending tip.
                // The volume is raised before send begins playback, so the wave plays at the
                // raised level.
                case R.id.rl_send_waves:
                    if (MediaPlayerUtils.getInstance().isPlaying()) {
                        MediaPlayerUtils.getInstance().pause();
                    }
                    rl_send_waves.setEnabled(false);
                    tv_send_wave.setVisibility(View.GONE);
                    img_waves.setVisibility(View.VISIBLE);
                    img_water_waves.setVisibility(View.VISIBLE);
                    tv_tipth.setVisibility(View.VISIBLE);
                    tv_tip1.setText(getString(R.string.connect_network_fourth_step_tip3));
                    //调高音量
                    setVolumeState();
                    //发送声波
                    send();
                    showSendingWave();
                    break;
                case R.id.btn_success:
                    // The stored flushToken_timestamp defaults to 0, so with no saved value the
                    // current time is later and the first branch is taken. Example: a stored 1000
                    // with a current time of 2000 returns 1001 at once; only a stored time still
                    // in the future opens AddDeviceActivity.
                    SharedPreferences preferences = getSharedPreferences(
                            "karrobot_shared", Context.MODE_PRIVATE);
                    long flushTokenTimeStamp = preferences.getLong("flushToken_timestamp", 0);
                    if (System.currentTimeMillis() > flushTokenTimeStamp) {//token过期或者没有
                        Intent intent = new Intent();
                        setResult(1001, intent);
                        finish();
                        leftToRight();
                        return;
                    }
                    Intent intent = new Intent(ConnectNetworkFourthStepActivity.this, AddDeviceActivity.class);
                    // Request 1000 is matched in onActivityResult, which turns either a 1001 or a
                    // 1002 from AddDeviceActivity into 1001 for this screen's caller.
                    startActivityForResult(intent, 1000);
                    rightToLeft();
                    break;
                case R.id.btn_fail:
                    // Failure returns 1002 with an empty intent and closes the screen.
                    setResult(1002, new Intent());
                    finish();
                    leftToRight();
                    break;
            }
        }
    };

    /**
     * Handler passed to MyAudioPlayer and MyRecorder; what 16 is routed to HandlePlayState and
     * what 32 to HandleRecordState, each with an Integer in obj, and any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    HandlePlayState((Integer) msg.obj);
                    break;
                case 32:
                    HandleRecordState((Integer) msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_connect_network_fourth_step, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        ssidAndPassword = getIntent().getStringExtra("ssidAndPassword");
        //初始化界面
        initView();
    }

    //初始化界面
    private void initView() {
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.connect_four);

        tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
        tv_tip1.setText(getString(R.string.connect_network_fourth_step_tip1));
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        tv_tipth = (TextView) findViewById(R.id.tv_tipth);
        tv_tip2.setText(getString(R.string.connect_network_fourth_step_tip5));
        tv_tip2.setVisibility(View.GONE);

        rl_send_waves = (RelativeLayout) findViewById(R.id.rl_send_waves);
        // Both send views start disabled; playAudio enables them on completion, on error, or when
        // loading the asset fails.
        rl_send_waves.setEnabled(false);
        rl_send_waves.setOnClickListener(clickListener);
        tv_send_wave = (TextView) findViewById(R.id.tv_send_wave);

        iv_send_wave = (ImageView) findViewById(R.id.iv_send_wave);
        iv_send_wave.setEnabled(false);
        img_waves = (ImageView) findViewById(R.id.img_waves);
        img_waves.setVisibility(View.INVISIBLE);
        img_water_waves = (ImageView) findViewById(R.id.img_water_waves);
        img_water_waves.setVisibility(View.INVISIBLE);

        rl_complete = (RelativeLayout) findViewById(R.id.rl_complete);
        rl_complete.setVisibility(View.GONE);
        btn_success = (Button) findViewById(R.id.btn_success);
        btn_success.setOnClickListener(clickListener);
        btn_fail = (Button) findViewById(R.id.btn_fail);
        btn_fail.setOnClickListener(clickListener);

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        // Clicks are handled only after initView returns, so initAudio has already created
        // wHandle, audioParam and the player by the time send can run.
        playAudio();
        initAudio();
    }

    //播放语音
    public void playAudio() {
        // Same shared-player sequence as the first step but with this step's asset; if loading
        // fails, the send views are enabled at once so sending stays reachable.
        MediaPlayerUtils.getInstance().setAudioStreamType(AudioManager.STREAM_MUSIC);
        MediaPlayerUtils.getInstance().setLooping(false);
        try {
            AssetFileDescriptor fileDescriptor = getAssets().openFd("miniu05_lwbz_04.mp3");
            MediaPlayerUtils.getInstance().reset();
            MediaPlayerUtils.getInstance().setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor
                    .getStartOffset(), fileDescriptor.getLength());
            MediaPlayerUtils.getInstance().prepare();
        } catch (Exception e) {
            e.printStackTrace();
            rl_send_waves.setEnabled(true);
            iv_send_wave.setEnabled(true);
        }
        MediaPlayerUtils.getInstance().start();
        MediaPlayerUtils.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //播放完成需要做的事情
                rl_send_waves.setEnabled(true);
                iv_send_wave.setEnabled(true);
            }
        });
        // Returning false from onError makes the player go on to call the completion listener as
        // well.
        MediaPlayerUtils.getInstance().setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                rl_send_waves.setEnabled(true);
                iv_send_wave.setEnabled(true);
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MediaPlayerUtils.getInstance().isPlaying()) {
            MediaPlayerUtils.getInstance().pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            releaseAll();
        } catch (Exception e) {
        }
    }

    @Override
    protected void receivedMsg(String message) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
        // Either a 1001 or a 1002 from AddDeviceActivity under request 1000 is reported upward as
        // 1001, with edit_udid copied when data is present.
        if(requestCode==1000&&(resultCode==1001||resultCode==1002)){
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
        super.onBackPressed();
        leftToRight();
    }

    /**
     * 初始化声音
     */
    private void initAudio() {
        // Player and recorder share mHandler for state messages. The player takes the send
        // parameters from AudioParamUtils and uses this activity as its completion listener, while
        // the recorder takes separate record parameters.
        wHandle = new WordsHandle(this);
        mAudioPlayer = new MyAudioPlayer(mHandler);
        mRecorder = new MyRecorder(mHandler, this);

        audioParam = AudioParamUtils.getAudioParam();
        mAudioPlayer.setAudioParam(audioParam);
        mAudioPlayer.setPlayCompleteListener(this);

        AudioParam recordAudioParam = AudioParamUtils.getRecordParam();
        mRecorder.setRecorderParam(recordAudioParam);

    }

    private void send() {
        // Type and frequency from audioParam drive the encoder; only a return of 0 leads to
        // fetching the PCM bytes and preparing and playing them, and any other value plays
        // nothing.
        if (wHandle.encodeWords(ssidAndPassword, audioParam.getType(),
                audioParam.getmFrequency()) == 0) {
            byte[] data = wHandle.getPCMData();
            mAudioPlayer.setDataSource(data);
            mAudioPlayer.prepare();
            mAudioPlayer.play();
        }
    }

    /**
     * Receives play-state codes from mHandler; every code goes to the empty default branch, so
     * these messages change nothing.
     */
    public void HandlePlayState(int codec) {
        switch (codec) {
            default:
                break;
        }
    }

    /**
     * Receives record-state codes from mHandler; like HandlePlayState, every code ends in the
     * empty default branch.
     */
    public void HandleRecordState(int code) {
        switch (code) {
            default:
                break;
        }
    }

    // 恢复音量并释放录音和播放资源
    private void releaseAll() {
        // Volume is restored before the audio objects are released. The restore is skipped when
        // send was never pressed, because defaultVolume is still -1 then.
        resetVolume();
        if (mRecorder != null) {
            mRecorder.release();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
    }

    private void resetVolume() {
        // A value of -1 means the volume was never saved, so there is nothing to restore.
        if (defaultVolume != -1) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    defaultVolume, 0);
        }
    }

    private void setVolumeState() {
        // Saves the current music volume, then sets the stream two steps below its maximum.
        // Example: with a maximum of 15 and a current level of 7, defaultVolume becomes 7 and the
        // stream is set to 13; flags 0 shows no volume UI.
        int val = 2;
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        defaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVal = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVal - val, 0);
    }
    //显示动画
    private void showSendingWave() {
        img_waves.setVisibility(View.VISIBLE);
        img_water_waves.setVisibility(View.VISIBLE);
        // Each animation is loaded fresh and stopped before start, so it runs from its first
        // frame.
        waveAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sending_wave);
        img_waves.setImageDrawable(waveAnimationDrawable);
        waveAnimationDrawable.stop();
        waveAnimationDrawable.start();

        waveWaterAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sending_water_wave);
        img_water_waves.setImageDrawable(waveWaterAnimationDrawable);
        waveWaterAnimationDrawable.stop();
        waveWaterAnimationDrawable.start();
    }



    @Override
    public void onPlayComplete() {
        // View changes are posted to the UI thread so they run there whichever thread
        // MyAudioPlayer calls this from. After the wave finishes, the send area is hidden and the
        // success and failure panel is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rl_send_waves.setVisibility(View.GONE);
                tv_send_wave.setVisibility(View.VISIBLE);
                img_waves.setVisibility(View.INVISIBLE);
                img_water_waves.setVisibility(View.INVISIBLE);
                tv_tip1.setText(getString(R.string.connect_network_fourth_step_tip4));
                rl_complete.setVisibility(View.VISIBLE);
                tv_tipth.setVisibility(View.INVISIBLE);
            }
        });
    }
}
