/*
 * Plays an audio file through AudioTrack. A background PlayAudioThread decodes the whole file with
 * UniCodec into one PCM byte array, then writes it to the track in fixed-size chunks starting at
 * mPlayOffset. Callers set the AudioParam and file, call prepare() to build the track, then
 * play(), pause() or stop(), and finally release(). Each state change goes through setPlayState,
 * which posts the new PlayState to the Handler. When playback ends, onPlayComplete and the
 * optional IPlayComplete listener clear the thread and return the player to MPS_PREPARE.
 */
package com.hyphenate.easeui.utils.audiotrack;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.yunzhisheng.utils.codec.UniCodec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer implements IPlayComplete{
    private static final String TAG = "AudioPlayer";
    /**
     * Set by prepare() once the AudioTrack exists and cleared by release(); while it is false,
     * play, pause and stop return false and do nothing.
     */
    private boolean mBReady = false;			//数据是否已经准备好
    private AudioParam mAudioParam;				//播放声音参数
    private AudioTrack mAudioTrack;
    private Handler mHandler;					//播放状态输出
    public final static int STATE_MSG_ID = 0x10;
    private IPlayComplete mIPlayComplete;
    private File filePath;

    /**
     * Each playback thread overwrites this with the bytes it decodes from filePath, so data given
     * to setDataSource is replaced as soon as a thread runs.
     */
    private byte[] mData;						//数据
    private boolean mThreadExitFlag = false;	//播放线程退出标志
    /**
     * Volatile because the playback thread compares itself against this field on every loop turn
     * and leaves once it is no longer the current thread.
     */
    private volatile PlayAudioThread mPlayAudioThread;
    /**
     * The most recently stopped thread; the next thread captures it and joins it before writing,
     * so the new thread waits for the old one to finish feeding the track.
     */
    private PlayAudioThread mStoppedThread;
    private int mPrimePlaySize = 0;				//用来每次播放的字节数组长度
    /**
     * Kept across pause so a resumed thread continues from where the last one stopped; play()
     * resets it to 0 only from MPS_PREPARE.
     */
    private int mPlayOffset = 0;				//文件播放的offset；播放器每次偏移mPrimePlaySize

    private int mPlayState = PlayState.MPS_UNINIT;	//播放状态

    public AudioPlayer(Handler handler) {
        mHandler = handler;
    }
    public AudioPlayer(Handler handler, AudioParam audioParam) {
        mHandler = handler;
        setAudioParam(audioParam);
    }

    public AudioPlayer(IPlayComplete iPlayComplete) {
        mIPlayComplete = iPlayComplete;
    }

    public void setAudioParam(AudioParam audioParam) {
        mAudioParam = audioParam;
    }

    /**
     * 播放数据的地址
     * @param filePath
     */
    public void setFilePath(File filePath) {
        this.filePath = filePath;
    }

    public void setDataSource(byte[] byteData) {
        mData = byteData;
    }

    /**
     * 准备播放器，建立AudioTrack，更各播放参数
     *
     * @return	true成功，false失败。
     */
    public boolean prepare() {
        // Requires setAudioParam first; after one successful call, later calls return true without
        // building another track.
        if (null == mAudioParam)
            return false;
        if(mBReady == true)
            return true;
        try {
            createAudioTrack();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        mBReady = true;
        setPlayState(PlayState.MPS_PREPARE);

        return true;
    }

    /**
     * 停止播放并释放AudioTrack资源
     * @return
     */
    public boolean release() {
        stop();
        releaseAudioTrack();
        mBReady = false;
        setPlayState(PlayState.MPS_UNINIT);

        return true;
    }

    /**
     * 开始播放
     * @return	成功返回true，失败返回false
     */
    public boolean play() {
        if (false == mBReady)
            return false;

        // From MPS_PLAYING or MPS_UNINIT nothing changes, yet true is still returned.
        switch(mPlayState) {

        case PlayState.MPS_PREPARE:
            mPlayOffset = 0;
            setPlayState(PlayState.MPS_PLAYING);
            startThread();
            break;
        case PlayState.MPS_PAUSE:
            setPlayState(PlayState.MPS_PLAYING);
            startThread();
            break;
        }

        return true;
    }

    /**
     * 暂停播放
     * @return
     */
    public boolean pause() {
        if (false == mBReady)
            return false;

        if (mPlayState == PlayState.MPS_PLAYING) {
            setPlayState(PlayState.MPS_PAUSE);
            // The running thread sees the exit flag, or sees it is no longer current, and leaves
            // its loop after the write in progress.
            stopThread();
        }
            return true;
    }


    /**
     * 停止播放，下次播放从头开始
     * @return	成功返回true，失败返回false
     */
    public boolean stop() {
        if (false == mBReady)
            return false;
        // Returning to MPS_PREPARE means the next play() restarts at offset 0.
        setPlayState(PlayState.MPS_PREPARE);
        stopThread();			//停止线程

        return true;
    }

    /**
     * 设置状态，并对外抛出
     * @param state
     */
    private synchronized void setPlayState(int state) {
        mPlayState = state;
        if (null != mHandler) {
            // The receiver gets what == STATE_MSG_ID with the new state boxed as an Integer in
            // obj.
            Message msg =  mHandler.obtainMessage(STATE_MSG_ID);
            msg.obj = mPlayState;
            msg.sendToTarget();
        }

    }

    /**
     * 开始thread
     */
    private void startThread() {
        //线程未运行时才启动
        if (null == mPlayAudioThread) {
            // The flag is reset even if an old thread is still running; that thread still exits
            // because it is no longer mPlayAudioThread.
            mThreadExitFlag = false;
            mPlayAudioThread = new PlayAudioThread();
            mPlayAudioThread.start();
        }
    }

    /**
     * 停止线程
     */
    private void stopThread() {
        if (null != mPlayAudioThread) {	//清空播放返回，并且停止接受播放线程
            mThreadExitFlag = true;
            mStoppedThread = mPlayAudioThread;
            mPlayAudioThread = null;
        }
    }

    private void notifyPlayComplete() {
        onPlayComplete();
        if (null != mIPlayComplete) {
            mIPlayComplete.onPlayComplete();
        }
    }

    class PlayAudioThread extends Thread {
        /**
         * Captured when the thread object is created in startThread, which is right after
         * stopThread recorded the previous one.
         */
        private final Thread mPrevious = mStoppedThread;

        @Override
        public void run() {

            // 解码
            long startTime = System.currentTimeMillis();
            UniCodec codec = new UniCodec(false);
            BufferedInputStream in = null;
            byte[] temp = null;
            List<byte[]> buffer = new ArrayList<>();
            long len = 0;
            try {
                in = new BufferedInputStream(new FileInputStream(filePath));
                byte[] bs = new byte[1024];
                int count;
                while(-1 != (count = in.read(bs, 0, bs.length))){

                    Log.i("read", count + "");
                    byte[] decoded;
                    // A short read is copied into an exact-length array so the codec sees only the
                    // bytes actually read, not leftovers from the previous chunk.
                    if(count < 1024){
                        byte[] data = new byte[count];
                        System.arraycopy(bs, 0, data, 0, count);
                        decoded = codec.deal(data);

                    }else {
                        decoded = codec.deal(bs);
                    }
                    // Chunks for which the codec returns null are dropped; the rest are summed
                    // into len to size the joined array.
                    if(null != decoded) {
                        len += decoded.length;
                        buffer.add(decoded);
                    }
                }
                temp = new byte[(int) len];
                int k = 0;
                for(byte[] b:buffer) {
                    System.arraycopy(b, 0, temp, k, b.length);
                    k += b.length;
                }


                Log.i("read","over");
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ERROR", e + "");
            }finally {
                try {
                    codec.release();
                    if (in != null) {
                        in.close();
                    }
                    // On an IOException temp stays null, so mData is set to null and playback
                    // ends without writing.
                    mData = temp;
                    Log.e("decode time", System.currentTimeMillis() - startTime + "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            if (null == mData) {
                notifyPlayComplete();
                return;
            }
            // Decoding runs before this wait, so only the writing is held back until the prior
            // thread finishes.
            if (null != mPrevious) {
                try {
                    mPrevious.join();
                } catch (InterruptedException e) {
                    return;
                }
            }
            Log.d(TAG, "PlayAudioThread run mPlayOffset = " + mPlayOffset);
            // After release() the track is null and the thread returns without any completion
            // callback.
            if (null == mAudioTrack)
                return;
            mAudioTrack.play();
            while(false == mThreadExitFlag && this == mPlayAudioThread) {
                try {
                    // 这边通过write方式喂数据
                    int size = Math.min(mPrimePlaySize, mData.length - mPlayOffset);
                    mAudioTrack.write(mData, mPlayOffset, size);
                    mPlayOffset += size;
                }catch (Exception e) {
                    e.printStackTrace();
                    // mIPlayComplete is set only by the IPlayComplete constructor, so it may be
                    // null with the other constructors.
                    notifyPlayComplete();
                    break;
                }
                if (mPlayOffset >= mData.length) {
                    notifyPlayComplete();
                    //播放完毕
                    break;
                }
            }
            try {
                mAudioTrack.stop();
            } catch (Exception e) {
                // 忽略停止时的异常
            }
            Log.d(TAG, "PlayAudioThread complete...");
        }
    }

    @Override
    public void onPlayComplete() {
        // 播放完毕处理
        mPlayAudioThread = null;
        if (mPlayState != PlayState.MPS_PAUSE){
            setPlayState(PlayState.MPS_PREPARE);
        }
    }

    /**
     * 实例化播放对象，初始化播放相关参数
     *
     * @throws Exception
     */
    private void createAudioTrack() throws Exception {
        // 获得缓冲区字节大小
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(mAudioParam.mFrequency,
                mAudioParam.mChannel,
                mAudioParam.mSampBit);
//		 创建AudioTrack对象   依次传入 :流类型、采样率（与采集的要一致）、音频通道（采集是IN 播放时OUT）、量化位数、最小缓冲区、模式
        mPrimePlaySize = bufferSizeInBytes * 2;
        Log.d(TAG, "mPrimePlaySize = " + mPrimePlaySize);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,  mAudioParam.mFrequency,
                mAudioParam.mChannel, mAudioParam.mSampBit, bufferSizeInBytes, AudioTrack.MODE_STREAM);
    }

    /**
     * 释放播放对象
     */
    private void releaseAudioTrack() {
        if(mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

}
