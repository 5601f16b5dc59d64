/*
 * Records microphone PCM with AudioRecord on a background thread and cuts it into fixed-size
 * blocks whose size comes from the native decoder in WordsHandle. Each block goes to the decoder.
 * When the decoder reports an end, the result string is posted to the handler as DECODE_MSG_ID and
 * the decoder is reset. Callers use setRecorderParam, prepare, start, stop, then release, and each
 * state change is posted as STATE_MSG_ID. Bytes left over from a read that do not fill a block are
 * carried into the next read through saveArrayBuf and savesize.
 */
package com.example.pcmcodedemo;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Arrays;

public class MyRecorder  {

    private static final String TAG = "MyRecorder";
    private volatile boolean mThreadExitFlag;
    private Handler mHandler;
    public static final int STATE_MSG_ID = 32;
    public static final int DECODE_MSG_ID = 48;

    /**
     * These are the return codes of JNIdecoderWrite. Only ERROR and END trigger any action; NORMAL
     * and NOTREADY pass silently.
     */
    public static final int RET_DEC_ERROR = -1;
    public static final int RET_DEC_NORMAL = 0;
    public static final int RET_DEC_NOTREADY = 1;
    public static final int RET_DEC_END = 2;

    private AudioParam mAudioParam;
    private RecordThread mRecordThread;
    private AudioRecord audioRecord;
    private WordsHandle mWordsHandle;

    /**
     * The minimum buffer size, used both as the AudioRecord buffer and as the size of each read.
     */
    private int bufferSizeInBytes;

    private boolean mBReady;
    private int mRecorderState;

    public MyRecorder(Handler handler, Context context) {
        mHandler = handler;
        mWordsHandle = new WordsHandle(context);
    }

    public void setRecorderParam(AudioParam audioparam)
    {
        mAudioParam = audioparam;
    }

