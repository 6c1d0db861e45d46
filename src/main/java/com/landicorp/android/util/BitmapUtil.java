/*
 * Turns an Android Bitmap into the bytes of an uncompressed BMP file and writes them to a path.
 * saveMonoBitmap reduces each pixel to black or white at one bit per pixel, with a two-colour
 * palette. saveColorBitmap stores three bytes per pixel and no palette. Both flatten transparency
 * onto white first, fill rows bottom-up padded to four bytes, and pass the buffer to write, which
 * emits the headers little-endian. Write failures are only logged, so a caller cannot tell a saved
 * file from a failed one.
 */
package com.landicorp.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scales bitmaps and writes them as Windows BMP files (1 bit per pixel for mono, 24 bits for
 * colour), the files PrintableImage.create reads back for printing.
 */
public class BitmapUtil {

    /**
     * The save methods are instance methods, so callers build an instance; it holds no state.
     */
    public BitmapUtil() {
    }

    /**
     * The arguments are already in createScaledBitmap's width-then-height order, and the true flag
     * asks for filtered scaling.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * length is the height of the printed image and width its width.
     */
    public static Bitmap scale(Bitmap bitmap, int length, int width) {
        // Swaps the arguments into width-then-height order, so scale(b, 200, 384) gives a bitmap
        // 384 wide and 200 high.
        return Bitmap.createScaledBitmap(bitmap, width, length, true);
    }

    /**
     * Dark pixels (luminance below 128) become black, all others white.
     */
    public void saveMonoBitmap(Bitmap bitmap, String path) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Each row holds w bits rounded up to a multiple of four bytes, as BMP requires; for w =
        // 100 that is 100 bits, or 13 bytes, padded to 16.
        int stride = ((w + 31) / 32) * 4;
        byte[] pixels = new byte[stride * h];
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            // A positive height in the header means rows are stored bottom-up, so picture row y
            // lands in file row h-1-y.
            int offset = (h - 1 - y) * stride;
            for (int x = 0; x < w; x++) {
                // The buffer starts all zero, which is palette index 0, black, so only light
                // pixels set their bit. Bits go most significant first: x = 9 sets mask 0x40 in
                // byte 1 of the row.
                if (!isDark(row[x])) {
                    pixels[offset + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        // Palette entries are blue, green, red, reserved: index 0 is black and index 1 is white.
        byte[] palette = {0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0};
        write(path, w, h, 1, palette, pixels);
    }

    public void saveColorBitmap(Bitmap bitmap, String path) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Three bytes per pixel, rounded up to four; for w = 5 that is 15 bytes padded to 16.
        int stride = ((w * 3 + 3) / 4) * 4;
        byte[] pixels = new byte[stride * h];
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            int offset = (h - 1 - y) * stride;
            for (int x = 0; x < w; x++) {
                int c = composeOnWhite(row[x]);
                // BMP stores each pixel in blue, green, red order.
                pixels[offset + x * 3] = (byte) Color.blue(c);
                pixels[offset + x * 3 + 1] = (byte) Color.green(c);
                pixels[offset + x * 3 + 2] = (byte) Color.red(c);
            }
        }
        write(path, w, h, 24, new byte[0], pixels);
    }

    static boolean isDark(int color) {
        int c = composeOnWhite(color);
        // Integer luminance with 0.299, 0.587 and 0.114 weights. Pure red gives 255*299/1000 = 76,
        // so it counts as dark and prints black.
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 < 128;
    }

    /** Transparent parts count as the white paper behind them. */
    private static int composeOnWhite(int color) {
        int a = Color.alpha(color);
        // Blends each channel toward white by alpha. Black at alpha 128 gives (0 + 255*127)/255 =
        // 127, just dark; alpha 0 always gives white.
        int r = (Color.red(color) * a + 255 * (255 - a)) / 255;
        int g = (Color.green(color) * a + 255 * (255 - a)) / 255;
        int b = (Color.blue(color) * a + 255 * (255 - a)) / 255;
        return Color.rgb(r, g, b);
    }

    private static void write(String path, int w, int h, int bitCount, byte[] palette, byte[] pixels) {
        // A 14-byte file header, a 40-byte info header and the palette come before the pixels: 62
        // bytes for mono, 54 for colour.
        int dataOffset = 14 + 40 + palette.length;
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write('B');
            out.write('M');
            // Total file size, then a reserved zero and the offset of the pixel data.
            writeInt(out, dataOffset + pixels.length, 4);
            writeInt(out, 0, 4);
            writeInt(out, dataOffset, 4);
            // Info header: its own size, the width, the height as given, one plane and the bit
            // depth.
            writeInt(out, 40, 4);
            writeInt(out, w, 4);
            writeInt(out, h, 4);
            writeInt(out, 1, 2);
            writeInt(out, bitCount, 2);
            // Compression 0 means raw rows; next come the image size and the horizontal and
            // vertical resolution in pixels per metre.
            writeInt(out, 0, 4);
            writeInt(out, pixels.length, 4);
            writeInt(out, 2835, 4);
            writeInt(out, 2835, 4);
            // Number of palette colours: 2 for mono, 0 for colour.
            writeInt(out, palette.length / 4, 4);
            writeInt(out, 0, 4);
            out.write(palette);
            out.write(pixels);
        } catch (IOException e) {
            // Errors stop here; the method returns normally and may leave a partly written file.
            Logger.log("BitmapUtil", "save " + path + " failed: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeInt(OutputStream out, int value, int bytes) throws IOException {
        for (int i = 0; i < bytes; i++) {
            // Little-endian, lowest byte first, so 2835 (0x0B13) is written as 0x13, 0x0B, 0x00,
            // 0x00.
            out.write((value >> (8 * i)) & 0xFF);
        }
    }
}
