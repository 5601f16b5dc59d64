/*
 * Five callbacks that receive playback events: cancellation, an action flag, a position, progress
 * against duration, and error text.
 */
package com.altemex.unikar.karlibrary.interf;

public interface MusicPlayListener {
    void onMusicCancel();

    void onMusicAction(boolean show);

    void onMusicPlayPosition(int position);

    void onProgress(int proLen, int duration);

    void onError(String errorTxt);
}
