/*
 * Reads and writes small string and long values in Android SharedPreferences with synchronous
 * commits. Instance methods use a singleton bound to the file name passed on the first getInstance
 * call. The static pairs always use the "karrobot_shared" file, which SharedPreferencesUtils and
 * UserInfoUtils also use, so their keys share one store. Static getters return a default ("" or 0)
 * when the context is null, and the static setters then do nothing.
 */
package com.altemex.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesHelper {
	private Context mContext ;
	private SharedPreferences sp;
	/**
	 * One editor is created in the constructor and reused by every saveStringValue call.
	 */
	private SharedPreferences.Editor mEditor ;
	/**
	 * Created once; later getInstance calls return it even when they pass a different context or
	 * file name.
	 */
	private static SharedPreferencesHelper sharedPreferencesHelper = null;

	private static final java.lang.String TIME_DIFFERENCE="time_difference";
	private static final java.lang.String LAST_KAR_ACCOUNT="last_kar_account";
	private static final java.lang.String DEVICE_APPKEY="device_appkey";

	private SharedPreferencesHelper(Context context, String spPaName){
		mContext = context;
		sp = mContext.getSharedPreferences(spPaName, context.MODE_PRIVATE);
		mEditor = sp.edit();
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances.
	 */
	public static synchronized SharedPreferencesHelper getInstance(Context context, String spPaName){
		if(sharedPreferencesHelper == null){
			sharedPreferencesHelper = new SharedPreferencesHelper(context, spPaName);
		}
		return sharedPreferencesHelper;
	}

	public boolean saveStringValue(String key, String value){
		// An empty or null key skips the put, but the commit below still runs and its result is
		// returned.
		if(! TextUtils.isEmpty(key)){
			mEditor.putString(key, value);
		}
		// Writes synchronously and returns whether the values reached storage.
		return mEditor.commit();
	}

	public String getStringValue(String key,String defalut){
		return sp.getString(key,defalut);
	}

	/**
	 * Returns 0 when the context is null or nothing is stored, so SignatureUtil then uses the
	 * device clock unchanged.
	 */
	public static long getTimeDifference(Context context) {
		if (context != null) {
			SharedPreferences spf = context.getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			return spf.getLong(TIME_DIFFERENCE, 0);
		} else {
			return 0;
		}
	}

	public static void setTimeDifference(Context context, long time_dfference) {
		if (context != null) {
			SharedPreferences spf = context.getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putLong(TIME_DIFFERENCE, time_dfference);
			editor.commit();
		}
	}


	public static String getAccessToken(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences spf = context.getSharedPreferences(
				"karrobot_shared", Context.MODE_PRIVATE);
		return spf.getString("tk", "");
	}

	public static void setAccessToken(Context context, String access_token) {
		if (context != null) {
			SharedPreferences spf = context.getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("tk", access_token);
			editor.commit();
		}
	}
	/**
	 * "0" stands for no account: a null context, a missing key and a stored empty string all
	 * return it.
	 */
	public static String getAccountId(Context context) {
		String accountId;
		if (context == null) {
			accountId = "0";
		}else{
			SharedPreferences spf = context.getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			accountId = spf.getString("passport", "0");
			if( accountId.equals("") ) {
				accountId = "0";
			}
		}
		return accountId;
	}

	public static void setAccountId(Context context, String accountId) {
		if (context != null) {
			// A non-null context needs a non-null accountId, because equals is called on it. An
			// empty id is stored as "0" to match what getAccountId returns.
			if( accountId.equals("") ) {
				accountId = "0";
			}
			SharedPreferences spf = context.getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("passport", accountId);
			editor.commit();
		}
	}

	/**
	 * Stored under "udId", which is a different key from "user_udid" in SharedPreferencesUtils.
	 */
	public static String getUdId(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences spf = context.getSharedPreferences(
				"karrobot_shared", Context.MODE_PRIVATE);
		return spf.getString("udId", "");
	}
	public static void setUdId(Context context, String udid) {
		if (context != null) {
			SharedPreferences spf = context.getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("udId", udid);
			editor.commit();
		}
	}

	public static String getDeviceAppkey(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences spf = context.getSharedPreferences(
				"karrobot_shared", Context.MODE_PRIVATE);
		return spf.getString(DEVICE_APPKEY, "");
	}
	public static void setDeviceAppkey(Context context, String deviceAppkey) {
		if (context != null) {
			SharedPreferences spf = context.getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString(DEVICE_APPKEY, deviceAppkey);
			editor.commit();
		}
	}

	public static String getLastKarAccount(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences spf = context.getSharedPreferences(
				"karrobot_shared", Context.MODE_PRIVATE);
		return spf.getString(LAST_KAR_ACCOUNT, "");
	}
	public static void setLastKarAccount(Context context, String lastKarAccount) {
		if (context != null) {
			SharedPreferences spf = context.getSharedPreferences(
					"karrobot_shared", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString(LAST_KAR_ACCOUNT, lastKarAccount);
			editor.commit();
		}
	}
}
