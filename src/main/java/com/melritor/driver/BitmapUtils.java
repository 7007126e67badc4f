/*
 * Turns Android bitmaps into 1-bit printer raster data. Each pixel is first reduced to a luminance
 * against white paper. The result is then either thresholded or dithered into packed rows that
 * setBit fills, and the TSPL variant inverts the thresholded result.
 */
package com.melritor.driver;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Bitmap helpers for the drivers: scaling to the paper width and packing pixels into 1-bit rows,
 * (width + 7) / 8 bytes per row, most significant bit first.
 */
public class BitmapUtils {

    /**
     * Scales to maxWidth keeping the aspect ratio; the height is capped at maxHeight.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // Example: 400x300 scaled to width 576 gives round(300 * 576 / 400) = 432; the max keeps a
        // very wide image at least one row high.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) maxWidth / bitmap.getWidth()));
        // When maxHeight caps the height, the aspect ratio is no longer kept.
        return Bitmap.createScaledBitmap(bitmap, maxWidth, Math.min(height, maxHeight), true);
    }

    /**
     * ESC/POS raster data with a plain threshold: bit 1 prints a dot.
     */
    public static byte[] toBitmapBytes(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] gray = grayPixels(bitmap);
        // Example: width 10 needs 2 bytes per row; the last 6 bits of each row stay 0, so they
        // print nothing.
        byte[] out = new byte[(w + 7) / 8 * h];
        for (int i = 0; i < gray.length; i++) {
            if (gray[i] < 128) setBit(out, w, i);
        }
        return out;
    }

    /**
     * ESC/POS raster data with Floyd-Steinberg dithering, for photos and logos.
     */
    public static byte[] toMonochromeBytes(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] gray = grayPixels(bitmap);
        byte[] out = new byte[(w + 7) / 8 * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int black = gray[i] < 128 ? 1 : 0;
                if (black == 1) setBit(out, w, i);
                // The error is the gray value for a black dot and gray - 255 for a white one. It
                // is spread to the right and to the three pixels below with weights 7, 3, 5 and 1
                // of 16, and only into this working copy of the pixels.
                int err = gray[i] - (black == 1 ? 0 : 255);
                if (x + 1 < w) gray[i + 1] += err * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) gray[i + w - 1] += err * 3 / 16;
                    gray[i + w] += err * 5 / 16;
                    if (x + 1 < w) gray[i + w + 1] += err / 16;
                }
            }
        }
        return out;
    }

    /**
     * TSPL BITMAP data: the bits are inverted, as TSPL prints a dot for bit 0.
     */
    public static byte[] toRasterBytes(Bitmap bitmap) {
        byte[] out = toBitmapBytes(bitmap);
        for (int i = 0; i < out.length; i++) {
            // Padding bits flip to 1 as well, which TSPL leaves blank.
            out[i] = (byte) ~out[i];
        }
        return out;
    }

    private static void setBit(byte[] out, int width, int pixel) {
        // Example: width 10, pixel 13 is x 3 in row 1, so byte 1 * 2 + 0 = 2 gets mask 0x80 >> 3 =
        // 0x10.
        int x = pixel % width;
        int index = (pixel / width) * ((width + 7) / 8) + x / 8;
        out[index] |= (byte) (0x80 >> (x % 8));
    }

    /** Luminance 0..255 per pixel; transparent pixels count as white paper. */
    private static int[] grayPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            int alpha = Color.alpha(c);
            // Blends with white by alpha: alpha 0 gives 255, alpha 255 keeps the luminance, and
            // black at alpha 128 gives (0 + 255 * 127) / 255 = 127.
            pixels[i] = (lum * alpha + 255 * (255 - alpha)) / 255;
        }
        return pixels;
    }
}
