/*
 * Every caller gets the same lazily created player, so whatever state one prompt leaves behind is
 * what the next caller finds.
 */
package com.taltalor.robot.util;

import android.media.MediaPlayer;

/**
 * The one MediaPlayer that the Wi-Fi setup steps share for their voice prompts.
 */
public class MediaPlayerUtils {
    private static MediaPlayer mediaPlayer;

    public static synchronized MediaPlayer getInstance() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }
}
