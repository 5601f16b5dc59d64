/*
 * Shows and renames one chat group held by the Hyphenate client, given its id in the "groupId"
 * intent extra. onCreate looks the group up in the group manager and closes the screen if the id
 * is null or empty or the lookup returns null; otherwise it wires the views and fills the name
 * field. Saving calls changeGroupName on a worker thread and reports the result back on the UI
 * thread behind a progress dialog. An avatar flow also lives here: camera or gallery, then the
 * system crop activity, then a local file and an upload whose tagged responses reach okCallBack.
 * Pending requests under those tags are cancelled in onDestroy.
 */
package com.taltalor.robot.ui.chat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.taltalor.robot.R;
import com.taltalor.robot.model.UserInfoBean;
import com.taltalor.robot.ui.BaseActivity;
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
import java.io.FileOutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class GroupInfoActivity extends BaseActivity {
    String TAG = "UserInfoActivity";
    private LinearLayout btn_back;
    private TextView text_title;
    // 头像
    private CircleImageView img_user_avatar;
    private PopupWindowFromBottom mAvatarPopupWindow;
    /**
     * Camera output file, shared between the popup's camera handler and onActivityResult; it is
     * deleted and reset to null after a crop result.
     */
    private File tempFile;
    private EditText edit_nick_name;
    private Button btn_save;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the three steps apart
     * by these values.
     */
    private final int PHOTO_REQUEST_GALLERY = 0;// 从相册中选择
    private final int PHOTO_REQUEST_CAREMA = 1;// 从相机中选择
    private final int PHOTO_REQUEST_CUT = 2;// 裁剪结果
    /**
     * Each tag marks one HTTP request, routes its response inside okCallBack and names it for
     * cancellation in onDestroy.
     */
    private final String GETUSERINFO = "get_user_info";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    private final String UPDATEUSERINFO = "update_user_info";
    private String group_id;//群id
   /**
    * Loaded once in onCreate; editGroupName reads its owner to choose the failure message.
    */
   private EMGroup group;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated layout is added to rl_body at full size, so rl_body must already be in the
        // attached view tree or the cast and addView fail.
        View view = getLayoutInflater().inflate(
                R.layout.activity_group_info, null);
        RelativeLayout layout_body = (RelativeLayout) findViewById(R.id.rl_body);
        layout_body.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);
        group_id=getIntent().getStringExtra("groupId");
        // An empty id ends the screen before any view is wired, so initLayout and updateView never
        // run with a null group.
        if(group_id==null||group_id.equals("")){
            finish();
        }else{
            group=EMClient.getInstance().groupManager().getGroup(group_id);
            if(group==null){
                finish();
            }else{
                initLayout();
                updateView();
                // The popup exists only on this success path, so updateAvatar depends on onCreate
                // having found the group.
                mAvatarPopupWindow = new PopupWindowFromBottom(this, this);
            }

        }


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels anything still pending under the three tags, so okCallBack is not handed those
        // responses after destroy.
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERINFO);
    }

    private void initLayout() {
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getString(R.string.group_info));
        img_user_avatar = (CircleImageView) findViewById(R.id.img_user_avatar);
        edit_nick_name = (EditText) findViewById(R.id.edit_nick_name);
        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        findViewById(R.id.rl_avatar).setOnClickListener(this);
        // The root view is a click target only so that a tap outside the field hides the keyboard
        // in onClick.
        findViewById(R.id.father).setOnClickListener(this);

    }

    private void updateView() {
        String group_name=group.getGroupName();
        // A null group name puts placeholder text into the field itself, and the hint is then
        // cleared.
        edit_nick_name.setText(group_name == null ? "请输入群组名称" : group_name);
        edit_nick_name.setHint("");
        // No group image URL is used; the loader gets an empty URL and the default group drawable.
        ImageLoaderUtils.getInstance().getImgFromNetByUrl("", img_user_avatar, R.drawable.chat_im_group);
    }


/**
 * Messages delivered through the base class are ignored on this screen.
 */
