/*
 * Encodes the content into a ZXing bit matrix sized width by height. It then copies each module
 * into an ARGB pixel array, which becomes the returned bitmap.
 */
package com.mi.AutoTest;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws a text as a black-on-white QR code bitmap. Empty or null content throws
 * IllegalArgumentException.
 */
public class EncodingHandler {

    public static Bitmap createQRCode(String content, int width, int height) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        // The buffer is row-major: pixel (x, y) sits at y * width + x, so with width 200 the point
        // (3, 1) lands at index 203.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
