/*
 * Runs UpdateAgentUtils.update against AppRun's update server with the shadow package manager. The
 * installed app is given fixed signatures, and the file path that the download writes is given the
 * archive signature of the test's choosing. The update helper accepts the offer dialog, checks the
 * ProgressDialog, and waits for the 81920-byte file; the tests then check whether an install
 * intent followed. The last test makes the installed version current, so only a "no update" dialog
 * appears and nothing is downloaded.
 */
package com.taltalor.robot.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.TextView;

import com.taltalor.robot.AppRun;
import com.taltalor.robot.R;
import com.taltalor.robot.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update (UpdateAgentUtils.update, which the app itself never calls) against the OTA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @Test
    public void offersTheNewVersionDownloadsItAndInstallsIt() {
        HomeActivity home = AppRun.login();
        File apk = update(home, new Signature("0a0b0c"));
        // When the keys match, the update starts an ACTION_VIEW of the downloaded file with the
        // package-archive MIME type.
        Intent install = AppRun.started(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("file://" + apk.getPath()), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(81920, apk.length());
    }

    @Test
    public void doesNotInstallAPackageSignedByAnotherKey() {
        HomeActivity home = AppRun.login();
        // The archive's key differs from the installed one: the download still completes, but no
        // activity is started.
        File apk = update(home, new Signature("0d0e0f"));
        AppRun.settle();
        assertEquals(81920, apk.length());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void saysSoWhenTheInstalledVersionIsTheNewest() {
        HomeActivity home = AppRun.login();
        // Raising the installed versionCode to 2 makes the server's offer, saved as 2-KAR.apk, no
        // longer newer.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionCode = 2;
        UpdateAgentUtils.getInstance().update(home);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog answer = ShadowDialog.getLatestDialog();
        assertEquals("没有新的更新版本?", ((TextView) answer.findViewById(R.id.dialog_promote1)).getText().toString());
        answer.findViewById(R.id.ok).performClick();
        AppRun.settle();
        assertFalse(answer.isShowing());
        // Pressing OK only dismisses the dialog: no further dialog opens and no package file is
        // written.
        assertSame(answer, ShadowDialog.getLatestDialog());
        assertFalse(new File(home.getExternalFilesDir(null), "2-KAR.apk").exists());
    }

    /**
     * Runs the update through its dialog, with the installed app signed 0a0b0c and the package
     * that the server sends signed by the given key; gives the package once it is downloaded.
     */
    private static File update(HomeActivity home, Signature packageKey) {
        PackageManager pm = home.getPackageManager();
        // Fixes the installed app's signature, which is compared with the archive's.
        shadowOf(pm).getInternalMutablePackageInfo(home.getPackageName()).signatures = new Signature[]{new Signature("0a0b0c")};
        File apk = new File(home.getExternalFilesDir(null), "2-KAR.apk");
        PackageInfo archive = new PackageInfo();
        archive.packageName = home.getPackageName();
        archive.signatures = new Signature[]{packageKey};
        // Registers archive info for the path the download writes, so reading the downloaded file
        // yields packageKey as its signature.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);

        UpdateAgentUtils.getInstance().update(home);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Sound setup is faster.", ((TextView) offer.findViewById(R.id.dialog_promote2)).getText().toString());
        offer.findViewById(R.id.ok).performClick();
        // Accepting the offer opens a ProgressDialog whose max is the package size of 81920 bytes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertEquals(81920, ((ProgressDialog) ShadowDialog.getLatestDialog()).getMax());
        // Done when the file holds all 81920 bytes and the progress dialog has closed.
        AppRun.waitFor(() -> apk.length() == 81920 && !ShadowDialog.getLatestDialog().isShowing());
        return apk;
    }
}
