/*
 * Sends Wi-Fi credentials to a device by playing them as encoded sound, and watches for the
 * device's reply over UDP. On creation the fragment reads the credential string from its
 * arguments, starts a thread that waits for UDP packets, prepares the audio encoder and player,
 * and raises the music volume. Tapping the next button encodes the string to PCM, plays it and
 * shows a wave animation. When playback completes, the UDP sender is stopped and the listener's
 * stepFourEnd runs through the handler. Detaching stops the threads, restores the volume and
 * releases the audio objects.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.pcmcodedemo.AudioParam;
import com.example.pcmcodedemo.MyAudioPlayer;
import com.example.pcmcodedemo.MyRecorder;
import com.example.pcmcodedemo.PlayComplete;
import com.example.pcmcodedemo.WordsHandle;
import com.altemex.unikar.karlibrary.udpsockct.UDPMultiClient;
import com.altemex.unikar.karlibrary.udpsockct.UDPMultiServer;
import com.altemex.unikar.karlibrary.udpsockct.UDPServer;
import com.altemex.unikar.karlibrary.util.AudioParamUtils;
import com.altemex.unikar.karlibrary.wifi.WifiHandle;
import com.altemex.unikar.karlibrary.xconfig.Information;
import com.taltalor.robot.R;
import com.taltalor.robot.interfaces.IConnectNetworkListener;

import java.net.DatagramPacket;

public class ConnectFourFragment extends BaseFragment implements PlayComplete{
	/**
	 * Posted by onPlayComplete; handler answers it by calling stepFourEnd, so
	 * setConnectNetworkListener must be called before playback can finish.
	 */
	private static final int SENDING_OVER = 0x01;
	protected Activity mActivity;
	private TextView text_sending;
	private Button btn_next;
	private String sendingInfo;
	private ImageView img_waves;
	private AnimationDrawable waveAnimationDrawable;

	private Information info;
	private IConnectNetworkListener connectNetworkListener;
	private ClinetThread clinetThread;
	private UDPMultiClient udpClient;
	private UDPMultiServer udpMultiServer;
	private UDPServer udpServer;
	private WifiHandle wifiHandle;
	
	private WordsHandle wHandle;
	private MyAudioPlayer mAudioPlayer;
	private MyRecorder mRecorder;
	private AudioParam audioParam;
	/**
	 * Music stream volume saved by setVolumeState before it raises the volume, and written back by
	 * resetVolume on detach.
	 */
	private int defaultVolume;
	/**
	 * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
	 * the listener runs there whichever thread calls onPlayComplete.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what == SENDING_OVER) {
				connectNetworkListener.stepFourEnd();
			}
		}
	};
	/**
	 * Given to the player and the recorder; code 16 carries a play state and code 32 a record
	 * state, each as an Integer in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16: // 播放状态
				HandlePlayState((Integer) msg.obj);
				break;
			case 32: // 录音状态
				HandleRecordState((Integer) msg.obj);
				break;
			}
		}
	};
	public void setConnectNetworkListener(IConnectNetworkListener listener){
		connectNetworkListener = listener;
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_connect4, container,false);
		initLayout(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// getArguments must not be null here; if the key is absent, sendingInfo stays null and
		// that null is what send encodes.
		if (bundle.containsKey("ssid_and_password")) {
			sendingInfo = bundle.getString("ssid_and_password");
		}

		wifiHandle = new WifiHandle(getActivity());
		// The receiver thread starts at creation, so it is already listening before any
		// credentials are sent.
		keyNetworking();
		
		initAudio();
		
		// Uses mActivity, which onAttach sets before onCreate runs.
		setVolumeState();
	}

	@Override
	public void onDetach() {
		// Stops the sender and the UDP receiver, restores the saved volume and releases the
		// recorder and player.
		releaseAll();
		super.onDetach();
	}
	
	private void initAudio() {
		wHandle = new WordsHandle(mActivity);
		mAudioPlayer = new MyAudioPlayer(mHandler);
		mRecorder = new MyRecorder(mHandler, mActivity);
		// 设置编码(limit mode fix) mode 和从 wordhander 中获取的类型是一样的
		audioParam = AudioParamUtils.getAudioParam();
		mAudioPlayer.setAudioParam(audioParam);
		mAudioPlayer.setPlayCompleteListener(this);
		AudioParam recordAudioParam = AudioParamUtils.getRecordParam();
		mRecorder.setRecorderParam(recordAudioParam);
	}

	private void initLayout(View view) {
		text_sending = (TextView) view.findViewById(R.id.text_sending);
		
		img_waves = (ImageView)view.findViewById(R.id.img_waves);
		img_waves.setVisibility(View.GONE);
		
		btn_next = (Button) view.findViewById(R.id.btn_next);
		// Passing this compiles only because the fragment is a View.OnClickListener through
		// BaseFragment.
		btn_next.setOnClickListener(this);
		btn_next.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Disabling and hiding the button keeps a second tap from starting another encode and
			// playback over the first.
			btn_next.setEnabled(false);
			btn_next.setVisibility(View.INVISIBLE);
			text_sending.setText(getString(R.string.sending_info));
			send();
			showSendingWave();
			break;

		default:
			break;
		}
	}
	
	public void keyConfigue() {
		udpClient = new UDPMultiClient();
		try {
			/*
			 * select_ssid :  当前选择的wifi名称 
			 * select_password : wifi密码
			 * key :  加密字段 
			 * mark : 分包标识,客户端udpServer会通过此标识确定此包是否是来源于服务端的包
			 */
			String ssid = ((ConnectNetworkActivity) getActivity()).select_ssid;
			String password = ((ConnectNetworkActivity) getActivity()).select_password;
			String key = "1234567812345678";
			String mark = "1";
			// The receiver thread compares replies against this info, and until it is set every
			// received packet is ignored.
			info = new Information(wifiHandle.getWifiManager(), password, ssid, key, mark);

			/**
			 * 以下通过udpClient.send方式发送udp数据包.
			 * 参数关注在send(byte[] data)中需要传递byte数组--包内容
			 */
			// 创建clinetThread,开始发送配网通道数据
			clinetThread = new ClinetThread();
			clinetThread.setRunning(true);
			/**
			 * 启动发送数据线程
			 */
			clinetThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 状态同步<br/>
	 */
	public void keyNetworking() {
		udpMultiServer = new UDPMultiServer(getActivity());
		udpServer = new UDPServer(getActivity());
		Thread serverThread = new Thread(new Runnable() {
			@Override
			public void run() {
				DatagramPacket p;
				// Loops until releaseAll stops udpServer or a matching reply arrives; receive
				// blocks between packets.
				while((!udpServer.getIsStop())){
					// :阻塞接收UDP数据
					p = udpServer.receive();
					// A reply matches when its first byte equals info's random number; with a
					// random number of 7, a packet starting with 7 stops the sender and any other
					// packet is skipped.
					if(info != null && p.getData()[0] == info.getRandomNum()){
						// :排除干扰项
						if(clinetThread != null && clinetThread.isRunning()){
							clinetThread.setRunning(false);
							clinetThread = null;
						}
						break;
					}
				}
			}
		});
		serverThread.start();
	}
	
	class ClinetThread extends Thread {
		/**
		 * Cleared by the receiver on a matching reply, by onPlayComplete and by releaseAll; the
		 * outer loop checks it only between full rounds.
		 */
		private boolean isRunning;
		public boolean isRunning() {
			return isRunning;
		}
		public void setRunning(boolean isRunning) {
			this.isRunning = isRunning;
		}
		@Override
		public void run() {
			super.run();
			int i = 0;
			/**
			 * 在配网期间,不断地发送.
			 */
			for (;isRunning;) {
				i=0;
				// Each round sends one packet for each entry in info.msg, sized to that entry; new
				// arrays are zero-filled, so only the packet lengths differ.
				for (int k = 0; k < info.msg.size(); k++) {
					// 按 info.msg 中的长度构造数据包
					int length = info.msg.get(k);
					byte[] b = new byte[length];
					Log.e("info", k + " && " + b.length);
					udpClient.send(b);
					i++;
				}
				i=0;
			}
		}
	}
	
	private void send(){
		
		// A result of 0 counts as success; otherwise nothing is handed to the player. The type and
		// frequency come from the same audioParam the player was set up with.
		if (wHandle.encodeWords(sendingInfo, audioParam.getType(),audioParam.getmFrequency()) == 0) {
			byte[] data = wHandle.getPCMData();
			mAudioPlayer.setDataSource(data);
			mAudioPlayer.prepare();
			mAudioPlayer.play();
		}
	}
	
	public void HandlePlayState(int state) {
		switch (state) {

		default:
			break;
		}
	}
	
	public void HandleRecordState(int state) {
		switch (state) {
		
		default:
			break;
		}
	}
	
	private void releaseAll(){
		// The thread is only nulled when it is running, so a sender that has already stopped keeps
		// its reference.
		if(clinetThread != null && clinetThread.isRunning()){
			clinetThread.setRunning(false);
			clinetThread = null;
		}
		if(udpServer != null){
			udpServer.stop();
		}
		
		resetVolume();
		if(mRecorder != null){
			mRecorder.release();
		}
		if(mAudioPlayer != null){
			mAudioPlayer.release();
		}
	}
	
	private void resetVolume() {
		AudioManager mAudioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);
	}
	
	private void setVolumeState() {
		AudioManager mAudioManager = (AudioManager) mActivity
				.getSystemService(Context.AUDIO_SERVICE);
		
		defaultVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		// Sets the volume two steps below the maximum, e.g. 13 when the maximum is 15; flag 0
		// shows no volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume
				- 2, 0);
	}
	
	private void showSendingWave(){
		img_waves.setVisibility(View.VISIBLE);
		waveAnimationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.sending_wave);
		img_waves.setImageDrawable(waveAnimationDrawable);
		// start does nothing on an animation that is already running, so stopping first makes it
		// play from the beginning.
		waveAnimationDrawable.stop();
		waveAnimationDrawable.start();
	}
	
	@Override
	public void onPlayComplete() {
		// Playback of the encoded sound is finished, so the UDP sender is stopped and the flow
		// moves on through the handler.
		if(clinetThread != null && clinetThread.isRunning()){
			clinetThread.setRunning(false);
			clinetThread = null;
		}
		handler.sendEmptyMessage(SENDING_OVER);
	}
}
