/* Stand-in for the card-reader maker's JBIG coder (com.landicorp.android.mposcomm.bitmap.JBigUtil), which
 * cannot be had. JBIG coding is beyond a stand-in, so this is a plain coder, NOT JBIG:
 *   width (2 bytes, big-endian) | height (2 bytes) | PackBits run-length coding of the picture at 1 bit per
 *   pixel, rows from the top, leftmost pixel in the high bit, 1 = dark (luminance below 128, transparent = white).
 * PackBits: a control byte n in 0..127 is followed by n+1 literal bytes; n in -127..-1 by one byte repeated 1-n times. */
package com.landicorp.android.mposcomm.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class JBigUtil {
    public static byte[] compress(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowBytes = (w + 7) / 8;
        byte[] bits = new byte[rowBytes * h];
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = row[x];
                int a = Color.alpha(c);
                int luma = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                luma = (luma * a + 255 * (255 - a)) / 255;
                if (luma < 128) {
                    bits[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(w >> 8);
        out.write(w);
        out.write(h >> 8);
        out.write(h);
        packBits(bits, out);
        return out.toByteArray();
    }

    private static void packBits(byte[] data, ByteArrayOutputStream out) {
        int i = 0;
        while (i < data.length) {
            int run = 1;
            while (i + run < data.length && run < 128 && data[i + run] == data[i]) {
                run++;
            }
            if (run >= 2) {
                out.write(1 - run);
                out.write(data[i]);
                i += run;
                continue;
            }
            int start = i;
            int count = 0;
            while (i < data.length && count < 128 && !(i + 1 < data.length && data[i + 1] == data[i])) {
                i++;
                count++;
            }
            if (count == 0) {
                continue;
            }
            out.write(count - 1);
            out.write(data, start, count);
        }
    }
}
