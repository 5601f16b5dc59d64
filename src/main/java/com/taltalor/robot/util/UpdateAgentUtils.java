/*
 * Checks for a newer build through an OTA manager, asks the user whether to download it, shows
 * download progress and opens the package installer for a verified file. update must be called
 * first: it stores the context, builds a main-looper handler and the version request, registers
 * the listener and starts the check. onResult fills mTaskInfo and posts the prompt dialog, whose
 * button starts the download and registers a network listener. Progress events drive the progress
 * dialog, a network drop replaces it with a retry popup, and the end or already-downloaded events
 * call installed, which checks size and signature before launching the installer.
 */
package com.taltalor.robot.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altemex.uniotaserver.client.DownLoadTaskInfo;
import com.altemex.uniotaserver.client.UniOTAError;
import com.altemex.uniotaserver.client.UniOTAEvent;
import com.altemex.uniotaserver.client.UniOTAManager;
import com.altemex.uniotaserver.client.UniOTAManagerListener;
import com.altemex.uniotaserver.client.UniOTAResult;
import com.altemex.uniotaserver.client.VersionInfo;
import com.taltalor.robot.R;
import com.taltalor.robot.application.KarApplication;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAgentUtils {

    String TAG = "UpdateAgentUtils";
    private Context mContext;
    /**
     * Rebuilt on every update call by initUpdateListener.
     */
    private UniOTAManager mManager;
    private VersionInfo mVersionInfo;
    /**
     * Set only when a check reports an update and cleared otherwise; the download buttons do
     * nothing while it is null.
     */
    private DownLoadTaskInfo mTaskInfo;
    Dialog dialog;
    private Handler handler;

    /**
     * Rebuilt by downloadProgressDialog and updated through the handler's DOWNLOAD_PROGRESS case.
     */
    ProgressDialog mypDialog;

    /**
     * Message codes; the handler's switch acts only on DOWNLOAD_PROGRESS.
     */
    private final int NOT_UPDATE = 1, HAS_UPDATE = 2, DOWNLOAD_PROGRESS = 3;

    /**
     * Lazily created shared instance; because the constructor is public, separate instances can
     * also be made.
     */
    private static UpdateAgentUtils updateAgent = null;
    /**
     * Retry popup shown after the network drops during a download.
     */
    PopupWindow wifi_dialog;

    public UpdateAgentUtils() {
    }

    public static synchronized UpdateAgentUtils getInstance() {
        if (updateAgent == null) {
            updateAgent = new UpdateAgentUtils();
        }
        return updateAgent;
    }

    public void update(final Context context) {

        // Kept for every later dialog and popup. It must be an Activity, because the retry popup
        // is anchored to its window.
        mContext = context;

        // Bound to the context's main looper, so runnables posted from OTA callbacks run on the UI
        // thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {
                    case DOWNLOAD_PROGRESS: {
                        int progress = msg.arg1;
                        // Saved so a retry after a network drop restarts the bar at the last
                        // reported value.
                        down_progress = progress;
                        int max = msg.arg2;
                        if (mypDialog != null) {
                            // Reaching max closes the dialog. For example, arg1 5000 with arg2
                            // 5000 dismisses it, while 2500 of 5000 shows the bar half full.
                            if (progress >= max) {
                                mypDialog.dismiss();
                            } else {
                                mypDialog.setMax(max);
                                mypDialog.setProgress(progress);
                            }
                        }

                        break;
                    }
                }
            }
        };

        mVersionInfo = new VersionInfo();
        mVersionInfo.setAppkey("YOUR_APP_KEY");
        mVersionInfo.setVersionInfo(Utils.getVersion(context) + "");
        // The server base can be overridden with the "kar.ota" system property; the check path is
        // appended to it.
        mVersionInfo.setVersionCheckUrl(System.getProperty("kar.ota", "http://otav2.hivoice.cn:80") + "/rest/v1/data/check_update");

        initUpdateListener();
        if (mManager != null) {
            mManager.checkVersion(mVersionInfo);
        }
    }

    private void updateDialog(boolean is_has_update, String messages) {
        // An earlier prompt that is still showing is dismissed, so only one is visible; errors
        // from dismissing are ignored.
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
            }
        }
        dialog = new Dialog(mContext, R.style.dialog);
        View view = View.inflate(mContext, R.layout.dialog_update_app, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        final Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView dialog_promote1 = (TextView) view
                .findViewById(R.id.dialog_promote1);
        TextView dialog_promote2 = (TextView) view
                .findViewById(R.id.dialog_promote2);
        // Default labels. The update branch relabels ok, and the click handler compares that label
        // to decide whether to download.
        ok.setText("确定");
        cancel.setText("取消");
        if (is_has_update) {
            dialog_promote1.setText("有新的更新版本，确定更新吗？");
            ok.setText("更新");
            dialog_promote2.setVisibility(View.VISIBLE);
            dialog_promote2.setText(messages);
        } else {
            dialog_promote1.setText("没有新的更新版本?");
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the update label starts a download; in the no-update case the button just
                // closes the dialog.
                if (ok.getText().toString().equals("更新")) {
                    if (mManager != null && mTaskInfo != null) {
                        // Registered before the download starts, so a drop during it opens the
                        // retry popup. It is removed on stop, on cancel and in installed.
                        KarApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
                        // Reset so each new download starts its bar at zero.
                        down_progress = 0;
                        downloadProgressDialog(0, (int) mTaskInfo.getFileSize());
                        mManager.startDownloadTask(mTaskInfo);
                    }
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a full-screen popup whose button resumes the download only once the network is
     * available again; otherwise it shows a short toast.
     */
    private void showWIFIUnableDialog() {
        if (wifi_dialog != null) {
            if (wifi_dialog.isShowing()) {
                wifi_dialog.dismiss();
                wifi_dialog = null;
            }
        }
        final View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_wifi_unable, null);
        wifi_dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(mContext.getResources().getText(R.string.sure));
        btn_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isNetworkAvailable(mContext)) {
                    wifi_dialog.dismiss();
                    if (mManager != null && mTaskInfo != null) {
                        // Resumes the bar at down_progress, the last value reported before the
                        // drop.
                        downloadProgressDialog(down_progress, (int) (mTaskInfo.getFileSize()));
                        mManager.startDownloadTask(mTaskInfo);
                    }
                } else {
                    Toaster.showShortToast(mContext,
                            R.string.network_unable);
                }
            }
        });

        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setVisibility(View.GONE);

        // Consumes every touch on the popup, so views beneath it cannot be reached.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        wifi_dialog.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        wifi_dialog.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        wifi_dialog.setTouchable(true);
        wifi_dialog.setFocusable(true);
        wifi_dialog.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0x0000);
        wifi_dialog.setBackgroundDrawable(dw);

        wifi_dialog.showAtLocation(((Activity) mContext).getWindow()
                        .getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Last progress value seen by the handler; reset to 0 when a download is started from the
     * prompt.
     */
    int down_progress = 0;

    private void downloadProgressDialog(int progress, int max) {
        // Closes the retry popup and any earlier progress dialog before creating a new one, so
        // only one of them is on screen.
        if (wifi_dialog != null && wifi_dialog.isShowing()) {
            wifi_dialog.dismiss();
            wifi_dialog = null;
        }
        if (mypDialog != null && mypDialog.isShowing()) {
            mypDialog.dismiss();
            mypDialog = null;
        }
        mypDialog = new ProgressDialog(mContext);
        // 设置进度条风格，风格为水平进度条
        mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // 设置ProgressDialog 标题
        mypDialog.setTitle("下载");
        // 设置ProgressDialog 提示信息
        mypDialog.setMessage("正在下载");
        // 设置ProgressDialog 标题图标
        mypDialog.setIcon(R.drawable.icon_add);
        // 设置ProgressDialog 进度条进度
        mypDialog.setProgress(progress);
        // 设置ProgressDialog 进度条最大值
        mypDialog.setMax(max);
        mypDialog.setButton(DialogInterface.BUTTON_POSITIVE, "停止",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // 停止下载并关闭对话框
                        KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
                        // Unregisters the network listener first, then stops the task, then closes
                        // the dialog.
                        mManager.stopDownloadTask(mTaskInfo);
                        if (mypDialog != null) {
                            mypDialog.dismiss();
                        }
                    }
                });
        // 设置ProgressDialog 是否可以按退回按键取消
        mypDialog.setIndeterminate(false);
        // The back key cancels the dialog; the cancel listener below only removes the network
        // listener and does not stop the download.
        mypDialog.setCancelable(true);
        mypDialog.setCanceledOnTouchOutside(false);

        mypDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);

            }
        });

        // 让ProgressDialog显示
        mypDialog.show();
    }


    /**
     * Only status -1 is acted on: the progress dialog is closed and the retry popup shown. Other
     * statuses are only logged.
     */
    KarApplication.OnNetWorkChangeListener onNetWorkChangeListener = new KarApplication.OnNetWorkChangeListener() {
        public void onNetWorkStatusChange(int status) {
            Log.i(TAG, "OnNetWorkChangeListener:status:" + status);
            if (status == -1) {//断开
                if (mypDialog != null) {
                    if (mypDialog.isShowing()) {
                        mypDialog.dismiss();
                        mypDialog = null;
                    }
                }
                showWIFIUnableDialog();
            }
        }
    };

    private void initUpdateListener() {
        // Creates a fresh manager on each call. Its listener turns progress events into handler
        // messages, completion events into installed calls, and version results into the prompt
        // dialog.
        mManager = new UniOTAManager();
        mManager.setListener(new UniOTAManagerListener() {
            @Override  //event:下载进度等消息
            public void onEvent(UniOTAEvent.Event type, UniOTAEvent event) {
                Log.e(TAG + "1", "Event type = " + event.toJsonString());
                if (type == UniOTAEvent.Event.DOWNLOAD_PROGRESS) {
                    // Progress is carried as downloaded and total size, each cast to int, and
                    // handleMessage is called directly rather than sent through the message queue.
                    Message message = handler.obtainMessage();
                    message.what = DOWNLOAD_PROGRESS;
                    message.arg1 = (int) event.getDownloadFileSize();
                    message.arg2 = (int) event.getFileSize();
                    handler.handleMessage(message);
                } else if (type == UniOTAEvent.Event.ALREADY_DOWNLOAD) {
                    // An already downloaded file and a finished download both lead to the same
                    // install check.
                    installed();
                } else if (type == UniOTAEvent.Event.END_DOWNLOAD) {
                    installed();
                }
            }

            @Override
            public void onError(UniOTAError error) {
                // Errors are only logged; any open dialogs stay as they are.
                Log.e(TAG + "2", error.toJsonString());
            }

            @Override
            public void onResult(UniOTAResult result) {

                if (result.getVersionInfoResult() != null) {
                    try {
                        JSONObject jsonBuilder = new JSONObject(result
                                .getVersionInfoResult().toJsonString());
                        // returncode 1 means an update is available, and any other code takes the
                        // no-update branch. A missing field throws JSONException, which is caught
                        // below, so no dialog appears.
                        if (jsonBuilder.getInt("returncode") == 1) {
                            String url = jsonBuilder.getString("downloadurl");
                            int size = jsonBuilder.getInt("filesize");
                            String md5 = jsonBuilder.getString("md5");
                            final String releaseNote = jsonBuilder
                                    .getString("releasenote");
                            String version = jsonBuilder.getString("version");

                            mTaskInfo = new DownLoadTaskInfo();
                            mTaskInfo.setFileDownloadUrl(url);
                            // The file is saved under the app's external files directory as the
                            // version plus "-KAR.apk"; installed rebuilds the same path to find
                            // it.
                            mTaskInfo.setSaveFilePath(mContext.getExternalFilesDir(null).getAbsolutePath());
                            mTaskInfo.setSavefileName(version + "-KAR.apk");
                            mTaskInfo.setFileSize(size);
                            mTaskInfo.setMd5(md5);
                            Log.i(TAG, "size:" + size);
                            // Posted to the main-looper handler so the dialog is built on the UI
                            // thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTaskInfo != null) {
                                        updateDialog(true, releaseNote);
                                    }
                                }
                            });
                        } else {
                            // No update: mTaskInfo is cleared, so the dialog's button downloads nothing.
                            mTaskInfo = null;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateDialog(false, "");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(TAG + "3", result.getVersionInfoResult().toJsonString());
                }
                if (result.getTaskInfoResult() != null) {
                    Log.e(TAG + "4", result.getTaskInfoResult().toJsonString());
                }
            }
        });
    }

    private void installed() {
        // The network listener is removed on every path. The installer starts only when the file
        // exists, its length equals the expected size and its signature matches the installed app;
        // otherwise nothing happens.
        KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
        if (mTaskInfo != null) {
            String filePath = mContext.getExternalFilesDir(null).getAbsolutePath()
                    + File.separator + mTaskInfo.getSavefileName();
            File file = new File(filePath);
            if (file.exists() && file.length() == mTaskInfo.getFileSize()
                    && isSignedAsInstalledApp(filePath)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filePath),
                        "application/vnd.android.package-archive");
                // NEW_TASK is set because the context is not guaranteed to be an Activity at this
                // point.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Returns true only if the archive parses, carries signatures, declares this app's package
     * name and has a signature array equal to the installed one; Arrays.equals also requires the
     * same count and order.
     */
    private boolean isSignedAsInstalledApp(String apkPath) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If the installed package cannot be found, the file is treated as not matching.
            return false;
        }
    }
}
