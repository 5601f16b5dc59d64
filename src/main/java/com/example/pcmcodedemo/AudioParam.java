/*
 * Mutable holder whose fields are public and start at 0. Only some fields have accessors, and no
 * setter checks its value, so callers must set each field before the format is used.
 */
package com.example.pcmcodedemo;

/**
 * The PCM format a sound is encoded, played or recorded in: sample rate, AudioFormat channel and
 * encoding constants, and the codec's mode (type) that WordsHandle encodes and decodes with.
 */
public class AudioParam {
    public int mFrequency;
    public int mChannel;
    public int mSampBit;
    public int type;

    public int getmFrequency() {
        return mFrequency;
    }

    public void setmFrequency(int mFrequency) {
        this.mFrequency = mFrequency;
    }

    public void setmChannel(int mChannel) {
        this.mChannel = mChannel;
    }

    public void setmSampBit(int mSampBit) {
        this.mSampBit = mSampBit;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
