/*
 * Shows the "mac" string from the launching intent both as text and as a bitmap made by
 * QrCodeEncoder.
 */
package com.ralvivan.speedtest.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivan.QrCodeEncoder;
import com.ralvivan.speedtest.R;

/**
 * Description:显示传入的MAC地址条形码
 */
public class TwoCodeActivity extends Activity {
    TextView macTextView;
    ImageView qrImageView;
    QrCodeEncoder qrEncoder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twocode);
        qrEncoder = new QrCodeEncoder();
        qrImageView = (ImageView) findViewById(R.id.code_img);
        macTextView = (TextView)findViewById(R.id.textView_mac);

        Intent intent = getIntent();
        // Null when the extra is absent; the text view then shows nothing and no image is made.
        String mac = intent.getStringExtra("mac");
        macTextView.setText(mac);
        showQrCode(mac);
    }

    /**
     * A null or empty string is not encoded, and an encoder exception is only logged; in both
     * cases the image view keeps whatever the layout gave it.
     */
    public void showQrCode(String macStr) {
        Bitmap bitmap = null;
        try {
            if (macStr != null && !"".equals(macStr)) {
                bitmap = qrEncoder.encodeToBitmap(macStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            qrImageView.setImageBitmap(bitmap);
        }
    }
}
