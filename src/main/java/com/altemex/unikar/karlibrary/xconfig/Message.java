/*
 * Packs an AES-encrypted SSID and password into the byte array message. Eight header bytes come
 * first; their high nibbles 0..112 tag the nibbles of the info length, the SSID CRC, the password
 * length and that length's CRC. Next come 6-byte chunks, each holding a 7-bit CRC, a chunk index
 * and four info bytes, then a shorter final chunk for any remainder. The constructor fills all the
 * fields.
 */
package com.altemex.unikar.karlibrary.xconfig;

import android.util.Log;

import com.altemex.unikar.karlibrary.protocol.AES;
import com.altemex.unikar.karlibrary.protocol.CRC8;

public class Message
{
	int[] guideCode =
			{ 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233 };
	/**
	 * Random byte placed between password and SSID in info, in the range 32..93.
	 */
	Integer randomNum = ((int) (Math.random() * 256)) % 62 + 32;
	byte[] passwordEncrypt;
	byte[] ssidEncrypt;
	byte ssidCrc;
	byte passwordLenCrc;
	int length = 0;
	int size = 0;
	/** 待发送信息*/
	byte[] info;
	/** 嵌入CRC的待发送信息*/
	byte[] message;

	public Message(String password, String ssid, String key) throws Exception
	{
		ssidEncrypt = AES.encrypt(key, ssid);
		// An empty password is kept as zero bytes rather than encrypted.
		if (password.length() == 0)
			passwordEncrypt = password.getBytes();
		else
			passwordEncrypt = AES.encrypt(key, password);

		this.length = passwordEncrypt.length + ssidEncrypt.length + 1;
		info = new byte[length];
		for (int i = 0; i < passwordEncrypt.length; i++) {
			info[i] = (byte) (passwordEncrypt[i] & 0xff);
		}
		info[passwordEncrypt.length] = (byte) (randomNum & 0xff);
		Log.e("randomNum", randomNum+"");
		for (int i = passwordEncrypt.length + 1; i < length; i++) {
			info[i] = (byte) (ssidEncrypt[i - passwordEncrypt.length - 1] & 0xff);
		}

		byte[] temp =
		{ 0 };
		temp[0] = (byte) passwordEncrypt.length;
		passwordLenCrc = CRC8.CRC8(temp);
		ssidCrc = CRC8.CRC8(ssidEncrypt);
		// Header 8 bytes, plus 6 per full chunk, plus the tail's bytes and 2; e.g. length 10 gives
		// 8+12+4 = 24.
		if (length % 4 == 0) {
			size = length / 4 * 6 + 8;
			message = new byte[size];
		} else {
			size = length / 4 * 6 + 8 + length % 4 + 2;
			message = new byte[size];
		}

		// Below 16, the 128 flag is added only for the high nibble and removed again, so length
		// keeps its value for the chunk loop.
		if (length < 16) {
			length += 128;
		}
		message[0] = (byte) (0 | (length >> 4 & 15));
		if (length > 128) {
			length -= 128;
		}
		message[1] = (byte) (16 | (length & 15));
		message[2] = (byte) (32 | (ssidCrc >> 4 & 15));
		message[3] = (byte) (48 | (ssidCrc & 15));
		message[4] = (byte) (64 | (passwordEncrypt.length >> 4 & 15));
		message[5] = (byte) (80 | (passwordEncrypt.length & 15));
		message[6] = (byte) (96 | (passwordLenCrc >> 4 & 15));
		message[7] = (byte) (112 | (passwordLenCrc & 15));

		int rounds = length / 4;

		for (int i = 0; i < rounds; i++)
		{
			byte[] sequenceData = new byte[6];
			sequenceData[0] = 0;
			sequenceData[1] = (byte) i;
			for (int j = 0; j < 4; j++) {
				sequenceData[(j + 2)] = info[(i * 4 + j)];
			}
			byte tempCrc;
			tempCrc = (byte) (CRC8.CRC8(sequenceData) & 0x7F);
			sequenceData[0] = tempCrc;

			for (int j = 0; j < 6; j++) {
				message[(i * 6 + j + 8)] = sequenceData[j];
			}

		}

		if (length % 4 == 0) {
			return;
		}
		byte[] sequenceData = new byte[length % 4 + 2];
		sequenceData[0] = 0;
		sequenceData[1] = (byte) (length / 4);
		for (int j = 0; j < length % 4; j++) {
			sequenceData[(j+2)] = info[(length - length % 4 + j)];
		}
		byte tempCrc = 0;
		tempCrc = (byte) (CRC8.CRC8(sequenceData) & 0x7F);
		sequenceData[0] = tempCrc;
		for (int j = 0; j < length % 4 + 2; j++) {
			// The tail chunk fills the last bytes of message.
			message[size - (length % 4 + 2) + j] = sequenceData[j];
		}
	}
}
