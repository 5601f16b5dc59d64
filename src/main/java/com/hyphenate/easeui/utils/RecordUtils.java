/*
 * Checks whether the app may record audio. On API 23 and above it asks for the storage and
 * RECORD_AUDIO permissions. Below that it tries once to open and start an AudioRecord. The results
 * live in public static fields shared by every caller, and once isFirst is cleared, later calls
 * below API 23 skip the probe and return true.
 */
package com.hyphenate.easeui.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class RecordUtils {

    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRateInHz = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO; //双声道
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;  //音频数据格式:PCM 16位每个样本
    /**
     * Filled by isHasPermission from getMinBufferSize for the rate, channel and format above, then
     * used as the AudioRecord buffer size.
     */
    public static int bufferSizeInBytes = 0;

    public static boolean isFirst = true;

    public static boolean isHasPermission(Context context) {
        boolean isHasPermission = true;

        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);

        Log.e("dev123456", "isHasPermission 1");
        // Build.VERSION.SDK holds the API level as a string, so it is parsed to an Integer before
        // comparing.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 23) {

            // All three permissions must be granted; any one missing makes the result false and
            // leaves isFirst unchanged.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                isHasPermission = false;
                Log.e("dev123456", "isHasPermission 2");
            }else {
                Log.e("dev123456", "isHasPermission 3");
                isFirst = false;
            }

        }else {
            Log.e("dev123456", "isHasPermission 4");

            if (isFirst) {

                // API 22 is reported as granted without opening a recorder.
                if (Integer.valueOf(android.os.Build.VERSION.SDK) == 22) {
                    isHasPermission = true;
                    isFirst = false;
                }else {
                    AudioRecord mAudioRecord = new AudioRecord(audioSource, sampleRateInHz,
                            channelConfig, audioFormat, bufferSizeInBytes);
                    try {
                        /**
                         * 根据录音对象是否初始化成功判断是否有录音权限
                         */
                        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            isHasPermission = false;
                            return isHasPermission;
                        }
                        //开始录制音频
                        mAudioRecord.startRecording();
                        mAudioRecord.stop();
                        mAudioRecord.release();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // A probe that reaches startRecording or throws IllegalStateException ends
                    // here with false and clears isFirst.
                    isHasPermission = false;
                    isFirst = false;
                }

            }
        }
        return isHasPermission;
    }
}
