// Stand-in for the QR scanner screen. The camera is a device, so here the preview is a picture: the
// newest file in the device's Pictures folder, which zxing decodes for real; the text goes to
// handleResult. restartPreview (or a tap on the preview) scans the newest picture again.
package com.altero.shop.activity.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.altero.shop.R;
import com.altero.shop.activity.common.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

public abstract class CaptureActivity extends BaseActivity {

    private ImageView preview_iv;
    private TextView hint_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initView();
        restartPreview();
    }

    protected void initView() {
        BackButtonListener();
        preview_iv = (ImageView) findViewById(R.id.preview_iv);
        hint_tv = (TextView) findViewById(R.id.hint_tv);
        preview_iv.setOnClickListener(v -> restartPreview());
    }

    protected abstract void handleResult(String result);

    protected void restartPreview() {
        File newest = null;
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                newest = file;
            }
        }
        Bitmap bitmap = newest == null ? null : BitmapFactory.decodeFile(newest.getPath());
        preview_iv.setImageBitmap(bitmap);
        if (bitmap == null) {
            hint_tv.setText("没有找到图片，点击重新扫描");
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
            hint_tv.setText("");
            handleResult(text);
        } catch (ReaderException e) {
            hint_tv.setText("图片中没有二维码，点击重新扫描");
        }
    }
}
