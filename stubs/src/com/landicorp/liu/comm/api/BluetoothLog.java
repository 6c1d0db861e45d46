/* Stand-in for the card-reader maker's comm library (com.landicorp.liu.comm.api), which cannot be had:
 * its log, written to android.util.Log. */
package com.landicorp.liu.comm.api;

import android.util.Log;

public class BluetoothLog {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
