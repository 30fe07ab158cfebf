package com.ralvevio.pos.restaurant.library;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void bitmapBecomesOneRasterCommandWithDarkOpaquePixelsAsDots() {
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 0, Color.BLACK);
        bitmap.setPixel(9, 0, Color.DKGRAY);
        bitmap.setPixel(1, 1, Color.LTGRAY);
        bitmap.setPixel(2, 1, Color.TRANSPARENT);
        assertArrayEquals(new byte[]{0x1D, 0x76, 0x30, 0x00, 2, 0, 2, 0,
                (byte) 0x80, 0x40,
                0x00, 0x00}, Utils.decodeBitmap(bitmap));
    }
}
