package com.altero.shop.rongcloud.server.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.rong.imlib.model.UserInfo;

/**
 * Default avatars for IM users and groups that have none.
 */
public class RongGenerate {

    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFFE53935};

    public static String generateDefaultAvatar(UserInfo userInfo) {
        return generateDefaultAvatar(userInfo.getName(), userInfo.getUserId());
    }

    /**
     * The first character of the name in white on a colour picked by the id, drawn once into the
     * cache folder (java.io.tmpdir is the app's cache folder); its file URI, or "" when it cannot
     * be written.
     */
    public static String generateDefaultAvatar(String name, String id) {
        String letter = TextUtils.isEmpty(name) ? "?" : name.substring(0, 1);
        File file = new File(System.getProperty("java.io.tmpdir"), "avatar_" + id + "_" + Integer.toHexString(letter.hashCode()) + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(COLORS[(String.valueOf(id).hashCode() & 0x7fffffff) % COLORS.length]);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(60);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(letter, 60, 80, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                return "";
            }
        }
        return Uri.fromFile(file).toString();
    }
}
