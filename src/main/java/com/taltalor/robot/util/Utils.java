/*
 * Adds stateless static helpers on top of the library's Utils. The constellation lookup shares one
 * index between its name table and its picture table. The date texts all come from one private
 * formatter that builds a new SimpleDateFormat on each call.
 */
package com.taltalor.robot.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.taltalor.robot.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The library's helpers (getPhoneID gives the one id of this phone) plus what the screens use.
 */
public class Utils extends com.altemex.unikar.karlibrary.util.Utils {

    /**
     * Constellations in calendar order from Capricorn; STAR_START[m - 1] is the day of month m
     * on which the next one begins.
     */
    private static final String[] STAR_NAMES = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /**
     * Parallel to STAR_NAMES with 13 entries; the last repeats the first picture for Capricorn
     * birthdays in late December.
     */
    private static final int[] STAR_IMAGES = {R.drawable.icon_constellation1, R.drawable.icon_constellation2,
            R.drawable.icon_constellation3, R.drawable.icon_constellation4, R.drawable.icon_constellation5,
            R.drawable.icon_constellation6, R.drawable.icon_constellation7, R.drawable.icon_constellation8,
            R.drawable.icon_constellation9, R.drawable.icon_constellation10, R.drawable.icon_constellation11,
            R.drawable.icon_constellation12, R.drawable.icon_constellation1};
    /**
     * One boundary per month: for month 3 it is 21, so March 20 falls in the sign before and March
     * 21 in the next.
     */
    private static final int[] STAR_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** The app's versionCode, 0 if unknown. */
    public static int getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the app's own package name is turned into null, which
            // the two callers map to 0 or "".
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Any connected active network counts, whether Wi-Fi or mobile; having no active network
        // gives false.
        return info != null && info.isConnected();
    }

    /** Whether Wi-Fi is switched on. */
    public static boolean getWifiState(Context context) {
        // Fetched through the application context; a missing WifiManager counts as Wi-Fi off.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return manager != null && manager.isWifiEnabled();
    }

    public static boolean selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void hideInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Does nothing when no view has focus, since the keyboard is hidden through the focused
        // view's window token.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** True when the focused view is a text field and the touch falls outside it. */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        float x = event.getX();
        float y = event.getY();
        // The touch is compared with the field's window location. For a field at (100, 300) sized
        // 200 by 50, a touch at (320, 320) gives true because 320 > 300. Points exactly on the
        // edge count as inside.
        return x < location[0] || x > location[0] + v.getWidth() || y < location[1] || y > location[1] + v.getHeight();
    }

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    public static boolean checkPhoneNum(String phoneNum) {
        // matches requires the whole text to fit the pattern: "13812345678" passes, while
        // "12812345678" and "+8613812345678" fail.
        return phoneNum != null && phoneNum.matches("1[3-9]\\d{9}");
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values: 15 dp at density 1.5 is 22.5, which
        // gives 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /** Whether none of this app's screens is in front. */
    public static boolean isBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named after the package is checked; any importance other than
                // IMPORTANCE_FOREGROUND, for example visible, counts as background.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // If the list is null or this process isn't in it, the app is taken to be in the
        // background.
        return true;
    }

    /** The constellation picture of a birthday (month 1 to 12). */
    public static int getStar(int month, int day) {
        return STAR_IMAGES[starIndex(month, day)];
    }

    public static String getStarName(int month, int day) {
        return STAR_NAMES[starIndex(month, day)];
    }

    private static int starIndex(int month, int day) {
        // Days before the month's boundary belong to index month - 1, and later days to index
        // month. January 15 gives index 0, and December 25 gives index 12, the repeated Capricorn.
        // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        return day < STAR_START[month - 1] ? month - 1 : month;
    }

    /** For example "2017-05-04 13:05:09"; such texts sort by time. */
    public static String getTimeByLongStr(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String longToDateStr(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String hourTominuteStr(long time) {
        // Uses the 24-hour clock, for example "13:05".
        return format("HH:mm", time);
    }

    /** The hour a time falls in, for example "2017-05-04 13". */
    public static String longToHourStr(long time) {
        return format("yyyy-MM-dd HH", time);
    }

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat is made on each call, since that class isn't thread-safe. Times
        // are shown in the device's default time zone with Locale.CHINA.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