@Override
protected void receivedMsg(String string){

}
    /**
     * This activity is the click listener for the back button, the save button, the avatar row and
     * the root view set in initLayout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // The slide transition runs right after finish, as in onBackPressed and after a
                // successful rename.
                leftToRight();
                break;
            case R.id.rl_avatar:
                Toaster.showShortToast(this, "暂不支持");
                break;
            case R.id.img_edit_nickname:
                edit_nick_name.setFocusable(true);
                edit_nick_name.setFocusableInTouchMode(true);
                edit_nick_name.requestFocus();
                edit_nick_name.findFocus();
                break;
            case R.id.btn_save:
                // The text is sent exactly as typed; editGroupName drops an empty string without
                // any message.
                String name = edit_nick_name.getText().toString();
                editGroupName(name);
                break;
            case R.id.father:
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    /**
     * changeGroupName is a blocking SDK call that throws HyphenateException, so it runs off the UI
     * thread and every UI change is posted back with runOnUiThread.
     */
    private void editGroupName(final String name){
        if (!TextUtils.isEmpty(name)) {

            final ProgressDialog progressDialog = new ProgressDialog(this);
            // Touches outside the dialog do not dismiss it, so it stays up until the worker posts
            // a result.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getResources().getString(R.string.is_modify_the_group_name));
            progressDialog.show();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        EMClient.getInstance().groupManager().changeGroupName(group_id, name);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                Toaster.showShortToast(GroupInfoActivity.this, getResources()
                                        .getString(R.string.Modify_the_group_name_successful));
                                // On success the screen closes, so the new name is not shown here
                                // again.
                                finish();
                                leftToRight();
                            }
                        });
                    }  catch (HyphenateException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                // After a failure the current user is compared with the group
                                // owner: the owner gets a generic failure toast, anyone else the
                                // no-permission toast.
                                if(EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                                    Toaster.showShortToast(GroupInfoActivity.this, getResources()
                                            .getString(R.string.change_the_group_name_failed_please));
                                }else{
                                    Toaster.showShortToast(GroupInfoActivity.this, getResources()
                                            .getString(R.string.change_the_group_name_no_power));
                                }
                            }
                        });
                    }
                }
            }).start();
        }


    }


    @Override
    public void onBackPressed() {
        // The system back key gets the same exit transition as the back button.
        super.onBackPressed();
        leftToRight();
    }

    /**
     * One callback shared by every request; onResponse picks its branch by comparing the tag
     * string with the three tag constants, and the other hooks do nothing.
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
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(GETUSERINFO)) {
                UserInfoBean info = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                // Only the first entry of the returned user list is stored; a null bean or a null
                // or empty list shows the failure toast instead.
                if (info != null && info.getUserInfo() != null && info.getUserInfo().size() > 0) {
                    UserInfoUtils.setUserInfo(GroupInfoActivity.this, info.getUserInfo().get(0));
                } else {
                    Toaster.showShortToast(GroupInfoActivity.this, "获取用户信息失败");
                }
            } else if (tag.toString().equals(UPDATEUSERINFO)) {
                UserInfoBean info = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                // An err of 0 counts as success, and the user info is then fetched again so the
                // stored copy is refreshed through the GETUSERINFO branch.
                if (info != null && info.getErr() == 0) {
                    Toaster.showShortToast(GroupInfoActivity.this, "修改用户信息成功");
                    getUserInfo();
                } else {
                    Toaster.showShortToast(GroupInfoActivity.this, "修改用户信息失败");
                }
            } else if (tag.toString().equals(UPDATEUSERAVATAR)) {
                UserInfoBean info = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                if (info != null && info.getErr() == 0) {
                    // A successful avatar upload shows no toast of its own; it only refetches user
                    // info.
                    getUserInfo();
                } else {
                    Toaster.showShortToast(GroupInfoActivity.this, "修改用户信息失败");
                }
            }

        }
    };

    /**
     * Listeners are set again each time the popup is shown: textView1 opens the camera, textView2
     * the gallery, and each dismisses the popup first.
     */
    private void updateAvatar() {
        mAvatarPopupWindow.textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAvatarPopupWindow.dismiss();
                if (Utils.selfPermissionGranted(GroupInfoActivity.this, Manifest.permission.CAMERA)) {
                    Intent intent;
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without mounted storage the capture intent gets no EXTRA_OUTPUT, and
                    // tempFile keeps whatever value it had before.
                    if (hasSDcard()) {
                        // 获取图片保存路径
                        tempFile = new File(Environment.getExternalStorageDirectory()
                                + "/KAR/",
                                System.currentTimeMillis() + "tmp.jpg");
                        Uri mImageCaptureUri = Uri.fromFile(tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);

                } else {
                    Toaster.showShortToast(GroupInfoActivity.this, "请打开相机权限");
                    // Without the permission only the request is made; the capture does not start,
                    // so the user must tap again after granting.
                    ActivityCompat.requestPermissions(GroupInfoActivity.this, new String[]{Manifest.permission.CAMERA}, PHOTO_REQUEST_CAREMA);
                }
            }
        });
        mAvatarPopupWindow.textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAvatarPopupWindow.dismiss();
                if (Utils.selfPermissionGranted(GroupInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                } else {
                    Toaster.showShortToast(GroupInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(GroupInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PHOTO_REQUEST_CAREMA);
                }

            }
        });
        // The popup is anchored to the avatar view and shown at the bottom, centred horizontally.
        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.img_user_avatar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Chains the avatar steps: a gallery or camera result leads to crop, and a crop result is
     * saved and uploaded. Results that are not RESULT_OK fall through to super only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_GALLERY
                && resultCode == RESULT_OK) {
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                crop(uri);
            }

        } else if (requestCode == PHOTO_REQUEST_CAREMA
                && resultCode == RESULT_OK) {
            if (hasSDcard()) {
                // When tempFile is null at this point, a fixed "tmp.jpg" under /KAR/ is cropped
                // instead.
                if (tempFile == null)
                    tempFile = new File(Environment.getExternalStorageDirectory()
                            + "/KAR/", "tmp.jpg");
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(GroupInfoActivity.this, "未找到存储卡，无法存储照片！",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT
                && resultCode == RESULT_OK) {
            if (data != null) {
                // crop sets return-data, so the cropped image comes back as a Bitmap in the "data"
                // extra rather than as a file.
                Bitmap photo = data.getParcelableExtra("data");
                // 如果没有选择图片直接返回
                if (photo == null) {
                    return;
                }
                SavePicToNative(photo);
                // This path must match the one SavePicToNative writes: external storage,
                // "/KAR/userIcon", the account, then "/user.jpg".
                String file_path = Environment.getExternalStorageDirectory()
                        + "/KAR/" + "userIcon" + UserInfoUtils.getUserInfo(GroupInfoActivity.this).getKarAccount() + "/"+ "user.jpg";
                uploadFile(file_path);
            }
            // 删除拍照 所保存的图片
            try {
                // The try also absorbs the NullPointerException raised when tempFile is null, as
                // after a gallery pick.
                tempFile.delete();
                tempFile = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // super runs for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses the bitmap into memory and writes the bytes to user.jpg in the account's userIcon
     * folder, creating the folder and file if needed. Any failure is printed and swallowed, so
     * onActivityResult still uploads whatever the file holds.
     */
    private void SavePicToNative(Bitmap bitmap) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // For PNG the quality value 100 is ignored, since that format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            File dir=new File(Environment.getExternalStorageDirectory()
                    + "/KAR/" + "userIcon" + UserInfoUtils.getUserInfo(GroupInfoActivity.this).getKarAccount() + "/");
            if(!dir.exists()){
                dir.mkdirs();
            }
            File file = new File(Environment.getExternalStorageDirectory()
                    + "/KAR/" + "userIcon" + UserInfoUtils.getUserInfo(GroupInfoActivity.this).getKarAccount() + "/", "user.jpg");
            if (!file.exists()) {
                file.createNewFile();
            }
            // 创建一个文件输出流
            fos = new FileOutputStream(file);
            //创建一个缓冲流。
            bos = new BufferedOutputStream(fos);
            //写入文件
            bos.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the byte array stream does nothing; closing bos flushes the buffer and
            // closes fos, so the later fos.close acts on a stream that is already closed.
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

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount or any other state returns false.
     */
    private boolean hasSDcard() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends the image to the system crop action with a 1:1 aspect ratio and a 195 by 195 output
     * (65*3), asking for the result as inline data with request code PHOTO_REQUEST_CUT.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 65*3);
        intent.putExtra("outputY", 65*3);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Each wrapper sends its request under a fixed tag with okCallBack, so its response reaches
     * the matching branch in onResponse.
     */
    private void getUserInfo() {
        HttpUtils.getUserInfo(this, GETUSERINFO, okCallBack);
    }

    private void uploadFile(String path) {
        HttpUtils.uploadFile(path, this, UPDATEUSERAVATAR, okCallBack);
    }

    private void updateUsreInfo(ArrayMap<String, String> requestStrs) {
        HttpUtils.updateUsreInfo(requestStrs, this, UPDATEUSERINFO, okCallBack);
    }

}
