/*
 * Hands out one shared MediaPlayer, created on the first getInstance call and returned unchanged
 * to every later caller.
 */
package com.taltalor.robot.util;

import android.media.MediaPlayer;

/**
 * 视频工具包
 *
 */
public class VideoPlayerUtils {
    /**
     * 共享的单例播放器
     */
    static MediaPlayer player_video;

    static public MediaPlayer getInstance() {
        if (player_video == null) {
            player_video = new MediaPlayer();
        }
        return player_video;
    }
}
