/*
 * Builds the two fixed 16-bit mono PCM settings that audio code uses: one for recording at 48000
 * Hz and one for output at 16000 Hz. Each call returns a new AudioParam.
 */
package com.altemex.unikar.karlibrary.util;

import android.media.AudioFormat;

import com.example.pcmcodedemo.AudioParam;

public class AudioParamUtils {


    public static AudioParam getRecordParam() {
        AudioParam mAudioParam = new AudioParam();
        mAudioParam.setmFrequency(48000);
        mAudioParam.setmChannel(AudioFormat.CHANNEL_IN_MONO);
        mAudioParam.setmSampBit(AudioFormat.ENCODING_PCM_16BIT);
        return mAudioParam;
    }

    /**
     * Differs from the recording set in its output channel mask and lower rate, and it also sets
     * type to 0, which the recording set leaves unset.
     */
    public static AudioParam getAudioParam() {
        AudioParam mAudioParam = new AudioParam();
        mAudioParam.setmChannel(AudioFormat.CHANNEL_OUT_MONO);
        mAudioParam.setmSampBit(AudioFormat.ENCODING_PCM_16BIT);
        mAudioParam.setmFrequency(16000);
        mAudioParam.setType(0);
        return mAudioParam;
    }
}
