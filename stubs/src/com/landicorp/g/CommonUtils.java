/* Stand-in for the card-reader maker's helper com.landicorp.g.CommonUtils, which cannot be had:
 * test data, an XOR checksum and directory helpers. */
package com.landicorp.g;

import java.io.File;

public class CommonUtils {
    public CommonUtils() {
    }

    /** len bytes counting up from seed (wrapping at 256). */
    public static byte[] createTestData(int len, int seed) {
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) (seed + i);
        }
        return data;
    }

    /** XOR of all bytes. */
    public static byte checksum(byte[] data) {
        byte sum = 0;
        for (byte b : data) {
            sum ^= b;
        }
        return sum;
    }

    public boolean isDirExists(String path) {
        return path != null && new File(path).isDirectory();
    }

    public boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
