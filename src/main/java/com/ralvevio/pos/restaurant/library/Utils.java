package com.ralvevio.pos.restaurant.library;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Printer helpers.
 */
public class Utils {

    /**
     * Encodes a bitmap as one ESC/POS raster image command (GS v 0, normal density): the header
     * 1D 76 30 00, the width in bytes and the height in dots (each low byte first), then the rows,
     * eight dots a byte, the leftmost dot in the high bit. A dot is printed where the pixel is
     * mostly opaque and darker than mid grey; the row is padded on the right with blank dots.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        byte[] data = new byte[8 + bytesPerRow * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (bytesPerRow & 0xFF);
        data[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    data[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
