/* Stand-in for the card-reader maker's helper com.landicorp.q.HexFormatter, which cannot be had:
 * bytes as upper-case hex pairs separated by spaces. */
package com.landicorp.q;

public class HexFormatter {
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
