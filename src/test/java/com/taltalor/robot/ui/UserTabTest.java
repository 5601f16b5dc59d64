/*
 * Robolectric tests that drive the logged-in app through its user tab: showing and editing the
 * profile, uploading an avatar through the gallery and crop screens, resetting the password and
 * binding an e-mail with an SMS code, handling group invitations among system messages, and
 * opening the help page. Each test logs in through AppRun and reaches its screen by clicking real
 * views. It then checks both the widgets and the records kept behind AppRun.cloud(). Tests that
 * change user 10001's shared profile save its fields first and put them back in finally. The
 * helpers at the end open the user tab, request an SMS code and write square test pictures.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.dao.chat.InviteMessgeDao;
import com.taltalor.robot.util.UserInfoUtils;
import com.taltalor.robot.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.cloud.Users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user tab, the profile, the password, the e-mail, system messages, help. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserTabTest {

    /**
     * The app's own preference file; the password test plants a udId here and later reads back
     * udId and flushToken after the forced logout.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    @Test
    public void showsTheProfileAboutAndTheGroupInvitations() throws Exception {
        // another user invites 10001 to a group while the app is not logged in
        EMClient.getInstance().login("10002", "", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        // The login call above signs in as 10002 and ignores its outcome. Creating a group with
        // 10001 as the only invitee leaves an invitation. Logging out before AppRun.login means
        // that invitation is already waiting when the app signs in.
        EMClient.getInstance().groupManager().createGroup("Family", "", new String[]{"10001"}, "", new EMGroupManager.EMGroupOptions());
        EMClient.getInstance().logout(true);
        HomeActivity home = AppRun.login();
        View tab = userTab(home).getView();
        // The profile fills in after the tab is shown, so the test polls until the nickname
        // appears before reading every text at once.
        AppRun.waitFor(() -> AppRun.texts(tab).contains("Mia"));
        List<String> texts = AppRun.texts(tab);
        assertTrue(texts.toString(), texts.contains("账号：" + AppRun.PHONE));
        // The star sign comes from the same Utils.getStarName(3, 15) the screen uses, so this
        // check follows that method rather than a fixed string.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("女生", "15", "03.15", Utils.getStarName(3, 15))));

        tab.findViewById(R.id.rl_about_me).performClick();
        AboutActivity about = AppRun.next(home, AboutActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_verson_name)).getText().toString());

        // The right-hand icon on the tab opens the system messages, where the group invitation
        // made above must show as a readable line.
        tab.findViewById(R.id.img_right).performClick();
        SystemMessageActivity messages = AppRun.next(home, SystemMessageActivity.class);
        AppRun.settle();
        assertTrue(AppRun.texts(messages.getWindow().getDecorView()).contains("10002 invites you to the group Family"));
        // manage: mark the invitation, then delete the marked ones
        TextView manage = messages.findViewById(R.id.text_right);
        // Entering manage mode changes the button's label; leaving it after the deletion below
        // must restore the original label.
        manage.performClick();
        assertEquals("取消", manage.getText().toString());
        ListView list = messages.findViewById(R.id.listView);
        int row = list.getCount() - 1;
        // getChildAt counts only the rows on screen, so the list position is shifted by the first
        // visible one. With 5 rows and none scrolled away, row 4 is child 4; if the first visible
        // row were 2, it would be child 2.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.ivDeleteIcon).performClick();
        messages.findViewById(R.id.tv_left).performClick();
        AppRun.settle();
        // After tv_left confirms the deletion, one row fewer remains. That is exactly the index of
        // the removed last row.
        assertEquals(row, list.getCount());
        // The deletion must also reach the stored invitations, not just the adapter.
        assertEquals(row, new InviteMessgeDao(messages).getMessagesList().size());
        assertEquals("管理", manage.getText().toString());
    }

    @Test
    public void editsTheProfileAndRefusesEmoji() {
        Users.Profile mine = AppRun.cloud().users.get(10001);
        // These three fields belong to the shared cloud profile and are changed by the save below,
        // so they are kept here for the finally block.
        String nickName = mine.nickName, gender = mine.gender, birthday = mine.birthday;
        try {
            HomeActivity home = AppRun.login();
            userTab(home).getView().findViewById(R.id.rl_user_info).performClick();
            UserInfoActivity info = AppRun.next(home, UserInfoActivity.class);
            EditText name = info.findViewById(R.id.edit_nick_name);
            AppRun.waitFor(() -> "Mia".equals(name.getText().toString()));

            // The escape pair forms a single emoji code point after the name; saving must be
            // refused with a toast and nothing sent.
            name.setText("Mia\ud83d\ude00");
            info.findViewById(R.id.btn_save).performClick();
            assertEquals("昵称暂不支持特殊符号，建议您用中文作为昵称", AppRun.toast());

            name.setText("Lily");
            info.findViewById(R.id.rl_sex).performClick();
            // The gender choice opens as a popup window rather than a dialog, so it is found
            // through the application's latest popup.
            PopupWindow sex = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            sex.getContentView().findViewById(R.id.tvMan).performClick();
            info.findViewById(R.id.rl_birthday).performClick();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // DatePicker months start at zero, so 6 is July. The field must then read 2011-7-9,
            // with month and day not zero-padded.
            date.getDatePicker().updateDate(2011, 6, 9);
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
            assertEquals("2011-7-9", ((TextView) info.findViewById(R.id.edit_birthday)).getText().toString());
            info.findViewById(R.id.btn_save).performClick();
            // Saving talks to the cloud in the background; the screen finishes only once the save
            // has gone through. After that, the cloud record and the local user info can both be
            // checked.
            AppRun.waitFor(info::isFinishing);
            assertEquals("Lily", mine.nickName);
            assertEquals("男", mine.gender);
            assertEquals("2011-7-9", mine.birthday);
            // Besides the cloud, the locally cached user info must carry the new nickname.
            assertEquals("Lily", UserInfoUtils.getUserInfo(home).getNickName());
        } finally {
            // Restores the shared profile even when an assertion above fails, so later tests see
            // the original values.
            mine.nickName = nickName;
            mine.gender = gender;
            mine.birthday = birthday;
        }
    }

    @Test
    public void savingOnlyTheNicknameSendsNoPromptAsGenderOrBirthday() {
        Users.Profile mine = AppRun.cloud().users.get(10001);
        String nickName = mine.nickName, gender = mine.gender, birthday = mine.birthday;
        // A profile with no gender or birthday makes the screen show its prompt texts in those
        // fields.
        mine.gender = null;
        mine.birthday = null;
        try {
            HomeActivity home = AppRun.login();
            userTab(home).getView().findViewById(R.id.rl_user_info).performClick();
            UserInfoActivity info = AppRun.next(home, UserInfoActivity.class);
            EditText name = info.findViewById(R.id.edit_nick_name);
            AppRun.waitFor(() -> "Mia".equals(name.getText().toString()));
            // With no gender stored, the field shows a prompt instead of a value.
            assertEquals("请选择性别", ((TextView) info.findViewById(R.id.edit_sex)).getText().toString());
            name.setText("Lily");
            info.findViewById(R.id.btn_save).performClick();
            AppRun.waitFor(info::isFinishing);
            assertEquals("Lily", mine.nickName);
            // Saving only the nickname must leave both fields null, so the prompt texts shown on
            // screen were not sent as a gender or birthday.
            assertNull(mine.gender);
            assertNull(mine.birthday);
        } finally {
            mine.nickName = nickName;
            mine.gender = gender;
            mine.birthday = birthday;
        }
    }

    @Test
    public void uploadsAnAvatarPickedFromTheGallery() throws Exception {
        // Writing the picked picture may need storage permission, so it is granted before the head
        // row is clicked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = AppRun.login();
        userTab(home).getView().findViewById(R.id.rl_user_info).performClick();
        UserInfoActivity info = AppRun.next(home, UserInfoActivity.class);
        info.findViewById(R.id.rl_head).performClick();
        PopupWindow choose = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // text2 in the head popup is the gallery choice; the assertion below checks that it
        // started an ACTION_PICK request.
        choose.getContentView().findViewById(R.id.text2).performClick();

        ShadowActivity shadow = shadowOf(info);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A blank 640-pixel square PNG stands in the cache directory as the picked photo; its URI
        // is returned as the pick result.
        File photo = picture(new File(info.getCacheDir(), "photo.png"), 640);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request must work on the very file that the pick returned.
        assertEquals(Uri.fromFile(photo), crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen never runs under Robolectric, so its output is written by hand. It goes
        // to the path named in EXTRA_OUTPUT, at the width the request asks for in outputX.
        picture(new File(output.getPath()), crop.getIntExtra("outputX", 0));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The upload finishes in the background. The wait ends only when the cloud holds an avatar
        // URL under 1/10001 and it equals the URL in the local user info.
        AppRun.waitFor(() -> AppRun.cloud().robots.avatarUrls.get("1/10001") != null
                && AppRun.cloud().robots.avatarUrls.get("1/10001").equals(UserInfoUtils.getUserInfo(info).getAvatarURL()));
        byte[] uploaded = AppRun.cloud().robots.avatars.get("1/10001");
        Bitmap avatar = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The uploaded bytes must decode as an image 195 pixels wide, and the info screen must
        // stay open after the upload.
        assertEquals(195, avatar.getWidth());
        assertFalse(info.isFinishing());
    }

    @Test
    public void changesThePasswordWithAnSmsCodeAndLogsOut() {
        HomeActivity home = AppRun.login();
        // The udId is planted after login so that the logout at the end is seen to overwrite it.
        prefs().edit().putString("udId", "KAR0000000001").commit();
        userTab(home).getView().findViewById(R.id.rl_change_password).performClick();
        Intent started = AppRun.started(home);
        // The started intent is kept so that the reset screen's result can be delivered back to
        // home with it.
        ResetPasswordActivity reset = AppRun.open(started, ResetPasswordActivity.class);
        EditText account = reset.findViewById(R.id.edit_account);
        assertEquals(AppRun.PHONE, account.getText().toString());
        assertFalse(account.isEnabled());

        String code = sendCode(reset);
        AppRun.type(reset, R.id.edit_code, code);
        AppRun.type(reset, R.id.edit_password, AppRun.PASSWORD);
        reset.findViewById(R.id.btn_reset_passwd).performClick();
        // Each poll also moves the main looper 2 seconds ahead, so the reset screen can finish
        // even if it waits before closing.
        AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return reset.isFinishing();
        });
        assertEquals(1001, shadowOf(reset).getResultCode());

        // Robolectric does not pass results back by itself, so the result code is handed to home
        // here. Home must then start the login screen.
        shadowOf(home).receiveResult(started, 1001, null);
        assertEquals(LoginActivity.class.getName(), AppRun.started(home).getComponent().getClassName());
        assertEquals("", prefs().getString("flushToken", ""));
        // The default passed here is the planted udId, so reading an empty string shows that the
        // value was overwritten with an empty one, not merely removed.
        assertEquals("", prefs().getString("udId", "KAR0000000001"));
    }

    @Test
    public void refusesAWrongCodeWhenResettingFromTheLoginScreen() {
        LoginActivity login = AppRun.launch();
        AppRun.type(login, R.id.edit_account, AppRun.PHONE);
        login.findViewById(R.id.tv_forget_password).performClick();
        ResetPasswordActivity reset = AppRun.next(login, ResetPasswordActivity.class);
        // Coming from the login screen, the account stays editable. Opened from the user tab, it
        // is filled in and disabled.
        assertTrue(((EditText) reset.findViewById(R.id.edit_account)).isEnabled());
        String code = sendCode(reset);
        // wrong() always returns a six-digit code different from the one the cloud sent.
        AppRun.type(reset, R.id.edit_code, wrong(code));
        EditText password = reset.findViewById(R.id.edit_password);
        password.setText("other123");

        // the show-password eye keeps working both ways
        View eye = reset.findViewById(R.id.btn_show_passwd);
        // Three clicks, an odd number, leave the password shown; the button must stay enabled
        // after every click.
        for (int i = 0; i < 3; i++) {
            eye.performClick();
            assertTrue(eye.isEnabled());
        }
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        reset.findViewById(R.id.btn_reset_passwd).performClick();
        AppRun.waitFor(() -> "wrong phone code".equals(AppRun.toast()));
        // A wrong attempt must leave the issued code unchanged in the cloud, and keep the screen
        // open.
        assertEquals(code, AppRun.cloud().accounts.phoneCode(AppRun.PHONE));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void bindsAnEmailWithTheCodeSentToThePhone() {
        HomeActivity home = AppRun.login();
        userTab(home).getView().findViewById(R.id.rl_bind_email).performClick();
        BindEmailActivity bind = AppRun.next(home, BindEmailActivity.class);
        View getCode = bind.findViewById(R.id.btn_get_code);
        getCode.performClick();
        // The code button is disabled as soon as it is clicked, while the request is still
        // pending.
        assertFalse(getCode.isEnabled());
        AppRun.waitFor(() -> "[uc_0000]code sent".equals(AppRun.toast()));
        String code = AppRun.cloud().accounts.phoneCode(AppRun.PHONE);

        AppRun.type(bind, R.id.edit_account, "mia@example.org");
        AppRun.type(bind, R.id.edit_code, wrong(code));
        bind.findViewById(R.id.btn_reset_passwd).performClick();
        AppRun.waitFor(() -> "[0207]wrong phone code".equals(AppRun.toast()));
        // A failed bind must not leave a popup showing.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        AppRun.type(bind, R.id.edit_code, code);
        bind.findViewById(R.id.btn_reset_passwd).performClick();
        AppRun.waitFor(() -> "mia@example.org".equals(AppRun.cloud().users.get(10001).email));
        // Moving the clock 60 seconds lets the delayed finish and the code button's countdown both
        // run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(bind.isFinishing());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void helpOpensOneAnswerAtATime() {
        HomeActivity home = AppRun.login();
        // Help is reached through a robot's settings, so the robot carousel from RobotsTest is
        // used to open the page named Kar One.
        MyDeviceFragment robots = RobotsTest.carousel(home);
        RobotsTest.page(robots, "Kar One").findViewById(R.id.iv_set).performClick();
        DeviceInfoActivity settings = AppRun.next(home, DeviceInfoActivity.class);
        settings.findViewById(R.id.rlSolution).performClick();
        HelpActivity help = AppRun.next(settings, HelpActivity.class);
        View one = help.findViewById(R.id.text_help_one_detail), two = help.findViewById(R.id.text_help_two_detail);
        assertEquals(View.GONE, one.getVisibility());
        help.findViewById(R.id.layout_help_one).performClick();
        assertEquals(View.VISIBLE, one.getVisibility());
        help.findViewById(R.id.layout_help_two).performClick();
        // Opening the second answer must close the first, and clicking it again closes it too, so
        // at most one answer is visible.
        assertEquals(View.GONE, one.getVisibility());
        assertEquals(View.VISIBLE, two.getVisibility());
        help.findViewById(R.id.layout_help_two).performClick();
        assertEquals(View.GONE, two.getVisibility());
    }

    /** Asks for the SMS code on the password screen and gives the code the stand-in sent. */
    private static String sendCode(ResetPasswordActivity reset) {
        View getCode = reset.findViewById(R.id.btn_get_code);
        getCode.performClick();
        AppRun.waitFor(() -> "code sent".equals(AppRun.toast()));
        assertFalse(getCode.isEnabled());
        // The countdown starts at 60s on the disabled button; the code returned is the one the
        // cloud recorded for the test phone.
        assertEquals("60s", ((TextView) getCode).getText().toString());
        return AppRun.cloud().accounts.phoneCode(AppRun.PHONE);
    }

    private static String wrong(String code) {
        // For example, 123456 or 111111 gives 000000, while 000000 gives 111111, so the result
        // never equals the code passed in.
        return code.equals("000000") ? "111111" : "000000";
    }

    /** Opens the user tab and gives its fragment. */
    static UserCenterFragment userTab(HomeActivity home) {
        home.findViewById(R.id.btn_user).performClick();
        AppRun.settle();
        for (Fragment f : home.getFragmentManager().getFragments()) {
            // Fragments of other tabs are hidden when the user tab is shown, so only a visible
            // UserCenterFragment counts.
            if (f instanceof UserCenterFragment && !f.isHidden()) {
                return (UserCenterFragment) f;
            }
        }
        // Reached only if no visible user fragment exists after the click.
        throw new AssertionError("no user tab");
    }

    /** Writes a square picture of this size. */
    private static File picture(File file, int size) throws Exception {
        // The crop output path may lie in a directory that does not yet exist, so its parents are
        // created first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A new ARGB_8888 bitmap is fully transparent; PNG is lossless, so the quality of 100
            // has no effect.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
