/*
 * Callback AudioPlayer fires when playback ends, whether the data ran out, decoding gave nothing,
 * or a write failed.
 */
package com.hyphenate.easeui.utils.audiotrack;

public interface IPlayComplete {
    public void onPlayComplete();
}
