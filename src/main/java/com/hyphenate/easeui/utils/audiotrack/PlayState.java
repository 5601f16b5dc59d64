/*
 * Integer states AudioPlayer moves through and posts to its Handler as message objects.
 */
package com.hyphenate.easeui.utils.audiotrack;

public interface PlayState {
    public static final int MPS_UNINIT = 0;		//初始状态，无数据
    public static final int MPS_PREPARE = 1;	//已经准备好
    public static final int MPS_PLAYING = 2;	//正在播放
    public static final int MPS_PAUSE = 3;		//暂停
}
