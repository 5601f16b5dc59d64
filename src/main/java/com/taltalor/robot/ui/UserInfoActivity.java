/*
 * Lets the signed-in user view and edit their profile: nickname, gender, birthday and avatar. On
 * creation it shows the cached UserInfo from UserInfoUtils, then asks the server for fresh data
 * through HttpUtils. All three requests share okCallBack, which tells the replies apart by their
 * tag string. Saving the text fields posts an update and then re-fetches. Changing the avatar runs
 * the camera or the gallery, then a crop activity, writes the cropped picture to a per-account
 * file and uploads it. The isUpdated field records which action started the latest re-fetch, so
 * its reply can either close the screen or keep text edits that have not been saved.
 */
package com.taltalor.robot.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.ResponseCommonBean;
import com.taltalor.robot.model.UserInfo;
import com.taltalor.robot.model.UserInfoBean;
import com.taltalor.robot.util.ImageLoaderUtils;
import com.taltalor.robot.util.JsonParseUtil;
import com.taltalor.robot.util.Toaster;
import com.taltalor.robot.util.UserInfoUtils;
import com.taltalor.robot.util.Utils;
import com.taltalor.robot.view.CircleImageView;
import com.taltalor.robot.view.PopupWindowFromBottom;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * description: 个人信息界面
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Log tag, used only by the log line in the save branch.
     */
    String TAG = "UserInfoActivity";

    private LinearLayout btn_back;
    private TextView text_title;
    private EditText edit_nick_name, edit_address;
    private TextView edit_sex, edit_birthday;

    private Button btn_save;

    /**
     * Gender chooser, built fresh each time rl_sex is tapped; this field lets its anonymous
     * listeners dismiss it.
     */
    PopupWindow mSexPopBottom;

    /**
     * Camera output file named with the capture time under /KAR/. It is set before the camera
     * starts and read when the photo returns, then deleted and reset to null after cropping.
     */
    private File tempFile;
    /**
     * Fixed output target for the crop step. The cropped image is read back from here, not from
     * the result Intent.
     */
    private Uri imageUri;
    private CircleImageView img_user_avatar;

    private PopupWindowFromBottom mAvatarPopupWindow;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private final int PHOTO_REQUEST_GALLERY = 0;// 来自相册
    private final int PHOTO_REQUEST_CAREMA = 1;// 来自相机
    private final int PHOTO_REQUEST_CUT = 2; // 结果
    /**
     * Evaluated once when the class loads; every crop writes over this same file.
     */
    private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";

    /**
     * Each request carries one of these tags. okCallBack uses the tag to choose how to parse a
     * reply, and onDestroy cancels requests by tag.
     */
    private final String GETUSERINFO = "get_user_info";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    private final String UPDATEUSERINFO = "update_user_info";
    /**
     * Set true each time the date dialog opens and cleared by its first 完成 click, so one dialog's
     * positive handler changes the birthday text at most once.
     */
    private boolean isDatePicker = true;
    /**
     * 0 is a plain load. 1 is a re-fetch after a successful info update, and its reply closes the
     * screen. 2 is a re-fetch after an avatar upload, and updateView then leaves the text fields
     * alone. Only onCreate resets it to 0.
     */
    private int isUpdated = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's own layout fills rl_body, a container from the base layout. The base title
        // bar's back button is shown and its right-hand area is hidden.
        View contentView = getLayoutInflater().inflate(R.layout.activity_user_info, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        initLayout();
        mAvatarPopupWindow = new PopupWindowFromBottom(this, this);
        // Cached info is shown at once only when it carries an account; the server fetch below
        // then overwrites it.
        if (UserInfoUtils.getUserInfo(UserInfoActivity.this) != null && UserInfoUtils.getUserInfo(UserInfoActivity.this).getKarAccount() != null)
            updateView(UserInfoUtils.getUserInfo(this));
        isUpdated = 0;
        // The reply reaches okCallBack under GETUSERINFO; with isUpdated at 0 it only refreshes
        // the views.
        getUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still pending under each of the three tags when the screen is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERINFO);
    }

    private void initLayout() {
        // Set before any view lookup, because crop() passes this Uri as its output and
        // onActivityResult decodes the cropped picture from it.
        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getString(R.string.userinfo));
        img_user_avatar = (CircleImageView) findViewById(R.id.img_user_avatar);
        edit_nick_name = (EditText) findViewById(R.id.edit_nick_name);
        edit_address = (EditText) findViewById(R.id.edit_address);
        edit_sex = (TextView) findViewById(R.id.edit_sex);
        edit_birthday = (TextView) findViewById(R.id.edit_birthday);
        btn_save = (Button) findViewById(R.id.btn_save);

        btn_save.setOnClickListener(this);
        findViewById(R.id.rl_head).setOnClickListener(this);
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.father).setOnClickListener(this);
        findViewById(R.id.iconHead).setOnClickListener(this);
    }

    /**
     * 刷新用户信息显示
     */
    private void updateView(UserInfo userInfo) {
        // Mode 2 means this refresh follows an avatar upload. Nickname, gender and birthday values
        // the user edited but did not save are kept, and only the avatar reloads.
        if (isUpdated != 2) {
            edit_nick_name.setText(userInfo.getNickName() == null ? "" : userInfo.getNickName());
            // A null gender shows the placeholder in hint color. The save branch of onClick
            // compares against this exact text, so the two strings must change together.
            if (userInfo.getGender() == null) {
                edit_sex.setText("请选择性别");
                edit_sex.setTextColor(getResources().getColor(R.color.color_hint));
            } else {
                edit_sex.setText(userInfo.getGender());
                edit_sex.setTextColor(getResources().getColor(R.color.color_yellow));
            }
            if (userInfo.getBirthday() == null) {
                edit_birthday.setText("请设置生日");
                edit_birthday.setTextColor(getResources().getColor(R.color.color_hint));
            } else {
                edit_birthday.setText(userInfo.getBirthday());
                edit_birthday.setTextColor(getResources().getColor(R.color.color_yellow));
            }
        }
        // Runs in every mode; icon_avatar1 is the fallback image handed to the loader.
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(userInfo.getAvatarURL(), img_user_avatar, R.drawable.icon_avatar1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.btn_save:
                // The nickname is checked first; a match in isEmoji stops the save with a toast
                // and sends nothing.
                String name = edit_nick_name.getText().toString();
                if (isEmoji(name)) {
                    Toaster.showShortToast(this, "昵称暂不支持特殊符号，建议您用中文作为昵称");
                    return;
                }
                String sex = edit_sex.getText().toString();
                if (sex.equals("请选择性别")) sex = "";
                String birthday = edit_birthday.getText().toString();
                if (birthday.equals("请设置生日")) birthday = "";
                // The sex and birthday fields hold either a choice or a placeholder such as
                // "请选择性别". Placeholders are turned into empty strings above and are not sent.
                if (name.trim().length() <= 0 && sex.trim().length() <= 0 && birthday.trim().length() <= 0) {
                    // When all three values are blank, for example an empty nickname with both
                    // placeholders still showing, nothing is sent: the screen reports success and
                    // closes.
                    Toaster.showShortToast(this, "修改用户信息成功");
                    finish();
                    return;
                }
                // Gender and birthday are sent only when chosen, but nickName is always sent, even
                // when empty. For name "Li", sex "男" and no birthday, the map holds gender=男 and
                // nickName=Li.
                ArrayMap<String, String> requestStrs = new ArrayMap<>();
                if (sex.length() > 0) requestStrs.put("gender", sex);
                if (birthday.length() > 0) requestStrs.put("birthday", birthday);
                requestStrs.put("nickName", name);
                // The reply comes back to okCallBack under UPDATEUSERINFO.
                updateUsreInfo(requestStrs);
                Log.i(TAG, "btn_save:name:" + name + "----sex:" + sex + "---birthday：" + birthday);
                break;
            case R.id.img_edit_nickname:
                // Enables focus on the nickname field and moves focus into it so the user can
                // type.
                edit_nick_name.setFocusable(true);
                edit_nick_name.setFocusableInTouchMode(true);
                edit_nick_name.requestFocus();
                edit_nick_name.findFocus();
                break;
            case R.id.img_edit_address:
                edit_address.setFocusable(true);
                edit_address.setFocusableInTouchMode(true);
                edit_address.requestFocus();
                edit_address.findFocus();
                break;
            case R.id.rl_sex:
                updateSexPopup(v);
                hideKeyboard();
                break;
            case R.id.rl_birthday:
                // Re-arms the one-shot flag for this new dialog.
                isDatePicker = true;
                Calendar mycalendar = Calendar.getInstance(Locale.CHINA); // 获取当前日期
                mycalendar.setTimeInMillis(System.currentTimeMillis());
                int yearDate = mycalendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so one is added here and taken back when the
                // dialog is built.
                int monthDate = mycalendar.get(Calendar.MONTH) + 1;
                int dayDate = mycalendar.get(Calendar.DATE);
                UserInfo userInfos = UserInfoUtils.getUserInfo(this);
                if (userInfos != null && userInfos.getBirthday() != null && !userInfos.getBirthday().equals("")) {
                    // A cached birthday such as "1990-5-7" seeds the picker with 1990, 5 and 7.
                    // Any other number of parts keeps today's date. The cached value is read, not
                    // the text field, so a pick that has not been saved is not reused.
                    String[] birthStrings = userInfos.getBirthday().split("-");
                    if (birthStrings.length == 3) {
                        yearDate = Integer.parseInt(birthStrings[0]);
                        monthDate = Integer.parseInt(birthStrings[1]);
                        dayDate = Integer.parseInt(birthStrings[2]);
                    }
                }
                // No date-set listener is passed; the custom positive button below reads the
                // picker itself. A stored month of 5 becomes 4 here.
                final DatePickerDialog dpd = new DatePickerDialog(this, null, yearDate, monthDate - 1,
                        dayDate);
                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = dpd.getDatePicker();
                        // Keeps the soft keyboard hidden after the dialog closes and clears focus
                        // from the tapped row.
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        v.clearFocus();
                        if (isDatePicker) {
                            isDatePicker = false;
                            int year = datePicker.getYear();
                            int month = datePicker.getMonth() + 1;
                            int day = datePicker.getDayOfMonth();
                            // Month and day are not zero-padded, so 9 March 2001 becomes
                            // "2001-3-9". Black text marks a fresh choice that has not been saved.
                            String birthday_str = year + "-" + month + "-" + day;
                            edit_birthday.setTextColor(getResources().getColor(R.color.color_black));
                            edit_birthday.setText(birthday_str);
                        }
                    }
                });
                DatePicker datePicker = dpd.getDatePicker();
                // Stops the user from picking a date later than now.
                datePicker.setMaxDate(System.currentTimeMillis());
                dpd.show();
                hideKeyboard();
                break;
            case R.id.father:
                hideKeyboard();
                break;
            case R.id.iconHead:
            case R.id.rl_head:// 更新头像
                updateAvatar();
                hideKeyboard();
                break;
        }
    }

    /**
     * 判断字符串是否包含emoji等特殊符号
     */
    public boolean isEmoji(String string) {
        /**
         * 过滤emoji 或者 其他非文字类型的字符
         */
        Pattern p = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        // Each surrogate pair in the pattern is read as one code point, so the ranges cover
        // U+1F000–U+1F3FF, U+1F400–U+1F7FF and U+2600–U+27FF. find() succeeds on the first such
        // character anywhere, so "Tom☀" is rejected while "小明" passes.
        Matcher m = p.matcher(string);
        return m.find();
    }

    @Override
    protected void receivedMsg(String message) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Calls leftToRight after the default back handling, as the back button in onClick does.
        leftToRight();
    }

    /**
     * 修改性别弹窗
     */
    private void updateSexPopup(View v) {
        // 一个自定义的布局，作为显示的内容
        View view = LayoutInflater.from(this).inflate(R.layout.userinfo_update_sex, null);
        TextView tvMan = (TextView) view.findViewById(R.id.tvMan);
        TextView tvWoman = (TextView) view.findViewById(R.id.tvWoman);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);

        // The popup wraps the content view inflated just above, so each tap gets its own instance.
        mSexPopBottom = new PopupWindow(view);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSexPopBottom.dismiss();
            }
        });
        // The popup fills the screen, so a touch on its content that no child button consumes
        // dismisses it.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mSexPopBottom.dismiss();
                return true;
            }
        });
        tvMan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Black marks a picked value that has not been saved, as with the birthday.
                edit_sex.setTextColor(getResources().getColor(R.color.color_black));
                edit_sex.setText("男");
                mSexPopBottom.dismiss();
            }
        });
        tvWoman.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edit_sex.setTextColor(getResources().getColor(R.color.color_black));
                edit_sex.setText("女");
                mSexPopBottom.dismiss();
            }
        });
        mSexPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mSexPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mSexPopBottom.setTouchable(true);
        mSexPopBottom.setFocusable(true);
        mSexPopBottom.setOutsideTouchable(true);
        // A color of 0 gives a fully transparent background. Setting a background, together with
        // the outside-touchable and focusable flags, lets outside touches and the back key dismiss
        // the popup.
        ColorDrawable dw = new ColorDrawable(0);
        mSexPopBottom.setBackgroundDrawable(dw);
        mSexPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // Anchored to the tapped row's window, at the bottom center.
        mSexPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 头像更新
     */
    private void updateAvatar() {
        // Listeners are reattached to the shared popup on every call, replacing the previous ones;
        // textView1 starts the camera flow.
        mAvatarPopupWindow.textView1.setOnClickListener(new OnClickListener() {// 拍照
            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                // Only the camera permission is checked here. When it is missing, it is requested,
                // and onRequestPermissionsResult starts the camera if it is granted.
                boolean cameraGranted = Utils.selfPermissionGranted(UserInfoActivity.this, android.Manifest.permission.CAMERA);
                if (!cameraGranted) {
                    Toaster.showShortToast(UserInfoActivity.this, "请打开相机权限");
                    ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    // Storage permissions go out under the same code 1; a result whose first entry
                    // is not CAMERA starts nothing.
                    ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 判断存储卡是否可用，存储照片文件
                    if (hasSDcard()) {
                        // The name is the current time in milliseconds followed by tmp.jpg.
                        // Without a mounted card the camera gets no output target and tempFile
                        // keeps its previous value.
                        tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/",
                                System.currentTimeMillis() + "tmp.jpg");
                        Uri uri = Uri.fromFile(tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                }
            }
        });

        // textView2 opens the gallery once write-storage permission is held. A later grant does
        // not reopen it, so the user has to tap again.
        mAvatarPopupWindow.textView2.setOnClickListener(new OnClickListener() {// 相册选择图片

            @Override
            public void onClick(View v) {
                mAvatarPopupWindow.dismiss();
                boolean writeExternalStorageGranted = Utils.selfPermissionGranted(UserInfoActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!writeExternalStorageGranted) {
                    Toaster.showShortToast(UserInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(UserInfoActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                } else {
                    // Picks from external images; the chosen image's Uri returns in data under
                    // PHOTO_REQUEST_GALLERY.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            }
        });


        // Shown at the bottom center, anchored to the avatar view's window.
        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.img_user_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is shared by the camera and storage requests. Only a granted result whose first
        // permission is CAMERA launches the capture, repeating the steps of textView1's handler.
        if (requestCode == 1) {
            if ((grantResults != null) &&
                    (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && (permissions != null) && (permissions.length > 0) && permissions[0].equals(Manifest
                    .permission.CAMERA)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可用，存储照片文件
                if (hasSDcard()) {
                    tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/",
                            System.currentTimeMillis() + "tmp.jpg");
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                }
                startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch needs RESULT_OK; a cancelled camera, gallery or crop result is passed only
        // to the base class.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
            if (hasSDcard()) {
                // tempFile can be null here, for example when no card was mounted at capture time
                // or the activity was recreated. The fixed /KAR/tmp.jpg is used instead.
                if (tempFile == null) {
                    tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", "tmp.jpg");
                }
                // The camera and gallery paths both end in crop(), which reports back under
                // PHOTO_REQUEST_CUT.
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
            if (data != null) {
                // The crop result is read from imageUri, so data only gates this step.
                if (imageUri == null) return;
                // 拿到剪切数据
                Bitmap bitmap = decodeUriAsBitmap(imageUri);
                // Writes the cropped bitmap to the per-account file whose path is rebuilt on the
                // next line. Both paths use the cached user's KarAccount and must stay identical,
                // or a different file is uploaded.
                SavePicToNative(bitmap);// 保存图片到本地
                String path = Environment.getExternalStorageDirectory() + "/KAR/userIcon" + UserInfoUtils.getUserInfo(UserInfoActivity.this).getKarAccount() + "/user.jpg";
                // The upload reply arrives under UPDATEUSERAVATAR.
                uploadFile(path);
            }
            // Runs for every successful crop result, even when data is null. After a gallery pick
            // tempFile may be null; the exception this raises is caught and logged.
            try {
                // 删除缓存的头像
                tempFile.delete();
                // Reset so a later camera result without a freshly set file falls back to the
                // default path.
                tempFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The base class receives every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通过uri解析图片
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // decodeStream gives null when the content is not a decodable image, and a missing
            // file gives null through the catch.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 保存图片到本地
     */
    private void SavePicToNative(Bitmap bitmap) {

        // A null bitmap writes nothing, but the caller still uploads the path, so any older file
        // already there is sent.
        if (bitmap != null) {
            ByteArrayOutputStream baos = null;
            BufferedOutputStream bos = null;
            FileOutputStream fos = null;
            try {
                // 将bitmap转换成bytes
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect. The whole image is
                // encoded in memory before anything touches the disk.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] photoByte = baos.toByteArray();

                // 新建文件夹，用于存图
                File dir = new File(Environment.getExternalStorageDirectory() + "/KAR/userIcon" + UserInfoUtils.getUserInfo(UserInfoActivity.this).getKarAccount() + "/");
                // mkdirs also creates the parent /KAR/ directory when it is absent.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // 文件
                File photoFile = new File(Environment.getExternalStorageDirectory() + "/KAR/userIcon" + UserInfoUtils.getUserInfo(UserInfoActivity.this).getKarAccount() + "/", "user.jpg");
                // An existing user.jpg is kept, and the stream below overwrites it from the start,
                // because FileOutputStream truncates by default.
                if (!photoFile.exists()) {
                    photoFile.createNewFile();
                }

                // 写入文件
                fos = new FileOutputStream(photoFile);
                bos = new BufferedOutputStream(fos);
                bos.write(photoByte);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // bos is closed before fos because closing the buffered stream flushes its bytes
                // into fos and closes it; the reverse order would lose buffered data. The later
                // fos.close() acts on an already closed stream.
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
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
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSDcard() {
        // True only in the MEDIA_MOUNTED state; a read-only mount counts as unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 剪切图片
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks a crop activity to edit the given image at a fixed 1:1 ratio.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 195);
        intent.putExtra("outputY", 195);
        // The square 195×195 result is written to imageUri. With return-data false the bitmap is
        // not placed in the result Intent, which is why onActivityResult decodes imageUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    private void getUserInfo() {
        // The fetch reply is handled by okCallBack's GETUSERINFO branch, which also checks
        // isUpdated.
        HttpUtils.getUserInfo(this, GETUSERINFO, okCallBack);
    }

    private void uploadFile(String path) {
        // The path must point at the file SavePicToNative just wrote.
        HttpUtils.uploadFile(path, this, UPDATEUSERAVATAR, okCallBack);
    }

    private void updateUsreInfo(ArrayMap<String, String> requestStrs) {
        // The server reply is handled by okCallBack's UPDATEUSERINFO branch.
        HttpUtils.updateUsreInfo(requestStrs, this, UPDATEUSERINFO, okCallBack);
    }

    /**
     * One callback serves all three requests. onResponse routes on tag.toString(), so every
     * request has to be sent with one of the three tag constants.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object obj, Object tag) {
            if (tag.toString().equals(GETUSERINFO)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(obj.toString(), UserInfoBean.class);
                // Only the first entry of the returned list is used. It replaces the cached
                // UserInfo before the views refresh, so later reads, such as the birthday
                // picker's, see the server data.
                if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                    UserInfoUtils.setUserInfo(UserInfoActivity.this, userInfoBean.getUserInfo().get(0));
                    updateView(userInfoBean.getUserInfo().get(0));
                    // After a successful save (mode 1), the screen closes once the fresh data is
                    // cached.
                    if (isUpdated == 1) {
                        finish();
                        leftToRight();
                    }
                } else {
                    Toaster.showShortToast(UserInfoActivity.this, "获取用户信息失败");
                }
            } else if (tag.toString().equals(UPDATEUSERINFO)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(obj.toString(), UserInfoBean.class);
                // An err of 0 means success. The screen stays open until the follow-up fetch, now
                // in mode 1, closes it.
                if (userInfoBean != null && userInfoBean.getErr() == 0) {
                    Toaster.showShortToast(UserInfoActivity.this, "修改用户信息成功");
                    isUpdated = 1;
                    getUserInfo();
                } else {
                    Toaster.showShortToast(UserInfoActivity.this, "修改用户信息失败");
                }
            } else if (tag.toString().equals(UPDATEUSERAVATAR)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(obj.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    // On errorCode 0, the re-fetch in mode 2 loads the new avatar URL while
                    // keeping unsaved text edits. Otherwise the server's message is shown, or a
                    // generic failure when the reply did not parse.
                    isUpdated = 2;
                    getUserInfo();
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(UserInfoActivity.this, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(UserInfoActivity.this, "修改用户信息失败");
                }
            }
        }
    };


    /**
     * 收拢键盘
     */
    @Override
    public void hideKeyboard() {
        try {
            // The input method service comes from the application context. With no focused view
            // there is no window token and nothing is hidden, and any exception is only logged.
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
