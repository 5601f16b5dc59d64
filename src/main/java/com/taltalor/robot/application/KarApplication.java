/*
 * Sets up the process at start: it records the singleton instance and initializes the QR library,
 * crash reporting, the chat SDK helper and the image loader. It also registers a connectivity
 * receiver and creates a KAR folder on external storage. On each connectivity broadcast the
 * receiver works out the network state. When the network is connected and a stored access token
 * has not expired, it also rebuilds the push client. The state is then passed to each registered
 * listener. Listeners are kept in a static list shared by the add and remove methods and by the
 * receiver.
 */
package com.taltalor.robot.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.bugtags.library.Bugtags;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.altemex.lib.push.CommonPushManager;
import com.altemex.lib.push.bean.PushParam;
import com.altemex.lib.push.mqtt.ParamConfig;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.taltalor.robot.util.EasemobHelper;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.Utils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class KarApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate; getInstance returns null before the application has been created.
     */
    private static KarApplication instance;
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    NetWorkBroadcastReceiver netWorkBroadcastRecever;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
        instance = this;
        // This push-library setting is made before any push client is built by initPushClient.
        ParamConfig.setIsOutNet(true);
        ZXingLibrary.initDisplayOpinion(this);

        Bugtags.start("YOUR_BUGTAGS_APP_KEY", KarApplication.this, Bugtags.BTGInvocationEventNone);
        // 初始化环信SDK
        EasemobHelper.getInstance().initEasemob(getApplicationContext());

        // 初始化图片加载器
        initImageLoader(getApplicationContext());
        // The receiver is registered on the application, so it keeps receiving broadcasts while
        // the process runs.
        netWorkBroadcastRecever = new NetWorkBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkBroadcastRecever, mFilter);

        //初始化bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //在sdcard中创建文件夹
        File file = new File(Environment.getExternalStorageDirectory() + "/KAR/");
        // Created only when absent; mkdirs also creates any missing parent folders.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void initImageLoader(Context context) {
        // Images are cached on disk under a KAR/ folder inside the app's own cache location.
        File cacheDir = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), "KAR/");
        // The loader threads run at NORM_PRIORITY - 2 (that is, 3), LIFO loads the newest request
        // first, and WeakMemoryCache lets the GC reclaim bitmaps under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    public static KarApplication getInstance() {
        return instance;
    }

    /**
     * 构建推送参数
     */
    private void initPushClient() {
        // Called only from getNetWorkState; it builds the push parameters from the stored access
        // token, the phone ID and the account id sent as "ka=" in the extras.
        PushParam param = new PushParam();
        param.setAppKey("YOUR_PUSH_APP_KEY");
        param.setAppSecret("YOUR_PUSH_APP_SECRET");
        String mToken = SharedPreferencesHelper.getAccessToken(this);
        param.setToken(mToken);
        param.setUdid(Utils.getPhoneID(this));
        param.setExtras("ka=" + SharedPreferencesHelper.getAccountId(this));
        CommonPushManager.getInstance().initPushClient(this, param);
    }
    /**
     * Static, so every reference to the application shares one list; the receiver and the remove
     * method hold its lock while using it.
     */
    static List<OnNetWorkChangeListener> netWorkStatusListeners = new ArrayList<OnNetWorkChangeListener>();

    public interface OnNetWorkChangeListener {
        /**
         * 网络状态改变时的回调方法
         *
         * @param networkState
         */
        void onNetWorkStatusChange(int networkState);
    }

    /**
     * Duplicates are not filtered, so a listener added twice is called twice per broadcast.
     */
    public void addOnNetWorkChangeListener(
            OnNetWorkChangeListener onNetWorkStatusListener) {
        if (netWorkStatusListeners == null) {
            netWorkStatusListeners = new ArrayList<OnNetWorkChangeListener>();
        }
        netWorkStatusListeners.add(onNetWorkStatusListener);
    }

    /**
     * ArrayList.remove drops only the first matching entry.
     */
    public void removeOnNetWorkChangeListener(OnNetWorkChangeListener onNetWorkChangeListener) {
        synchronized (netWorkStatusListeners) {
            if (netWorkStatusListeners != null) {
                netWorkStatusListeners.remove(onNetWorkChangeListener);
            }
        }
    }

    public class NetWorkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only CONNECTIVITY_ACTION, so this check passes for each
            // broadcast delivered here.
            boolean isConnect = intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                if (isConnect) {
                    int networkState = getNetWorkState(context);
                    synchronized (netWorkStatusListeners) {
                        // Listeners are called in the order they were added, on the receiver's
                        // thread, while the list lock is held.
                        for (int i = 0; i < netWorkStatusListeners.size(); i++) {
                            netWorkStatusListeners.get(i)
                                    .onNetWorkStatusChange(networkState);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the state lookup or from a listener ends here, and the
                // listeners after it are not called.
                Toaster.showShortToast(context,"请打开网络相关权限");
            }
        }

        /**
         * 获取当前网络状态
         *
         * @param context
         * @return 当前网络状态{@link KarApplication#NETWORK_NONE}
         * {@link KarApplication#NETWORK_MOBILE}
         * {@link KarApplication#NETWORK_WIFI}
         */
        public int getNetWorkState(Context context) {
            // A connected network that is neither mobile nor wifi also leaves the state as
            // NETWORK_NONE.
            int state = NETWORK_NONE; // 当前的网络状态
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isConnected()) {
                state = NETWORK_NONE;
            } else {
                // Failures in the token and push setup are swallowed, so the network type is still
                // worked out and returned.
                try {
                    SharedPreferences sharedPreferences = KarApplication.this
                            .getSharedPreferences(
                                    "karrobot_shared",
                                    Context.MODE_PRIVATE);
                    String mToken = SharedPreferencesHelper
                            .getAccessToken(instance);
                    // If no timestamp was ever stored the default 0 applies, and current_time <= 0
                    // is false, so no push client is built.
                    long flush_TokenTimeStamp = sharedPreferences.getLong(
                            "flushToken_timestamp", 0); // 上次刷新token时间戳
                    // The stored timestamp acts as an expiry: the push client is built only while
                    // the current time has not passed it and the token is non-empty.
                    long current_time = System.currentTimeMillis();
                    // token未过期且不为空时构建推送参数
                    if (current_time <= flush_TokenTimeStamp
                            && !TextUtils.isEmpty(mToken)) {
                        // This runs again on each qualifying connectivity broadcast, not just the
                        // first.
                        initPushClient(); // 构建推送参数
                    }
                } catch (Exception e) {
                }
                // Mobile maps to NETWORK_MOBILE (0) and wifi to NETWORK_WIFI (1).
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) // 网络类型
                {
                    state = NETWORK_MOBILE;
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = NETWORK_WIFI;
                }
            }
            return state;
        }
    }
}
