/*
 * The callback MyAudioPlayer calls when its data ends or a write fails.
 */
package com.example.pcmcodedemo;

public interface PlayComplete{
	public void onPlayComplete();
}
