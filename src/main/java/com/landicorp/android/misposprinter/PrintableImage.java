/*
 * Converts a BMP file into a printer bitmap: create reads the whole file, checks the header, maps
 * each source pixel to dark or light, and sets the matching bit in imageData. readInt decodes the
 * little-endian header fields, and isDark judges colour pixels. The fields are public, and an
 * instance from the no-argument constructor has no data.
 */
package com.landicorp.android.misposprinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A picture ready for the printer: 1 bit per pixel, rows from the top, 8 pixels a byte with the
 * leftmost in the high bit, 1 = a printed (dark) dot. w is a multiple of 8, so imageData holds
 * w * h / 8 bytes.
 */
public class PrintableImage {
    public int w;
    public int h;
    public byte[] imageData;

    public PrintableImage() {
    }

    public int getWidth() {
        return w;
    }

    public int getHeight() {
        return h;
    }

    public byte[] getImageData() {
        return imageData;
    }

    /**
     * Reads an uncompressed BMP file of 1, 24 or 32 bits per pixel. In colour files a pixel whose
     * luminance is below 128 is printed.
     */
    public static PrintableImage create(String bmpPath) throws Exception {
        byte[] file = readAll(new File(bmpPath));
        if (file.length < 54 || file[0] != 'B' || file[1] != 'M') {
            throw new Exception("not a BMP file: " + bmpPath);
        }
        // Header offsets, in order: pixel data start, info header size, width, height, bits per
        // pixel and compression.
        int dataOffset = readInt(file, 10, 4);
        int headerSize = readInt(file, 14, 4);
        int width = readInt(file, 18, 4);
        int height = readInt(file, 22, 4);
        int bitCount = readInt(file, 28, 2);
        int compression = readInt(file, 30, 4);
        if (compression != 0 || (bitCount != 1 && bitCount != 24 && bitCount != 32) || width <= 0 || height == 0) {
            throw new Exception("unsupported BMP: " + bitCount + " bits, compression " + compression);
        }
        // A negative height marks rows stored top first; the usual positive height stores the
        // bottom row first.
        boolean topDown = height < 0;
        height = Math.abs(height);
        boolean[] paletteDark = new boolean[2];
        if (bitCount == 1) {
            for (int i = 0; i < 2; i++) {
                // The palette follows the 14-byte file header and the info header; each 4-byte
                // entry holds blue, green, red, then an unused byte.
                int p = 14 + headerSize + i * 4;
                paletteDark[i] = isDark(file[p + 2] & 0xFF, file[p + 1] & 0xFF, file[p] & 0xFF);
            }
        }
        // Source rows are padded to 4 bytes: 100 pixels at 24 bits give (2400 + 31) / 32 * 4 = 300
        // bytes.
        int stride = ((width * bitCount + 31) / 32) * 4;
        if (dataOffset + stride * height > file.length) {
            throw new Exception("BMP data too short: " + bmpPath);
        }

        PrintableImage image = new PrintableImage();
        // A width of 100 rounds up to 104, which is 13 bytes per row; the 4 extra dots stay 0 and
        // print nothing.
        image.w = (width + 7) / 8 * 8;
        image.h = height;
        image.imageData = new byte[image.w * image.h / 8];
        int rowBytes = image.w / 8;
        for (int y = 0; y < height; y++) {
            int src = dataOffset + (topDown ? y : height - 1 - y) * stride;
            for (int x = 0; x < width; x++) {
                boolean dark;
                if (bitCount == 1) {
                    dark = paletteDark[(file[src + x / 8] >> (7 - x % 8)) & 1];
                } else {
                    int p = src + x * (bitCount / 8);
                    // 24- and 32-bit pixels are stored blue, green, red; the fourth byte of a
                    // 32-bit pixel is ignored.
                    dark = isDark(file[p + 2] & 0xFF, file[p + 1] & 0xFF, file[p] & 0xFF);
                }
                if (dark) {
                    // Pixel x = 10 sets bit 0x80 >> 2 = 0x20 in byte 1 of its row.
                    image.imageData[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return image;
    }

    private static boolean isDark(int r, int g, int b) {
        // Integer luminance: gray 128 gives 128 and stays light, while gray 127 is printed.
        return (r * 299 + g * 587 + b * 114) / 1000 < 128;
    }

    private static int readInt(byte[] data, int offset, int bytes) {
        int value = 0;
        for (int i = bytes - 1; i >= 0; i--) {
            // Little-endian: bytes 36 00 00 00 give 54. A 4-byte field keeps its sign, which the
            // height check relies on.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    private static byte[] readAll(File f) throws IOException {
        byte[] data = new byte[(int) f.length()];
        InputStream in = new FileInputStream(f);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                // A stream that ends early leaves the tail zero; the length checks in create then
                // judge the data.
                if (r < 0) break;
                n += r;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
