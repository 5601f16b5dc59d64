/*
 * Loads, edits and saves a device's child profile (nickname, birthday, gender) and replaces its
 * cover image. onCreate builds one DeviceUniqueInfo from the launching intent's "udid" and
 * "dAppkey" extras and requests the device info. The shared okCallBack routes each response by its
 * request tag: it fills the form, reports the save result, or records a successful cover upload.
 * The cover path runs camera or gallery, then the system crop activity writing to imageUri, then
 * saves the bitmap to a per-account file and uploads it. Back navigation returns result code 1001
 * with "edit_udid" when the cover changed or a "from" extra was given.
 */
package com.taltalor.robot.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.BindBean;
import com.taltalor.robot.model.DeviceInfoBean;
import com.taltalor.robot.model.ResponseCommonBean;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.PopupWindowUtils;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.UserInfoUtils;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.PopupWindowFromBottom;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceBBInfoActivity extends BaseActivity {
    /**
     * Request tags. okCallBack compares each response's tag against these strings to pick a
     * branch, and onDestroy cancels pending calls under each one.
     */
    private final String DEVICEINFO = "device_info";
    private final String EDITDEVICE = "edit_device";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    /**
     * Request codes for startActivityForResult. onActivityResult chains a gallery (0) or camera
     * (1) result into crop, whose own result arrives as 2.
     */
    private final int PHOTO_REQUEST_GALLERY = 0;
    private final int PHOTO_REQUEST_CAREMA = 1;
    private final int PHOTO_REQUEST_CUT = 2;
    /**
     * Fixed crop output location. initView points imageUri here, crop tells the crop activity to
     * write to it, and decodeUriAsBitmap reads it back.
     */
    private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";
    private Uri imageUri;
    /**
     * Camera capture file, set whenever a camera intent is built and deleted once a crop result
     * comes back.
     */
    private File tempFile;
    /**
     * Lets the date dialog's positive button write the birthday at most once per opening; the
     * click handler sets it back to true each time the picker is shown.
     */
    private boolean isDatePicker = true;
    TextView text_title;
    LinearLayout btn_back;
    private EditText edit_bb_nick_name;
    private EditText edit_bb_birthday;
    private EditText edit_bb_sex;

    private DeviceInfoBean.DeviceInfo deviceInfo;

    /**
     * Becomes true only after a cover upload succeeds; it makes the back paths report result 1001
     * even when no "from" extra was passed.
     */
    private boolean isUpdateCover = false;
    private PopupWindowFromBottom mAvatarPopupWindow;
    private String udid;
    /**
     * Gender value sent on save, kept apart from the label shown in edit_bb_sex; stays empty until
     * loaded from the server or picked.
     */
    String sex = "";
    PopupWindow mSexPopBottom;
    /**
     * Any non-null value makes both back paths report result 1001.
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_device_bb_info, null);
        // rl_body is looked up in the activity's current content, so super.onCreate must already
        // have set a layout containing it before this screen's layout is added.
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams paramsContent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        layout_body.addView(contentView, paramsContent);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        udid = getIntent().getStringExtra("udid");
        from = getIntent().getStringExtra("from");
        String dAppkey = getIntent().getStringExtra("dAppkey");
        // initView must run before the request goes out, because the response handler writes into
        // the EditTexts it binds.
        initView();
        // A one-element list; an empty or missing extra leaves that field unset rather than
        // sending an empty string.
        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
        if (!TextUtils.isEmpty(dAppkey))
            deviceUniqueInfo.setdAppkey(dAppkey);
        if (!TextUtils.isEmpty(udid))
            deviceUniqueInfo.setUdid(udid);
        deviceUniqueInfos.add(deviceUniqueInfo);
        getDeviceInfo(deviceUniqueInfos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under each of the three tags when the activity is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        OkHttpUtils.getInstance().cancelTag(EDITDEVICE);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
    }

    @Override
    protected void receivedMsg(String msg) {

    }

    private void initView() {
        // Every crop in this activity writes to the same file, so each new crop overwrites the
        // previous one.
        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        mAvatarPopupWindow = new PopupWindowFromBottom(this, this);
        isUpdateCover = false;

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getText(R.string.complete));
        // The right-hand text acts as the complete button and leads to updateInfo through
        // clickListener.
        text_right.setOnClickListener(clickListener);

        findViewById(R.id.rl_sex).setOnClickListener(clickListener);
        findViewById(R.id.tv_bb_sex_hint).setOnClickListener(clickListener);
        findViewById(R.id.rl_bb_birthday).setOnClickListener(clickListener);
        findViewById(R.id.tv_bb_birthday_hint).setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_cover).setOnClickListener(clickListener);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getString(R.string.bb_info));

        edit_bb_nick_name = (EditText) findViewById(R.id.edit_bb_nick_name);
        edit_bb_birthday = (EditText) findViewById(R.id.edit_bb_birthday);
        edit_bb_sex = (EditText) findViewById(R.id.edit_bb_sex);
    }

    /**
     * Copies the loaded deviceInfo into the form and does nothing if it is null.
     */
    private void updateDeviceInfo() {
        if (deviceInfo != null) {
            edit_bb_nick_name.setText(deviceInfo.getBbName());
            edit_bb_birthday.setText(deviceInfo.getBirthday());
            // Gender touches the form only when non-empty: "男" or "小王子" both display as "小王子", and
            // any other value displays as "小公主", while sex keeps the raw server value.
            if (deviceInfo.getGender() != null && !deviceInfo.getGender().equals("")) {
                sex = deviceInfo.getGender();
                if (deviceInfo.getGender().equals("男") || deviceInfo.getGender().equals("小王子"))
                    edit_bb_sex.setText("小王子");
                else
                    edit_bb_sex.setText("小公主");
            }
        }
    }

    /**
     * One listener shared by every clickable view, dispatched on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // Same result rule as onKeyDown, so the toolbar button and the back key report
                    // the same way.
                    if (isUpdateCover || from != null) {
                        Intent intent = new Intent();
                        intent.putExtra("edit_udid", udid);
                        setResult(1001, intent);
                    }
                    finish();
                    leftToRight();
                    break;
                case R.id.rl_sex:
                case R.id.tv_bb_sex_hint:
                    updateSexPopup(v);
                    hideKeyboard();
                    break;
                case R.id.rl_bb_birthday:
                case R.id.tv_bb_birthday_hint:
                    // Re-arms the one-shot guard so this opening of the dialog can write a
                    // birthday.
                    isDatePicker = true;
                    Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
                    mycalendar.setTimeInMillis(System.currentTimeMillis());
                    int yearDate = mycalendar.get(Calendar.YEAR);
                    int monthDate = mycalendar.get(Calendar.MONTH) + 1;//获取当前月份
                    int dayDate = mycalendar.get(Calendar.DAY_OF_MONTH);

                    // Example: a stored birthday "2015-6-9" splits into three parts, giving 2015,
                    // 6 and 9; any value that does not split into exactly three parts keeps
                    // today's date.
                    if (deviceInfo != null && deviceInfo.getBirthday() != null && !deviceInfo.getBirthday().equals("")) {
                        String birthStrings[] = deviceInfo.getBirthday().split("-");
                        if (birthStrings.length == 3) {
                            yearDate = Integer.parseInt(birthStrings[0]);
                            monthDate = Integer.parseInt(birthStrings[1]);
                            dayDate = Integer.parseInt(birthStrings[2]);
                        }
                    }
                    // DatePickerDialog months are zero-based, hence monthDate - 1 (June 6 becomes
                    // 5). No date-set listener is passed; the selection is read in the positive
                    // button handler instead.
                    final DatePickerDialog dpd = new DatePickerDialog(DeviceBBInfoActivity.this, null, yearDate, monthDate - 1, dayDate);
                    dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            DatePicker datePicker = dpd.getDatePicker();
                            DeviceBBInfoActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            v.clearFocus();
                            if (isDatePicker) {
                                isDatePicker = false;
                                int year = datePicker.getYear();
                                int month = datePicker.getMonth() + 1;
                                int day = datePicker.getDayOfMonth();
                                // Written without zero padding, e.g. 9 June 2015 gives "2015-6-9",
                                // the same shape the split above parses. Only the text field
                                // changes here; deviceInfo keeps the old birthday.
                                String birthday_str = year + "-" + month + "-" + day;
                                edit_bb_birthday.setText(birthday_str);
                            }
                        }
                    });
                    DatePicker datePicker = dpd.getDatePicker();
                    // Caps the picker at the current moment, so future dates cannot be chosen.
                    datePicker.setMaxDate(System.currentTimeMillis());
                    dpd.show();
                    hideKeyboard();
                    break;
                case R.id.rl_modify_cover:
                    updateAvatar();
                    hideKeyboard();
                    break;
                case R.id.text_right:
                    updateInfo(udid);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean s;
        // Handles the back key itself: it sets the result as the toolbar button does, finishes,
        // and plays the left-to-right transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isUpdateCover || from != null) {
                Intent intent = new Intent();
                intent.putExtra("edit_udid", udid);
                setResult(1001, intent);
            }
            finish();
            s = false;
            leftToRight();
        } else {
            s = super.onKeyDown(keyCode, event);
        }
        return s;
    }

    @Override
    public void onBackPressed() {
        // Runs only for back presses that onKeyDown does not consume first.
        super.onBackPressed();
        leftToRight();
    }

    private void getDeviceInfo(List<DeviceUniqueInfo> deviceUniqueInfos) {
        // The response comes back through okCallBack under the DEVICEINFO tag.
        HttpUtils.getDeviceInfoNew(this, DEVICEINFO, deviceUniqueInfos, okCallBack);
    }

    /**
     * Only the nickname is required. Gender and birthday are sent as they stand, so an untouched
     * gender sends the loaded value or an empty string.
     */
    private void updateInfo(final String udid) {
        if (TextUtils.isEmpty(edit_bb_nick_name.getText().toString().trim())) {
            Toaster.showShortToast(DeviceBBInfoActivity.this, "宝贝称呼不能为空");
        } else {
            // Shows a progress dialog before the request. Failure or error dismisses it in
            // okCallBack, and on success the Runnable given to showResult dismisses it.
            PopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), this);
            ArrayMap<String, String> requestStrs = new ArrayMap<>();
            requestStrs.put("udid", udid);
            requestStrs.put("bbName", edit_bb_nick_name.getText().toString());
            requestStrs.put("gender", sex);
            requestStrs.put("birth", edit_bb_birthday.getText().toString());
            HttpUtils.updateDeviceInfo(requestStrs, this, EDITDEVICE, okCallBack);
        }
    }

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {
        }

        // A network error only dismisses the progress dialog and shows no message.
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            PopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Routes by tag. Any tag other than the three known ones just dismisses the dialog.
            if (tag.toString().equals(DEVICEINFO)) {
                PopupWindowUtils.getInstance().dismissDialog();
                DeviceInfoBean deviceInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceInfoBean.class);
                if (deviceInfoBean != null && deviceInfoBean.getDevInfoList() != null && deviceInfoBean.getDevInfoList().size() > 0) {
                    // Only the first entry is used, since the request asked for a single device.
                    deviceInfo = deviceInfoBean.getDevInfoList().get(0);
                    updateDeviceInfo();
                } else {
                    Toaster.showShortToast(DeviceBBInfoActivity.this, "获取设备详细信息失败");
                }
            } else if (tag.toString().equals(EDITDEVICE)) {
                BindBean bindBean = JsonParseUtil.json2Object(response.toString(), BindBean.class);
                // err 0 means success: any showing toast is cancelled and the success popup is
                // shown; its Runnable then closes the screen with result 1001.
                if (bindBean != null && bindBean.getErr() == 0) {
                    Toaster.cancelToast();
                    showResult(getString(R.string.edit_success), true);
                } else {
                    PopupWindowUtils.getInstance().dismissDialog();
                    Toaster.showShortToast(DeviceBBInfoActivity.this, "更新设备信息失败");
                }
            } else if (tag.toString().equals(UPDATEUSERAVATAR)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                // errorCode 0 marks the cover as updated, which changes what the back paths
                // return.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    isUpdateCover = true;
                    Toaster.showShortToast(DeviceBBInfoActivity.this, "设备封面成功");
                } else {
                    Toaster.showShortToast(DeviceBBInfoActivity.this, "设备封面失败");
                }
            } else {
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * The Runnable handed to PopupWindowUtils.showResult dismisses the progress dialog and, when
     * isSkip is true, returns 1001 with udid and closes the screen.
     */
    private void showResult(String result, final boolean isSkip) {
        PopupWindowUtils.getInstance().showResult(result, new Runnable() {
            @Override
            public void run() {
                PopupWindowUtils.getInstance().dismissDialog();
                if (isSkip) {
                    Intent intent = new Intent();
                    intent.putExtra("edit_udid", udid);
                    setResult(1001, intent);
                    finish();
                    leftToRight();
                }
            }
        });
    }


    /**
     * Builds a new full-screen popup on each call. A touch on the root view outside the option
     * rows dismisses it with no change.
     */
    private void updateSexPopup(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.userinfo_update_sex, null);
        TextView tvMan = (TextView) view.findViewById(R.id.tvMan);
        tvMan.setText("小王子");
        TextView tvWoman = (TextView) view.findViewById(R.id.tvWoman);
        tvWoman.setText("小公主");
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        mSexPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSexPopBottom.dismiss();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mSexPopBottom.dismiss();
                return true;
            }
        });
        // Each choice sets both the displayed label and the value sent on save ("男" or "女").
        tvMan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit_bb_sex.setText("小王子");
                sex = "男";
                mSexPopBottom.dismiss();
            }
        });
        tvWoman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit_bb_sex.setText("小公主");
                sex = "女";
                mSexPopBottom.dismiss();
            }
        });
        mSexPopBottom.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mSexPopBottom.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mSexPopBottom.setTouchable(true);
        mSexPopBottom.setFocusable(true);
        mSexPopBottom.setOutsideTouchable(true);
        // A fully transparent background, together with outside-touchable, lets touches outside
        // the popup dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mSexPopBottom.setBackgroundDrawable(dw);
        mSexPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        mSexPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Rebinds both option rows each time the popup opens: textView1 starts the camera and
     * textView2 starts the gallery.
     */
    private void updateAvatar() {
        mAvatarPopupWindow.textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                // Without the permission, a toast is shown and permission request code 1 is used;
                // onRequestPermissionsResult then relaunches the camera if it is granted.
                if (!Utils.selfPermissionGranted(DeviceBBInfoActivity.this, Manifest.permission.CAMERA)) {
                    Toaster.showShortToast(DeviceBBInfoActivity.this, "请打开相机权限");
                    ActivityCompat.requestPermissions(DeviceBBInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 判断存储卡是否可以用，可用进行存储
                    if (hasSDcard()) {
                        // A timestamped name under /KAR/ gives each capture a new file; the parent
                        // folders are created first, and EXTRA_OUTPUT asks the camera to write the
                        // full image there. Without mounted storage no output file is set.
                        tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                        tempFile.getParentFile().mkdirs();
                        Uri uri = Uri.fromFile(tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                }
            }
        });

        mAvatarPopupWindow.textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                // A grant from this request is not followed up: onRequestPermissionsResult
                // relaunches only for CAMERA, so the user must tap the gallery option again.
                if (!Utils.selfPermissionGranted(DeviceBBInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toaster.showShortToast(DeviceBBInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(DeviceBBInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            }
        });

        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.rl_modify_cover), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both permissions share request code 1. Only a granted CAMERA in the first slot repeats
        // the camera launch steps from updateAvatar.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (hasSDcard()) {
                    tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                    tempFile.getParentFile().mkdirs();
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
            }
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Chain example: a gallery pick returns code 0 with the image URI in data, which goes to
        // crop; crop returns code 2, which triggers save and upload.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            if (hasSDcard()) {
                // Falls back to a fixed "tmp.jpg" name when tempFile is null at this point.
                if (tempFile == null) {
                    tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", "tmp.jpg");
                }
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(DeviceBBInfoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
            // The crop result is read from imageUri, not from data, because crop asks for no
            // returned data. It is saved to the per-account cover file and uploaded from that same
            // path, which must match the path built in SavePicToNative.
            if (data != null) {
                if (imageUri == null) {
                    return;
                }
                Bitmap bitmap = decodeUriAsBitmap(imageUri);
                SavePicToNative(bitmap);
                String path = Environment.getExternalStorageDirectory() + "/KAR/" + "coverIcon" + UserInfoUtils.getUserInfo(this).getKarAccount() + "/" + "cover.jpg";
                uploadFile(path);
            }
            // The capture file is deleted after every successful crop result. Any exception,
            // including tempFile being null after a gallery pick, is caught and printed.
            try {
                tempFile.delete();
                tempFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The superclass still sees every result, including the three handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null when the URI cannot be opened; BitmapFactory.decodeStream also returns null for
     * data it cannot decode.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Compresses the bitmap to PNG bytes in memory, then writes them to cover.jpg in the
     * per-account coverIcon folder under /KAR/, creating the folder and file as needed.
     * FileOutputStream truncates the file, so each save replaces the last one.
     */
    private void SavePicToNative(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();

            File file_localPath = new File(Environment.getExternalStorageDirectory() + "/KAR/" + "coverIcon" + UserInfoUtils.getUserInfo(this).getKarAccount() + "/");
            if (!file_localPath.exists()) {
                file_localPath.mkdirs();
            }
            File localFileDir = new File(Environment.getExternalStorageDirectory() + "/KAR/" + "coverIcon" + UserInfoUtils.getUserInfo(this).getKarAccount() + "/", "cover" + ".jpg");
            if (!localFileDir.exists())
                localFileDir.createNewFile();
            fos = new FileOutputStream(localFileDir);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);

        } catch (Exception e) {
            // Any failure, including a null bitmap, is printed and leaves the file as it was; the
            // upload still runs afterward.
            e.printStackTrace();
        } finally {
            // Each stream is closed on its own so one failing close does not skip the others.
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only for MEDIA_MOUNTED; read-only or absent storage counts as unavailable.
     */
    private boolean hasSDcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts the system crop activity with a 3.45:3.75 aspect, the same ratio as the 345x375
     * output. return-data false plus EXTRA_OUTPUT makes it write to imageUri instead of returning
     * a bitmap in the intent.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3.45);
        intent.putExtra("aspectY", 3.75);
        intent.putExtra("outputX", 345);
        intent.putExtra("outputY", 375);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private void uploadFile(String localFileStr) {
        // Uploads the saved cover for this udid under the UPDATEUSERAVATAR tag; the outcome is
        // handled in okCallBack's third branch.
        HttpUtils.uploadDeviceCover(udid, localFileStr, this, UPDATEUSERAVATAR, okCallBack);
    }

}
