/* Stand-in for the card-reader maker's helper com.landicorp.util.LogUtils, which cannot be had:
 * a "[Class.method:line] " prefix naming the caller, and hex dumps. */
package com.landicorp.util;

public class LogUtils {
    public static String getTracePrefix() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] this method, [2] the caller
        if (stack.length < 3) {
            return "";
        }
        StackTraceElement e = stack[2];
        String cls = e.getClassName();
        return "[" + cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + ":" + e.getLineNumber() + "] ";
    }

    public static String toHexString(byte[] data, Boolean spaced) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && spaced != null && spaced) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
