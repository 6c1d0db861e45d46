/* Stand-in for the card-reader maker's helper com.landicorp.util.CommonUtils, which cannot be had:
 * test patterns and their comparison. */
package com.landicorp.util;

import java.util.Arrays;

public class CommonUtils {
    /** len bytes counting up from seed (wrapping at 256). */
    public static byte[] createBytes(int len, int seed) {
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            data[i] = (byte) (seed + i);
        }
        return data;
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
