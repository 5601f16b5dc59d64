/*
 * Builds, from an SSID, a password and an optional AES key, the list msg of integer symbols that
 * carries the network credentials: guide values above 256, tagged header nibbles, and CRC-checked
 * data chunks. The constructor does all the work in one pass. It reads the channel and cipher type
 * from WifiManager scan results and assembles info as password bytes, one random byte and SSID
 * bytes. It then appends a guide block, header groups, a second guide block, header groups again,
 * the password-length groups, a third guide block and the data chunks, in that order.
 * getCipherType reads the static wifiManager, so it works only once a constructor has set it.
 */
package com.altemex.unikar.karlibrary.xconfig;

import android.annotation.TargetApi;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.altemex.unikar.karlibrary.protocol.AES;
import com.altemex.unikar.karlibrary.protocol.CRC8;
import com.altemex.unikar.karlibrary.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Information {
	public int[] message;
	/**
	 * Guide values; the constructor adds channel*i to each entry, so every instance carries values
	 * shifted for its own channel, e.g. channel 6 turns entry 2 (8) into 20.
	 */
	int[] guideCode = { 3, 5, 8, 13, 21, 34, 55, 89, 144, 233 };
	/**
	 * Output symbols in send order; guide values are stored as value+256, chunk payload bytes as
	 * byte|0x100, and chunk CRC and index bytes as byte|0x80.
	 */
	public ArrayList<Integer> msg = new ArrayList<Integer>();
	int informationLength;
	int informationSize;
	byte[] info;
	int channel;
	Integer randomNum;
	byte[] ssidEncrypt;
	byte[] passwordEncrypt;
	boolean isSendSsid = false;
	String mark = "";
	int encryption = 0;
	static final int SECURITY_NONE = 0;
	static final int SECURITY_WEP = 1;
	static final int SECURITY_PSK = 2;
	static final int SECURITY_EAP = 3;

	/**
	 * Static, so every instance shares the manager passed to the most recent constructor;
	 * getCipherType depends on it.
	 */
	static WifiManager wifiManager;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Information(WifiManager wm, String password, String ssid, String key, String marks) throws Exception {

		wifiManager = wm;

		mark = new String(marks);

		// The cipher type is looked up with the quote-stripped SSID, because scan results list the
		// bare network name.
		encryption = getCipherType(getSSID(ssid));
		List<ScanResult> results = wm.getScanResults();
		// Takes the channel of the first scan result whose SSID matches case-insensitively; with
		// no match, channel stays 0.
		for (ScanResult result : results) {
			if (result.SSID.equalsIgnoreCase(getSSID(ssid))) {
				channel = getChannelByFrequency(result.frequency);
				Log.e("mara", "channel:"+ channel+" "+encryption +" "+isSendSsid);
				break;
			}

		}

		// With an empty scan list, the channel comes from the frequency of the current connection
		// instead.
		if (results == null || results.size() == 0) {
			channel = getChannelByFrequency(wm.getConnectionInfo().getFrequency());

		}
		Utils.writeFile("swift_link ssid  " + ssid, null);
		Utils.writeFile("swift_link channel  " + channel, null);

		isSendSsid = true;

		// When the scan reports the network as neither WPA nor WEP, the password is dropped and
		// sent empty.
		if (getCipherType(ssid) == 2)
			password = "";

		// Marker "1" selects AES encryption of both strings with key; any other marker sends their
		// raw default-charset bytes.
		if (mark.equals("1")) {
			ssidEncrypt = AES.encrypt(key, ssid);
			if (password.length() == 0){
				passwordEncrypt = AES.encrypt(key, password);
				}
			else{
				passwordEncrypt = AES.encrypt(key, password);}
		} else {
			ssidEncrypt = ssid.getBytes();
			passwordEncrypt = password.getBytes();
		}

		// info holds the password bytes, one random byte, then the SSID bytes; e.g. a 3-byte
		// password and a 4-byte SSID give 8.
		if (isSendSsid) {
			informationSize = passwordEncrypt.length + ssidEncrypt.length
					+ 1;
		} else {
			informationSize = passwordEncrypt.length + 1;
		}
		info = new byte[informationSize];

		Log.d("mara", "ssid:" + ssid
				+ " informationSize:" + informationSize + " passwordEncrypt:"
				+ passwordEncrypt.length + " ssidEncrypt:"
				+ ssidEncrypt.length + "  \nprintHexString(ssidEncrypt):"
				+ printHexString(ssidEncrypt)
				+ " \nprintHexString(passwordEncrypt):"
				+ (mark.equals("1") ? printHexString(passwordEncrypt) : ""));

		for (int i = 0; i < passwordEncrypt.length; i++) {
			info[i] = (byte) (passwordEncrypt[i] & 0xff);
		}
		// 生成随机数
		randomNum = (int) (Math.random() * 256);
		// Maps the random value to an even number in 32..126, e.g. 200 gives (200%95+32) = 42; for
		// WEP (type 1) it is made odd, 43, so the parity marks WEP.
		randomNum = ((randomNum % 95 + 32) / 2) * 2;
		if (encryption ==1) {
			randomNum = randomNum +1;
		}
		info[passwordEncrypt.length] = (byte) (randomNum & 0xff);
		// 是否使用SsidEncrypt
		if (isSendSsid) {
			for (int i = passwordEncrypt.length + 1; i < informationSize; i++) {
				info[i] = (byte) (ssidEncrypt[i - passwordEncrypt.length - 1] & 0xff);
			}
		}

		Log.d("mara", " info:" + (mark.equals("1") ? printHexString(info) : ""));

		int sum = 0;
		// Shifts each guide value by channel*i before any are appended, so every later guide block
		// uses the shifted values.
		for (int i = 0; i < 10; i++) {
			guideCode[i] = guideCode[i] + channel * i;
		}
		for (int i = 0; i < 10; i++)
		{
			msg.add(guideCode[i] + 256);
			sum++;
		}

		// The CRC is taken over the plain SSID bytes, not the possibly encrypted form placed in
		// info.
		byte ssidCrc;
		ssidCrc = CRC8.CRC8(ssid.getBytes());

		// Ten header groups of four symbols tagged 0, 16, 32 and 48: size high nibble, size low
		// nibble, CRC high nibble, CRC low nibble. A size below 16 gets 128 added for the high
		// nibble and removed before the low one. For size 8 the group starts 8, 24, and
		// informationSize is back to 8 afterwards.
		for (int i = 0; i < 10; i++) {
			if (informationSize < 16) {
				informationSize = informationSize + 128;
			}
			msg.add(0 | ((informationSize >> 4) & 15));
			if (informationSize > 128) {
				informationSize = informationSize - 128;
			}
			msg.add(16 | (informationSize & 15));
			msg.add(32 | ((ssidCrc >> 4) & 15));
			msg.add(48 | (ssidCrc & 15));
		}
		Log.d("mara", " msg:" + msg.toString());

		for (int i = 0; i < 10; i++)
		{
			msg.add(guideCode[i] + 256);
			sum++;
		}

		// Repeats the same ten header groups after the second guide block.
		for (int i = 0; i < 10; i++) {
			if (informationSize < 16) {
				informationSize = informationSize + 128;
			}
			msg.add(0 | ((informationSize >> 4) & 15));
			if (informationSize > 128) {
				informationSize = informationSize - 128;
			}
			msg.add(16 | (informationSize & 15));
			msg.add(32 | ((ssidCrc >> 4) & 15));
			msg.add(48 | (ssidCrc & 15));
		}

		byte passwordLenCrc;
		byte[] temp = { 0 };
		temp[0] = (byte) passwordEncrypt.length;
		passwordLenCrc = CRC8.CRC8(temp);
		// Two groups tagged 64, 80, 96 and 112 carry the password length nibbles and the nibbles
		// of the CRC8 of that length taken as one byte.
		for (int i = 0; i < 2; i++) {
			msg.add(64 | ((passwordEncrypt.length >> 4) & 15));
			msg.add(80 | (passwordEncrypt.length & 15));
			msg.add(96 | ((passwordLenCrc >> 4) & 15));
			msg.add(112 | (passwordLenCrc & 15));
		}

		for (int i = 0; i < 10; i++)
			msg.add(guideCode[i] + 256);

		// Counts the full 4-byte chunks; e.g. size 10 gives 2 chunks plus a 2-byte tail handled
		// after the loop.
		int rounds = informationSize / 4;

		for (int i = 0; i < rounds; i++) {
			byte[] sequenceData = new byte[6];
			sequenceData[0] = 0;
			sequenceData[1] = (byte) i;
			for (int j = 0; j < 4; j++) {
				sequenceData[(j + 2)] = info[(i * 4 + j)];
			}
			byte tempCrc;
			// CRC8 is taken with slot 0 zeroed, masked to 7 bits and written into slot 0 in place
			// of the zero.
			tempCrc = (byte) (CRC8.CRC8(sequenceData) & 0x7F);
			sequenceData[0] = tempCrc;

			for (int j = 0; j < 6; j++) {
				if (j < 2) {
					msg.add(((sequenceData[j] & 0xFF) | 0x80));
				} else {
					msg.add(((sequenceData[j] & 0xFF) | 0x100));
				}
			}

			// After every fifth chunk, a guide block is inserted again.
			if ((i + 1) % 5 == 0)
				for (int j = 0; j < 10; j++)
					msg.add(guideCode[j] + 256);
		}

		// Sizes divisible by 4 have no tail chunk.
		if (informationSize % 4 == 0) {
			return;
		}

		// The tail chunk holds the remaining 1 to 3 bytes, indexed by the next chunk number, e.g.
		// index 2 for size 10.
		byte[] sequenceData = new byte[informationSize % 4 + 2];
		sequenceData[0] = 0;
		sequenceData[1] = (byte) (informationSize / 4);
		for (int j = 0; j < informationSize % 4; j++) {
			sequenceData[(j +2)] = info[(informationSize - informationSize % 4 + j)];
		}
		byte tempCrc = 0;
		tempCrc = (byte) (CRC8.CRC8(sequenceData) & 0x7F);
		sequenceData[0] = tempCrc;
		for (int j = 0; j < informationSize % 4 + 2; j++) {
			if (j < 2) {
				msg.add(((sequenceData[j] & 0xFF) | 0x80));
			} else {
				msg.add(((sequenceData[j] & 0xFF) | 0x100));
			}
		}

	}

	/**
	 * Two lowercase hex digits per byte, zero-padded, e.g. 0x0A gives "0a"; empty input gives an
	 * empty string.
	 */
	public static String printHexString(byte[] b) {
		String hint = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			hint += hex;
		}
		return hint;
	}

	/**
	 * Strips one pair of double quotes only when both ends have one, e.g. "\"Home\"" gives Home; a
	 * lone quote is kept.
	 */
	public static String getSSID(String ssid) {
		if (ssid.length() >= 2 && ssid.substring(0, 1).equals("\"")
				&& ssid.substring(ssid.length() - 1, ssid.length())
				.equals("\"")) {
			// 获取未被引号引用的SSID
			ssid = ssid.substring(1, ssid.length() - 1);

		}

		return ssid;

	}

	/**
	 * Adds surrounding quotes unless either end is already a quote; strings shorter than 2 are
	 * always quoted, e.g. "A" becomes "\"A\"".
	 */
	public static String setSSID(String ssid) {
		if (ssid.length() >= 2) {
			if (ssid.substring(0, 1).equals("\"")
					|| ssid.substring(ssid.length() - 1, ssid.length())
					.equals("\"")) {
			} else {
				ssid = new String("\"" + ssid + "\"");
			}
		} else {
			ssid = new String("\"" + ssid + "\"");
		}
		return ssid;
	}


	/** 0 = WPA, 1 = WEP, 2 = other (open), -1 = not found in the scan results */
	public static int getCipherType(String ssid) {
		// Uses the first scan result with an exact, case-sensitive SSID match and non-empty
		// capabilities; a match with empty capabilities is skipped and the search continues.
		int cipherType = -1;
		List<ScanResult> list =  wifiManager.getScanResults();
		for (ScanResult scResult : list) {
			if (!TextUtils.isEmpty(scResult.SSID) && scResult.SSID.equals(ssid)) {
				String capabilities = scResult.capabilities;
				if (!TextUtils.isEmpty(capabilities)) {
					if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
						cipherType = 0;
					} else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
						cipherType = 1;
					} else {
						cipherType = 2;
					}
					break;
				}
			}
		}
		return cipherType;
	}
	/**
	 * WPA-PSK takes precedence over EAP; with neither, a set first WEP key means WEP, otherwise
	 * the network is treated as open.
	 */
	static int getSecurity(WifiConfiguration config) {
		int security = SECURITY_PSK;
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			security = SECURITY_PSK;
		} else if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			security = SECURITY_EAP;
		} else {
			security = (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
		}
		return security;
	}




	public int getInformationSize() {
		return informationSize;
	}

	public Integer getRandomNum() {
		return randomNum;
	}

	/**
	 * Maps the 2.4 GHz channels 1..14 and the listed 5 GHz channels; any other frequency returns
	 * -1.
	 */
	public int getChannelByFrequency(int frequency) {
		int channel = -1;
		switch (frequency) {
			case 2412:
				channel = 1;
				break;
			case 2417:
				channel = 2;
				break;
			case 2422:
				channel = 3;
				break;
			case 2427:
				channel = 4;
				break;
			case 2432:
				channel = 5;
				break;
			case 2437:
				channel = 6;
				break;
			case 2442:
				channel = 7;
				break;
			case 2447:
				channel = 8;
				break;
			case 2452:
				channel = 9;
				break;
			case 2457:
				channel = 10;
				break;
			case 2462:
				channel = 11;
				break;
			case 2467:
				channel = 12;
				break;
			case 2472:
				channel = 13;
				break;
			case 2484:
				channel = 14;
				break;
			case 5745:
				channel = 149;
				break;
			case 5765:
				channel = 153;
				break;
			case 5785:
				channel = 157;
				break;
			case 5805:
				channel = 161;
				break;
			case 5825:
				channel = 165;
				break;
			default:
				break;
		}
		return channel;
	}
}
