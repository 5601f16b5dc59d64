/*
 * Checks the app's start and its account flow under Robolectric: application setup, login through
 * AppRun.login, the login screen's field checks and refusal, the home tabs, the double back to
 * leave, and logout from the user tab. State is read from the karrobot_shared preferences the app
 * writes and from whichever fragment in R.id.layout_fragment is shown.
 */
package com.taltalor.robot.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.application.KarApplication;
import com.taltalor.robot.util.UserInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts from its launcher, logs in, switches tabs and logs out. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("karrobot_shared", Context.MODE_PRIVATE);
    }

    @Test
    public void startsAndLogsIn() {
        // The application class, the image loader and a connectivity receiver are all set up
        // before any screen is driven.
        assertTrue(RuntimeEnvironment.getApplication() instanceof KarApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        boolean networkReceiver = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // The |= keeps the flag true once any registered receiver listens for
            // CONNECTIVITY_ACTION.
            networkReceiver |= w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertTrue(networkReceiver);

        HomeActivity home = AppRun.login();
        assertEquals("10001", prefs().getString("passport", ""));
        assertEquals(AppRun.PHONE, prefs().getString("phone_num", ""));
        // The stored token must be one that the cloud accepts as an access token.
        assertTrue(AppRun.cloud().accounts.isAccessToken(prefs().getString("tk", "")));
        // The stored refresh timestamp is not earlier than now.
        assertTrue(prefs().getLong("flushToken_timestamp", 0) >= System.currentTimeMillis());
        assertEquals("10001", UserInfoUtils.getUserInfo(home).getKarAccount());
        AppRun.settle();
        // Home opens on the story tab, with its button selected.
        assertTrue(home.findViewById(R.id.btn_story).isSelected());
        assertTrue(visible(home) instanceof StoryHomeFragment);
    }

    @Test
    public void refusesAWrongPasswordAndEmptyFields() {
        LoginActivity login = AppRun.launch();
        login.findViewById(R.id.btn_login).performClick();
        // An empty account is checked before an empty password, and each check gives its own
        // toast.
        assertEquals(login.getString(R.string.phone_num_empty), AppRun.toast());
        AppRun.type(login, R.id.edit_account, AppRun.PHONE);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.password_empty), AppRun.toast());

        AppRun.type(login, R.id.edit_password, "not-the-password");
        login.findViewById(R.id.btn_login).performClick();
        // The server's answer arrives asynchronously. Waiting until the toast is no longer the
        // empty-password one avoids reading the earlier toast.
        AppRun.waitFor(() -> !login.getString(R.string.password_empty).equals(AppRun.toast()));
        assertEquals("wrong password", AppRun.toast());
        AppRun.settle();
        // After a refused login, no screen has started, the login screen stays open and no token
        // is stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("tk", ""));
    }

    @Test
    public void switchesTabsAndLeavesOnTwoBacks() {
        HomeActivity home = AppRun.login();
        home.findViewById(R.id.btn_interact).performClick();
        AppRun.settle();
        assertTrue(visible(home) instanceof InteractFragment);
        home.findViewById(R.id.btn_user).performClick();
        AppRun.settle();
        assertTrue(visible(home) instanceof UserCenterFragment);
        home.findViewById(R.id.btn_story).performClick();
        AppRun.settle();
        assertTrue(visible(home) instanceof StoryHomeFragment);

        home.findViewById(R.id.btn_group).performClick();
        // The group button starts MotionEditingActivity as a separate screen and does not switch
        // the tab.
        assertEquals(MotionEditingActivity.class.getName(), AppRun.started(home).getComponent().getClassName());

        // The first back only shows a toast; a second back right after it finishes home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertNotEquals(null, AppRun.toast());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logsOutFromTheUserTab() {
        HomeActivity home = AppRun.login();
        home.findViewById(R.id.btn_user).performClick();
        AppRun.settle();
        home.findViewById(R.id.btn_log_out).performClick();
        // Logout asks for confirmation in a popup window, and btn_set confirms.
        PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        dialog.getContentView().findViewById(R.id.btn_set).performClick();

        // The refresh token and its timestamp are cleared, home closes, and the login screen
        // reopens with the phone number already filled in.
        assertEquals("", prefs().getString("flushToken", ""));
        assertEquals(0, prefs().getLong("flushToken_timestamp", -1));
        assertTrue(home.isFinishing());
        LoginActivity login = AppRun.next(home, LoginActivity.class);
        assertEquals(AppRun.PHONE, ((EditText) login.findViewById(R.id.edit_account)).getText().toString());
    }

    /** The home fragment that is shown now. */
    private static Fragment visible(Activity home) {
        for (Fragment f : home.getFragmentManager().getFragments()) {
            // Several tab fragments can be added to the same container at once; the shown one is
            // the fragment that is added and not hidden.
            if (f.getId() == R.id.layout_fragment && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        // Null when no fragment in the container is shown.
        return null;
    }
}
