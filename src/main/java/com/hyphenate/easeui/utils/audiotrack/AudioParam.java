/*
 * Holds the channel configuration, sample rate and sample encoding that AudioPlayer passes to
 * AudioTrack.
 */
package com.hyphenate.easeui.utils.audiotrack;

public class AudioParam {
    /// 声道定义，AudioFormat.CHANNEL_IN_DEFAULT，AudioFormat.CHANNEL_IN_MONO单声道，AudioFormat.CHANNEL_IN_STEREO立体声
    public int mChannel;
    /// 定义采样率,44.1KHZ是音频常用的采样率。Android支持的采样频率8000, 11025, 22050, 44100
    public int mFrequency;
    /// 采样精度，AudioFormat.ENCODING_DEFAULT，AudioFormat.ENCODING_PCM_16BIT比较常用，AudioFormat.ENCODING_PCM_8BIT
    public int mSampBit;
}
