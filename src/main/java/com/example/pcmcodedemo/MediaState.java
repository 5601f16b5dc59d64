/*
 * Integer state codes: 0–3 for the player and 4–8 for the recorder, sent as message objects.
 */
package com.example.pcmcodedemo;

public interface MediaState {
	static final int MPS_UNINIT = 0x00;
	static final int MPS_PREPARE = 0x01;
	static final int MPS_PLAYING = 0x02;
	static final int MPS_PAUSE = 0x03;

	static final int REC_UNINIT = 0x04;
	static final int REC_PREPARE = 0x05;
	static final int REC_RECORDING = 0x06;
	static final int REC_DECODEDONE = 0x07;
	static final int REC_STOPED = 0x08;

}
