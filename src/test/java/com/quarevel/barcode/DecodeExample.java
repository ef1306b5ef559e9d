package com.quarevel.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example of the barcode library: connects the decoder, hands it the image file of a code named
 * by -Dimage as its frame, waits for a decode and prints the text.
 * Run: mvn -q test -Dtest=DecodeExample -Dimage=/path/to/code.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecodeExample {

    @Test
    public void decode() throws Exception {
        byte[] file = Files.readAllBytes(Paths.get(System.getProperty("image")));
        Bitmap bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] gray = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            gray[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114)
                    / 1000);
        }

        DecoderFacade decoder = DecoderFacade.getInstance();
        decoder.connectDecoderLibrary();
        decoder.enableSymbologyAll();
        decoder.setLastImage(gray, width, height);
        decoder.waitForDecode(2000);
        System.out.println(decoder.getBarcodeData());
        decoder.disconnectDecoderLibrary();
    }
}
