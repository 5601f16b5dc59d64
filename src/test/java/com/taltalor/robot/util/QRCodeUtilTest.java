/*
 * Builds a group code's QRCodeInfo JSON, draws it with QRCodeUtil.createQRImage, and decodes it
 * with ZXing's CaptureFragment, checking that exactly the same text comes back once.
 */
package com.taltalor.robot.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.taltalor.robot.model.QRCodeInfo;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilTest {

    /** The group code as GroupDetailActivity draws it, scanned as ScanQRCodeActivity scans it. */
    @Test
    public void aGroupCodeScansBackToItsText() {
        QRCodeInfo info = new QRCodeInfo();
        info.setVersion("1.0.0");
        info.setDataType("groupInfo");
        QRCodeInfo.QRCodeData data = new QRCodeInfo.QRCodeData();
        data.setContent("我的群组");
        data.setGroupId("100000001");
        info.setData(data);
        // The group's code holds the JSON text of this object: version, dataType "groupInfo", and
        // the name and id under data.
        String text = JsonParseUtil.object2Json(info);

        final List<String> results = new ArrayList<>();
        CaptureFragment scanner = new CaptureFragment();
        scanner.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                results.add(result);
            }

            @Override
            public void onAnalyzeFailed() {
                // A failed decode adds null, so the assertion separates a failure ([null]) from no
                // callback at all ([]).
                results.add(null);
            }
        });
        scanner.onPreviewFrame(QRCodeUtil.createQRImage(text, 200, 200, null));

        // Exactly one success, carrying the original JSON unchanged, including the Chinese group
        // name.
        assertEquals(Collections.singletonList(text), results);
    }
}
