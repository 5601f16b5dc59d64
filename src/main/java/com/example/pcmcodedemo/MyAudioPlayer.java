/*
 * Plays a PCM byte array through a streaming AudioTrack on a background thread, driven by
 * MediaState player codes. Callers set the parameters and data, then call prepare, then play,
 * pause or stop, and finally release. Every state change is posted to the handler as STATE_MSG_ID
 * with the state code as obj. Pause and stop only raise a volatile exit flag. The next play joins
 * the old thread before starting a new one, so the write position carries across a pause. When the
 * data ends or a write fails, the play thread resets the state and calls the optional listener.
 */
package com.example.pcmcodedemo;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class MyAudioPlayer implements PlayComplete {

	private final static String TAG = "AudioPlayer";
	public static final int STATE_MSG_ID = 16; //与MediaState 中的状态码对应

	private boolean mBReady = false;
	private Handler mHandler;
	private AudioTrack mAudioTrack;
	private AudioParam mAudioParam;
	private PlayComplete mComplete;

	private byte[] mData;
	private volatile boolean mThreadExitFlag = false;
	private PlayAudioThread mPlayAudioThread;
	/**
	 * The thread that was told to exit but not yet joined; startThread waits for it before
	 * launching another.
	 */
	private PlayAudioThread mStoppedThread;
	/**
	 * The number of bytes sent per write call, set to twice the minimum buffer size in
	 * createAudioTrack.
	 */
	private int mPrimePlaySize = 0;
	/**
	 * The byte index in mData of the next write. It is kept across pause so that play resumes
	 * there.
	 */
	private int mPlayOffset = 0;

	private int mMediaState = MediaState.MPS_UNINIT;


	public MyAudioPlayer(Handler handler) {
		mHandler = handler;
	}

	public MyAudioPlayer(Handler handler, AudioParam aparam) {
		mHandler = handler;
		setAudioParam(aparam);
	}

	public void setPlayCompleteListener(PlayComplete comp) {
		mComplete = comp;
	}

	public void setAudioParam(AudioParam ap) {
		mAudioParam = ap;
	}

	public void setDataSource(byte[] queue_data) {
		mData = queue_data;
	}

	public boolean prepare(){
		// Both the data and the parameters are required. A repeated prepare skips track creation
		// and still returns true.
		if(mData==null || mAudioParam==null)
			return false;

		if(!mBReady){
			try{
				createAudioTrack();
			}catch(Exception e){
				e.printStackTrace();
				// On failure mBReady stays false and no state message is sent.
				return false;
			}

			mBReady = true;
			setMediaState(MediaState.MPS_PREPARE);
		}

		return true;
	}

	public boolean release() {
		// The player must be prepared again after release, since mBReady is cleared and the track
		// is discarded.
		stop();
		releaseAudioTrack();

		mBReady = false;
		setMediaState(MediaState.MPS_UNINIT);
		return true;
	}

	public boolean play() {
		if (!mBReady)
			return false;

		// Play while already PLAYING falls to default and changes nothing, but still returns true.
		switch(mMediaState)
		{
			case MediaState.MPS_PREPARE:
				// The offset is reset only from PREPARE, so stop then play starts over, while
				// pause then play resumes.
				mPlayOffset = 0;
				setMediaState(MediaState.MPS_PLAYING);
				startThread();
				break;
			case MediaState.MPS_PAUSE:
				setMediaState(MediaState.MPS_PLAYING);
				startThread();
				break;

			default:break;
		}
		return true;
	}

	public boolean pause() {
		if (!mBReady)
			return false;

		if(mMediaState==MediaState.MPS_PLAYING)
		{
			setMediaState(MediaState.MPS_PAUSE);
			// stopThread does not wait; the thread finishes its current write before it sees the
			// flag.
			stopThread();
		}
		return true;
	}

	public boolean stop() {
		if (!mBReady)
			return false;

		// This also applies from PAUSE, so the next play restarts at offset 0.
		setMediaState(MediaState.MPS_PREPARE);
		stopThread();

		return true;
	}

	/**
	 * It is synchronized because it is called both from the caller's thread and from the play
	 * thread through onPlayComplete.
	 */
	private synchronized void setMediaState(int newstate) {

		mMediaState = newstate;
		if(mHandler!=null) {
			Message msg = mHandler.obtainMessage(STATE_MSG_ID);
			msg.obj = mMediaState;
			msg.sendToTarget();
		}
	}

	// 创建AudioTrack
	private void createAudioTrack() throws Exception {
		// 获得构建对象的最小缓冲区大小
		int minBufSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);

		// For example, if getMinBufferSize returns 4096, each write sends 8192 bytes while the
		// track buffer stays at 4096.
		mPrimePlaySize = minBufSize * 2;
		Log.d(TAG, "mPrimePlaySize = " + mPrimePlaySize );
		// STREAM_ALARM：警告声 STREAM_MUSCI：音乐声，例如music等 STREAM_RING：铃声
		// STREAM_SYSTEM：系统声音 STREAM_VOCIE_CALL：电话声音
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency,
				mAudioParam.mChannel, mAudioParam.mSampBit, minBufSize, AudioTrack.MODE_STREAM);
		// STREAM的意思是由用户在应用程序通过write方式把数据一次一次得写到audiotrack中。这个和我们在socket中发送数据一样，
		// 应用层从某个地方获取数据，例如通过编解码得到PCM数据，然后write到audiotrack。
	}

	/**
	 * 释放AudioTrack
	 */
	private void releaseAudioTrack() {
		 if(mAudioTrack != null) {
			// The track is stopped before release and set to null, so repeated release calls skip
			// it.
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		 }
	}

	private void startThread() {
		// A new thread is created only when none is active, so play while playing starts nothing.
		if(mPlayAudioThread == null){
			if(mStoppedThread != null){
				try {
					mStoppedThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mStoppedThread = null;
			}
			mThreadExitFlag = false;
			mPlayAudioThread = new PlayAudioThread();
			mPlayAudioThread.start();
		}
	}

	private void stopThread() {
		if(mPlayAudioThread!=null){
			// The running thread is moved aside rather than joined; startThread joins it later.
			mThreadExitFlag = true;
			mStoppedThread = mPlayAudioThread;
			mPlayAudioThread = null;
		}
	}

	@Override
	public void onPlayComplete() {
		// This runs on the play thread itself. Clearing the reference lets the next play create a
		// fresh thread.
		mPlayAudioThread = null;

		// If the state is already PAUSE, it is kept; any other state becomes PREPARE, so the next
		// play restarts from 0.
		if(mMediaState != MediaState.MPS_PAUSE)
			setMediaState(MediaState.MPS_PREPARE);
	}

	class PlayAudioThread extends Thread {
		@Override
		public void run() {
			Log.d(TAG, "********PlayAudioThread run*********" + mPlayOffset);

			if (mAudioTrack != null) {
				// play is called only on an initialized track, but the write loop runs either way.
				if(mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
					mAudioTrack.play();

				while(true)
				{
					// The flag is checked once before each chunk.
					if ( mThreadExitFlag ) {
						break;
					}

					try {
						// The last chunk is trimmed to the end of mData; an exception is
						// caught and handled as completion.
						int size = Math.min(mPrimePlaySize, mData.length - mPlayOffset);
						mAudioTrack.write(mData, mPlayOffset, size);
						mPlayOffset += size;
					} catch (Exception e) {
						e.printStackTrace();
						onPlayComplete();
						// mComplete is optional and set through setPlayCompleteListener.
						if (mComplete != null)
							mComplete.onPlayComplete();
						break;
					}


					// With 10000 bytes of data and 4096-byte chunks, the writes are 4096, 4096 and
					// 1808. The offset then reaches 10000 and completion fires.
					if (mPlayOffset >= mData.length) {
						onPlayComplete();
						if (mComplete != null)
							mComplete.onPlayComplete();
						break;
					}

				}

				Log.d(TAG, "********PlayAudioThread stop*********");
			}

		}

	}

}
