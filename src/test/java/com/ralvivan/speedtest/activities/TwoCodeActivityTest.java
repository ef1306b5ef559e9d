/*
 * Checks that TwoCodeActivity shows the MAC address it receives in the "mac" extra, both as text
 * and as a QR code, by reading the image back with ZXing. A second case starts the screen without
 * the extra and expects no image at all.
 */
package com.ralvivan.speedtest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvivan.speedtest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwoCodeActivityTest {

    @Test
    public void showsTheMacAndAQrCodeThatDecodesToIt() throws Exception {
        String mac = "00:1A:2B:3C:4D:5E";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TwoCodeActivity.class)
                .putExtra("mac", mac);
        TwoCodeActivity activity = Robolectric.buildActivity(TwoCodeActivity.class, intent)
                .setup().get();

        assertEquals(mac, ((TextView) activity.findViewById(R.id.textView_mac)).getText());
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.code_img))
                .getDrawable()).getBitmap();
        // getPixels fills the array row by row with ARGB ints, which RGBLuminanceSource takes
        // directly with the same width and height.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source =
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white, and QRCodeReader decodes it. A
        // match with the MAC shows the drawn image holds exactly that text.
        assertEquals(mac, new QRCodeReader()
                .decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void withoutAMacTheImageStaysEmpty() {
        // Started without the "mac" extra, the screen draws no QR image.
        TwoCodeActivity activity = Robolectric.buildActivity(TwoCodeActivity.class).setup().get();
        assertNull(((ImageView) activity.findViewById(R.id.code_img)).getDrawable());
    }
}