    public boolean prepare() {
        if(mAudioParam==null)
            return false;

        // The recorder is created once; later calls return true until release clears mBReady.
        if(mBReady)
            return true;

        try {
            // If either call throws, mBReady stays false and no state message is sent.
            bufferSizeInBytes = AudioRecord.getMinBufferSize( mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit, bufferSizeInBytes);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        mBReady = true;
        setRecordState(MediaState.REC_PREPARE);

        return true;
    }

    public boolean release() {
        // stop joins the record thread, so the read loop has ended before audioRecord is stopped
        // and released.
        stop();
        releaseAudioRecord();
        mBReady = false;
        setRecordState(MediaState.REC_UNINIT);
        return true;
    }

    private void releaseAudioRecord() {
        if(audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }

    }

    private void setRecordState(int state) {
        mRecorderState = state;
        if(mHandler!=null) {
            Message msg = mHandler.obtainMessage(STATE_MSG_ID);
            msg.obj = mRecorderState;
            msg.sendToTarget();
        }
    }

    /**
     * A second start while recording resends the state, but startThread creates no new thread.
     */
    public boolean start() {
        if(!mBReady)
            return false;

        setRecordState(MediaState.REC_RECORDING);
        startThread();
        return true;
    }

    public boolean stop() {
        if(!mBReady)
            return false;

        setRecordState(MediaState.REC_STOPED);
        // This blocks the caller until the record thread ends, including its native destroy call.
        stopThread();
        return true;
    }

    private void startThread() {
        if(mRecordThread == null){
            mThreadExitFlag = false;
            mRecordThread = new RecordThread();
            mRecordThread.start();
        }
    }

    private void stopThread() {
        if(mRecordThread!=null){
            mThreadExitFlag = true;
            RecordThread oldThread = mRecordThread;
            mRecordThread = null;

            try {
                // Waits for the record thread to see the flag and end.
                oldThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class RecordThread extends Thread {
        /**
         * The read position inside the current pcmbuffer. Blocks are cut from here.
         */
        private int pcmbufferpos;
        private byte[] saveArrayBuf;
        /**
         * The number of bytes held in saveArrayBuf waiting to complete a block; 0 means nothing is
         * saved.
         */
        private int savesize;
        private int ret;

        public void run() {
            Log.d(TAG, "********RecordThread run*********" + bufferSizeInBytes);
            // The decoder is prepared at the start of each thread run and destroyed at its end, so
            // every start begins a new decode session.
            int blocksize = mWordsHandle.JNIdecoderPrepare(mAudioParam.type, mAudioParam.mFrequency);
            Log.e(TAG, "blocksize=" + blocksize);

            byte[] pcmbuffer = new byte[bufferSizeInBytes];
            byte[] pcmblkbuffer;
            savesize = 0;
            // Recording starts on each thread run; audioRecord.stop is called only from
            // releaseAudioRecord.
            audioRecord.startRecording();
            while(!mThreadExitFlag)
            {
                int pcmbuffersize = audioRecord.read(pcmbuffer, 0, bufferSizeInBytes);
                pcmbufferpos = 0;
                // A zero read or a negative error code is retried and does not reach the block
                // logic.
                if(pcmbuffersize <= 0)
                    continue;

                while(true) {
                    if (mThreadExitFlag)
                        break;

                    // A leftover exists only right after a fresh read, so pcmbufferpos is 0 on
                    // this branch.
                    if(savesize!=0)
                    {
                        // If this read still cannot fill a block, all of it is appended and the
                        // loop waits for the next read.
                        if(pcmbuffersize<(blocksize-savesize))
                        {
                            saveArrayBuf = byteMerger(saveArrayBuf,
                                    Arrays.copyOfRange(pcmbuffer, 0, pcmbuffersize));
                            savesize += pcmbuffersize;
                            break;
                        }

                        pcmblkbuffer = new byte[blocksize];
                        pcmblkbuffer = byteMerger(saveArrayBuf,
                                Arrays.copyOfRange(pcmbuffer, 0, blocksize-savesize));
                        // With a blocksize of 1024, 300 saved bytes and a 2000-byte read, the
                        // first block merges 300+724 and pos becomes 724. The next block spans
                        // 724–1748. The remaining 252 bytes are saved.
                        pcmbufferpos += (blocksize-savesize);
                        savesize = 0;
                    }
                    else {
                        // A remainder smaller than a block is saved for the next read; a zero
                        // remainder saves nothing.
                        if (pcmbuffersize - pcmbufferpos < blocksize) {
                            savesize = pcmbuffersize - pcmbufferpos;
                            if (savesize != 0)
                                saveArrayBuf = Arrays.copyOfRange(pcmbuffer, pcmbufferpos, pcmbuffersize);
                            break;
                        }

                        pcmblkbuffer = Arrays.copyOfRange(pcmbuffer, pcmbufferpos, pcmbufferpos + blocksize);
                        pcmbufferpos += blocksize;
                    }

                    ret = mWordsHandle.JNIdecoderWrite(pcmblkbuffer);
                    // After an error the decoder is reset and the loop moves on to the next block.
                    if(ret == RET_DEC_ERROR) {
                        mWordsHandle.JNIdecoderReset();
                        Log.e(TAG, "JNIdecoderWrite error!!!!");
                    }
                    else if(ret == RET_DEC_END) {
                        String words = mWordsHandle.JNIgetDecordResult();
                        Log.e(TAG, "words:" + words);

                        Message msg = mHandler.obtainMessage(DECODE_MSG_ID);
                        msg.obj = words;
                        msg.sendToTarget();
                        // The reset after reading the result lets the next block start a new
                        // decode.
                        mWordsHandle.JNIdecoderReset();
                    }

                }
            }

            // This pairs with JNIdecoderPrepare at the start of run.
            mWordsHandle.JNIdecorderDestoy();
            Log.d(TAG, "********RecordThread stop*********");
        }
    }

    /**
     * Returns a new array of bt1 followed by bt2, with the length of both combined.
     */
    public static byte[] byteMerger(byte[] bt1, byte[] bt2) {
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);

        return bt3;
    }
}
