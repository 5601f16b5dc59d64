/*
 * Encodes the text into a width-by-height bit matrix with zxing and paints each pixel black or
 * white. When a logo is given, it is stamped onto a mutable copy.
 */
package com.taltalor.robot.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code of a text (UTF-8) with zxing, black on white.
 */
public class QRCodeUtil {

    /**
     * Returns null for an empty text or when encoding fails. A logo, when given, is drawn over
     * the middle fifth.
     */
    public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // QRCodeWriter scales the code to the requested size; a size that is not positive
            // throws before a bitmap is made, and the catch returns null.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: pixel (x, y) sits at y * width + x, so row 2
                    // of a 100-wide image starts at index 200.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            if (logo != null) {
                // createBitmap from a pixel array gives an immutable bitmap, and a Canvas can only
                // draw into a mutable one, hence the copy.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // With width and height of 500, the logo is scaled into the square from 200 to 300
                // on both axes; the divisions are integer, so a width of 7 gives 2 to 4.
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(width * 2 / 5, height * 2 / 5, width * 3 / 5, height * 3 / 5), null);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
