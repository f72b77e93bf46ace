package com.altero.shop.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class EncodingUtils {

    /**
     * A QR code of the text, black on white, in a bitmap of the given size; the logo, when given,
     * is drawn in the middle at a fifth of the size. Null when the text does not fit a QR code.
     */
    public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
        } catch (WriterException e) {
            LogUtil.e("EncodingUtils: " + e.getMessage());
            return null;
        }
        int[] pixels = new int[widthPix * heightPix];
        for (int y = 0; y < heightPix; y++) {
            for (int x = 0; x < widthPix; x++) {
                pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
        if (logo != null) {
            new Canvas(bitmap).drawBitmap(Bitmap.createScaledBitmap(logo, widthPix / 5, heightPix / 5, true), widthPix * 2 / 5, heightPix * 2 / 5, null);
        }
        return bitmap;
    }
}
